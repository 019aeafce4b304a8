/*
 * Wires a search bar view made of a clear icon and a text field. bind finds both children by id
 * and applies an optional hint. It shows the clear icon only while the field has text, and a tap
 * on the icon empties the field. On the keyboard's search action it hides the keyboard and passes
 * the current text to the listener.
 */
package com.calnelor.app.ojiasns.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

public class SearchBarHelper {
    public interface OnSearchListener {
        public void onSearch(String keyword);
    }

    /**
     * searchBar must contain R.id.search_clear and R.id.search_value; a null searchBar does
     * nothing. A hintId of 0 keeps the layout's own hint.
     */
    public static void bind(View searchBar, int hintId, final OnSearchListener listener) {
        if (searchBar != null) {
            final InputMethodManager imm = (InputMethodManager) searchBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            final ImageView clearImage = (ImageView) searchBar.findViewById(R.id.search_clear);
            final EditText searchField = (EditText) searchBar.findViewById(R.id.search_value);

            if (hintId != 0) {
                searchField.setHint(hintId);
            }
            clearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText("");
                }
            });
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        // The icon only switches from INVISIBLE to VISIBLE: if the layout starts
                        // it GONE, typing leaves it hidden until the field is emptied, which sets
                        // INVISIBLE, and the next text then shows it.
                        if (clearImage.getVisibility() == View.INVISIBLE) {
                            clearImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearImage.setVisibility(View.INVISIBLE);
                    }
                }
            });
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves
                    // them to default handling. The text is passed untrimmed and may be empty.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        if (listener != null) {
                            listener.onSearch(v.getText().toString());
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
