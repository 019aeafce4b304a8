/*
 * Shows face names written in text as images. init fills a static map from each face's bracketed
 * text to its decoded bitmap, reading assets at the urls FaceHelper gives. apply searches a view's
 * text for every key and lays square ImageSpans over each match. The other three entry points only
 * call apply, and calling apply before init finds no faces.
 */
package com.calnelor.app.ojiasns.common.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.calnelor.app.ojiasns.common.face.FaceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the faces written into posts and messages ("[微笑]") as their images. init loads the face
 * images once, when the application starts.
 */
public class AppInitializer {

    /**
     * Keyed by FaceHelper.getFaceText of each url; filled by init and only read by apply.
     */
    private static final HashMap<String, Bitmap> faces = new HashMap<String, Bitmap>();

    public static void init(Context context) {
        // With a page size of Integer.MAX_VALUE only index 0 starts a page, so page 0 holds every
        // face url.
        for (String url : FaceHelper.getFacePages(Integer.MAX_VALUE).get(0)) {
            try {
                // Strips the scheme to get the asset path, for example "face/0.png".
                InputStream in = context.getAssets().open(url.substring("assets://".length()));
                faces.put(FaceHelper.getFaceText(url), BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces each face name in the view's text by its image, a line high; other spans (links)
     * stay.
     */
    public static void apply(TextView view) {
        // The plain string is searched, while the spannable copies the original text so spans
        // already on it, such as links, stay.
        String text = view.getText().toString();
        SpannableString spannable = new SpannableString(view.getText());
        int size = view.getLineHeight();
        boolean found = false;
        for (Map.Entry<String, Bitmap> face : faces.entrySet()) {
            // Restarting at i + 1 finds every occurrence; in "[x]a[x]" the key "[x]" matches at 0
            // and 4.
            for (int i = text.indexOf(face.getKey()); i >= 0; i = text.indexOf(face.getKey(), i + 1)) {
                BitmapDrawable drawable = new BitmapDrawable(view.getResources(), face.getValue());
                // Square of the line height, for example 48 × 48 for a 48-pixel line.
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), i, i + face.getKey().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        // The text is replaced only when a face matched, so views without faces keep their text as
        // it was.
        if (found) {
            view.setText(spannable);
        }
    }

    public static void applyStyle(TextView view) {
        apply(view);
    }

    public static void applyTo(TextView view) {
        apply(view);
    }

    public static void linkify(TextView view) {
        apply(view);
    }
}
