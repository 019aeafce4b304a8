// Stand-in for GridPasswordView (com.jungly.gridpasswordview), a UI library no registry here
// serves: a row of six boxes that takes a numeric password, written from the app's calls.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws six boxed cells beside a 1-pixel hidden number field and fills one dot per typed digit,
 * passing the text to one listener. Unlike the library, which reads its custom XML attributes such
 * as the password length and colours, this stub ignores them, so the length stays six and the
 * colours stay fixed.
 */
public class GridPasswordView extends LinearLayout {
    private static final int LENGTH = 6;

    private final EditText input;
    private final TextView[] cells = new TextView[LENGTH];
    private OnPasswordChangedListener listener;
    private boolean clearing;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        addView(input, new LayoutParams(1, 1));
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            GradientDrawable box = new GradientDrawable();
            box.setStroke(2, 0xFF999999);
            box.setColor(0xFFFFFFFF);
            cell.setBackground(box);
            cell.setTextColor(0xFF333333);
            cells[i] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    cells[i].setText(i < psw.length() ? "●" : "");
                }
                if (listener != null && !clearing) {
                    listener.onTextChanged(psw);
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /** Empties the boxes; the listener hears only of what is typed, not of this. */
    public void clearPassword() {
        clearing = true;
        input.setText("");
        clearing = false;
    }

    /**
     * Focuses the hidden input and opens the keyboard for it.
     */
    public void forceInputViewGetFocus() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface OnPasswordChangedListener {
        /** Every change of the typed text. */
        void onTextChanged(String psw);

        /** All six digits are typed. */
        void onInputFinish(String psw);
    }
}
