/*
 * Base activity that wires a toolbar found inside toolbarContainer: a back control, a title and a
 * menu row. Subclasses must set toolbarContainer and then call initToolbar. Until then, or if the
 * container lacks those ids, the title and menu methods do nothing, and addMenuButton, addMenuIcon
 * and addMenuImage return null. Menu items are appended in call order to the menu row.
 */
package com.calnelor.app.ojiasns.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.brilavia.android.base.util.DensityUtil;

public abstract class BaseToolBarActivity extends BaseActivity {

    protected ViewGroup toolbarContainer;
    protected TextView titleView;
    private LinearLayout menuLayout;

    protected void initToolbar() {
        if (toolbarContainer != null) {
            View backView = toolbarContainer.findViewById(R.id.toolbar_back);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogEntry.log("back");
                        // Logs the tap and then goes through onBackPressed, so any override of
                        // back handling also applies to the toolbar.
                        onBackPressed();
                    }
                });
            }
            titleView = (TextView)toolbarContainer.findViewById(R.id.toolbar_title_name);
            menuLayout = (LinearLayout)toolbarContainer.findViewById(R.id.toolbar_menu);

            if (titleView != null) {
                // Starts with the activity title, which setToolbarTitle can replace later.
                titleView.setText(getTitle());
            }
        }
    }

    public void setToolbarTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        if (titleView != null) {
            titleView.setOnClickListener(listener);
        }
    }

    public void addMenu(View menu) {
        if (menuLayout != null && menu != null) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first item gets a 5dp right margin; later items are added with none.
            if (menuLayout.getChildCount() == 0) {
                params.setMargins(0, 0, DensityUtil.dpToPx(5.0F), 0);
            }
            menuLayout.addView(menu, params);
        }
    }

    public Button addMenuButton(int textResId, View.OnClickListener listener) {
        Button button = null;
        if (menuLayout != null) {
            // Inflated without a parent so that addMenu can attach it with its own layout params.
            button = (Button) getLayoutInflater().inflate(R.layout.common_toolbar_button, null);
            button.setText(textResId);
            button.setOnClickListener(listener);
            addMenu(button);
        }
        return button;
    }

    public ImageView addMenuIcon(int resId, View.OnClickListener listener) {
        return addMenuImage(0, resId, listener);
    }

    public ImageView addMenuImage(int id, int resId, View.OnClickListener listener) {
        ImageView imageView = null;
        if (menuLayout != null) {
            imageView = new ImageView(this);
            // An id of 0 leaves the view without an id, which is how addMenuIcon calls this.
            if (id != 0) {
                imageView.setId(id);
            }
            imageView.setImageResource(resId);
            imageView.setBackgroundResource(R.drawable.selector_button_4);
            imageView.setOnClickListener(listener);

            // 6dp of padding on every side makes the selector background extend around the icon.
            int padding = DensityUtil.dpToPx(6.0F);
            imageView.setPadding(padding, padding, padding, padding);

            addMenu(imageView);
        }
        return imageView;
    }

    public void clearMenu() {
        if (menuLayout != null) {
            menuLayout.removeAllViews();
        }
    }
}
