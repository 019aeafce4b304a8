/*
 * Splits one line of chapter text on angle brackets and builds child views from the pieces, in
 * order. A piece containing the image mark becomes an ImageView loaded through ImageLoader, and
 * any other non-blank piece becomes a TextView.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one line of chapter text in which images are marked as "<-dzfy-url>" (see
 * BookChapter.content): the text parts as text, each marked url as an image below it.
 */
public class MixedTextImageLayout extends LinearLayout {

    public MixedTextImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContent(String content) {
        // Old children are removed first, so each call shows only the new content, even for empty
        // input.
        removeAllViews();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Splitting "ab<-dzfy-U>cd" on either bracket gives "ab", "-dzfy-U" and "cd", which become
        // a text, an image and a text.
        for (String part : content.split("[<>]")) {
            int mark = part.indexOf("-dzfy-");
            if (mark >= 0) {
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Adding 6 skips the six characters of "-dzfy-", so the trimmed remainder is the
                // image url.
                ImageLoader.getInstance().displayImage(part.substring(mark + 6).trim(), imageView);
            } else if (part.trim().length() > 0) {
                TextView textView = new TextView(getContext());
                textView.setText(part);
                addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
