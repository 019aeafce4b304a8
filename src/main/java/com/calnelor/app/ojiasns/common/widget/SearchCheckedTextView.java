package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab label of the search screen; underlined while checked like MyCheckedTextView.
 */
public class SearchCheckedTextView extends MyCheckedTextView {

    public SearchCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
