/*
 * Takes a list of gift strings and shows them as one line of grey 12sp text: each call to setGifts
 * clears the layout, appends every string followed by three spaces, and adds a single
 * MarqueeTextView holding the joined text.
 */
package com.calnelor.app.ojiasns.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.common.widget.MarqueeTextView;

import java.util.ArrayList;

public class GiftLineView extends LinearLayout {

    public GiftLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifts(ArrayList<String> gifts) {
        // Clearing first means repeated calls replace the line rather than stacking new ones; a
        // null or empty list leaves the view empty.
        this.removeAllViews();

        if (gifts != null && !gifts.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < gifts.size(); i++) {
                sb.append(gifts.get(i)).append("   ");
            }
            MarqueeTextView textView = new MarqueeTextView(getContext());
            textView.setTextColor(0xff999999);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            textView.setSingleLine(true);
            textView.setText(sb.toString());
            this.addView(textView);
        }
    }
}
