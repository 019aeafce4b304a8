/*
 * Runs a four-tab search screen. Each tab swaps a new fragment into R.id.content, and a keyboard
 * action posts the typed text on EventBus with a number taken from the checked tab;
 * SearchBarFragment picks up posts whose number is 0. The subclass SearchActivity_ binds the view
 * fields after setContentView and then calls selectBarTab, so the bar tab and its fragment come
 * first and the text listeners get attached. The zuoPin tab opens a popup of five categories, and
 * a pick there stores searchType and shows SearchZuoPinFragment for it. The number posted on
 * search ignores searchType and comes only from the tab states.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.widget.SearchCheckedTextView;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;
import com.brilavia.android.base.util.DensityUtil;

import de.greenrobot.event.EventBus;

public class SearchActivity extends BaseActivity {

    /**
     * These view fields stay null until SearchActivity_.onViewChanged assigns them after
     * setContentView, so no method here may run before that.
     */
    FrameLayout contentFrame;
    SearchCheckedTextView barTab;
    ImageView searchIcon;
    LinearLayout wrapper;
    SearchCheckedTextView zuoPinTab;
    SearchCheckedTextView personTab;
    EditText searchEditText;
    SearchCheckedTextView tieZiTab;

    private ImageView allSelect;
    private ImageView novelSelect;
    private ImageView magazineSelect;
    private ImageView comicsSelect;
    private ImageView bookSelect;

    private PopupWindow popupWindow;
    private LinearLayout allTab;
    private LinearLayout novelTab;
    private LinearLayout magazineTab;
    private LinearLayout comicsTab;
    private LinearLayout bookTab;

    /**
     * Only typeClickListener writes this. showZuoPinPopup reads it to mark the current pick, and
     * it becomes the SearchZuoPinFragment argument. The local of the same name in onEditorAction
     * hides it.
     */
    private int searchType = 0;  // 0 全部 1 小说 2 杂志 3 漫画 4 书库

    /**
     * Sets the opening state. SearchActivity_.onViewChanged calls it, and it is the only caller of
     * setupSearchInput, so each call adds one more TextWatcher and replaces the editor listener.
     */
    void selectBarTab() {
        barTab.setChecked(true);
        barTab.setTextColor(getResources().getColor(R.color.color_select));
        barTab.setUnderLine(2);
        tieZiTab.setChecked(false);
        zuoPinTab.setChecked(false);
        personTab.setChecked(false);
        showFragment(SearchBarFragment.newInstance());
        setupSearchInput();
    }

    private void setupSearchInput() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The icon doubles as the clear button, because SearchActivity_ routes its clicks to
            // clearSearchText. Any text shows the delete image and empty text shows the search
            // image.
            @Override
            public void afterTextChanged(Editable s) {

                // Toggle the delete icon
                if (s.length() != 0) {
                    searchIcon.setImageResource(R.drawable.select_search_delete);
                } else {
                    searchIcon.setImageResource(R.drawable.main_search_child);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME send or done actions arrive with a null event, which is why the hardware
                // Enter branch checks the event for null before reading its key code and action.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) &&
                        (KeyEvent.ACTION_DOWN == event.getAction()))) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    // Maps the checked tab to a number: bar 0, tieZi 1, zuoPin 2, person 3. Later
                    // checks overwrite earlier ones, so with zuoPin checked the result is 2. The
                    // popup's category choice is not part of this value.
                    int searchType = 0;
                    if (barTab.isChecked()) {
                        searchType = 0;
                    }
                    if (tieZiTab.isChecked()) {
                        searchType = 1;
                    }
                    if (zuoPinTab.isChecked()) {
                        searchType = 2;
                    }
                    if (personTab.isChecked()) {
                        searchType = 3;
                    }
                    // Subscribers filter on the number. SearchBarFragment sends a request only
                    // when it is 0.
                    EventBus.getDefault().post(new
                            IdTextHolder(searchType, searchEditText.getText().toString()));
                    return true;
                }

                // Both branches return true, so every editor action is reported as handled.
                return true;
            }
        });
    }

    /**
     * Replace removes whatever fragment sat in R.id.content. The transaction is not added to the
     * back stack, so system Back does not return to an earlier tab.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    void onBackClick(View v) {
        finish();
    }

    /**
     * Setting empty text fires afterTextChanged, which puts the search image back on the icon.
     */
    void clearSearchText(View v) {

        if (searchEditText.getText().toString().length() != 0) {
            searchEditText.setText("");
        }
    }

    /**
     * Each tab handler follows one pattern: check, colour and underline its own tab, grey and
     * uncheck the other three, then show a fresh fragment instance.
     */
    void onBarTabClick(View v) {
        barTab.setChecked(true);
        barTab.setTextColor(getResources().getColor(R.color.color_select));
        barTab.setUnderLine(2);
        tieZiTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        tieZiTab.setChecked(false);
        zuoPinTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        zuoPinTab.setChecked(false);
        personTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        personTab.setChecked(false);
        showFragment(SearchBarFragment.newInstance());
    }

    void onTieZiTabClick(View v) {
        tieZiTab.setChecked(true);
        tieZiTab.setTextColor(getResources().getColor(R.color.color_select));
        tieZiTab.setUnderLine(2);
        barTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        barTab.setChecked(false);
        zuoPinTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        zuoPinTab.setChecked(false);
        personTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        personTab.setChecked(false);
        showFragment(SearchTieZiFragment.newInstance());
    }

    /**
     * A click here only opens the popup. The tab states change only once a category row is picked
     * in typeClickListener.
     */
    void onZuoPinTabClick(View v) {
        showZuoPinPopup();
    }

    private void showZuoPinPopup() {
        // The arrow points up while the popup is open, and onDismiss sets it back down. setBounds
        // is needed because setCompoundDrawables draws with the bounds the drawable already has.
        Drawable drawable = getResources().getDrawable(R.drawable.main_search_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        zuoPinTab.setCompoundDrawables(null, null, drawable, null);
        // Each opening inflates a new popup view, so the row and check-mark fields always point at
        // the most recent popup.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View contentView = mLayoutInflater.inflate(R.layout.dialog_search_zuo, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
        allTab = (LinearLayout) contentView.findViewById(R.id.search_all);
        bookTab = (LinearLayout) contentView.findViewById(R.id.search_book);
        comicsTab = (LinearLayout) contentView.findViewById(R.id.search_comics);
        magazineTab = (LinearLayout) contentView.findViewById(R.id.search_magazine);
        novelTab = (LinearLayout) contentView.findViewById(R.id.search_novel);
        novelTab.setOnClickListener(typeClickListener);
        bookTab.setOnClickListener(typeClickListener);
        allTab.setOnClickListener(typeClickListener);
        comicsTab.setOnClickListener(typeClickListener);
        magazineTab.setOnClickListener(typeClickListener);

        allSelect = (ImageView) contentView.findViewById(R.id.all_select);
        bookSelect = (ImageView) contentView.findViewById(R.id.book_select);
        comicsSelect = (ImageView) contentView.findViewById(R.id.comics_select);
        magazineSelect = (ImageView) contentView.findViewById(R.id.magazine_select);
        novelSelect = (ImageView) contentView.findViewById(R.id.novel_select);

        // Each value from 0 to 4 leaves exactly one check mark visible. For example, searchType 3
        // shows comicsSelect only. Any other value leaves the marks as the layout defines them.
        if (searchType == 0) {
            allSelect.setVisibility(View.VISIBLE);
            bookSelect.setVisibility(View.INVISIBLE);
            comicsSelect.setVisibility(View.INVISIBLE);
            magazineSelect.setVisibility(View.INVISIBLE);
            novelSelect.setVisibility(View.INVISIBLE);
        }
        if (searchType == 1) {
            allSelect.setVisibility(View.INVISIBLE);
            bookSelect.setVisibility(View.INVISIBLE);
            comicsSelect.setVisibility(View.INVISIBLE);
            magazineSelect.setVisibility(View.INVISIBLE);
            novelSelect.setVisibility(View.VISIBLE);
        }
        if (searchType == 2) {
            allSelect.setVisibility(View.INVISIBLE);
            bookSelect.setVisibility(View.INVISIBLE);
            comicsSelect.setVisibility(View.INVISIBLE);
            magazineSelect.setVisibility(View.VISIBLE);
            novelSelect.setVisibility(View.INVISIBLE);
        }
        if (searchType == 3) {
            allSelect.setVisibility(View.INVISIBLE);
            bookSelect.setVisibility(View.INVISIBLE);
            comicsSelect.setVisibility(View.VISIBLE);
            magazineSelect.setVisibility(View.INVISIBLE);
            novelSelect.setVisibility(View.INVISIBLE);
        }
        if (searchType == 4) {
            allSelect.setVisibility(View.INVISIBLE);
            bookSelect.setVisibility(View.VISIBLE);
            comicsSelect.setVisibility(View.INVISIBLE);
            magazineSelect.setVisibility(View.INVISIBLE);
            novelSelect.setVisibility(View.INVISIBLE);
        }

        // An ARGB value of 0x000000 has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        // The popup spans the full screen width and the screen height minus the wrapper's measured
        // height. For example, a 1920-pixel screen with a 144-pixel wrapper gives a height of
        // 1776.
        popupWindow = new PopupWindow(contentView, metrics.widthPixels, metrics.heightPixels -
                wrapper.getMeasuredHeight());

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(cd);
        // The x offset is -((dp2px(135) - wrapper width) / 2), using integer division. If 135dp is
        // 405 px and the wrapper is 1080 px, then -675 / 2 = -337, and the offset becomes +337.
        popupWindow.showAsDropDown(wrapper, -((DensityUtil.dp2px(135) - wrapper.getWidth())/2), 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.main_search_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                zuoPinTab.setCompoundDrawables(null, null, drawable, null);
            }
        });
        // Touches that reach ll's listener close the popup. Returning false lets the view go on
        // handling the event.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The isShowing check skips the dismiss call when the popup was already closed by an outside
     * touch or by ll.
     */
    private void dismissZuoPinPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Maps the row id to a category: all 0, novel 1, magazine 2, comics 3, book 4. An unmatched id
     * keeps the previous value but still selects the zuoPin tab.
     */
    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_all:
                    searchType = 0;
                    break;
                case R.id.search_book:
                    searchType = 4;
                    break;
                case R.id.search_comics:
                    searchType = 3;
                    break;
                case R.id.search_magazine:
                    searchType = 2;
                    break;
                case R.id.search_novel:
                    searchType = 1;
                    break;
                default:
                    break;
            }

            zuoPinTab.setChecked(true);
            zuoPinTab.setTextColor(getResources().getColor(R.color.color_select));
            zuoPinTab.setUnderLine(2);
            barTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
            barTab.setChecked(false);
            tieZiTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
            tieZiTab.setChecked(false);
            personTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
            personTab.setChecked(false);
            // The fragment is shown before the popup closes, and the dismiss fires onDismiss,
            // which resets the tab's arrow.
            showFragment(SearchZuoPinFragment.newInstance(searchType));
            dismissZuoPinPopup();
        }
    };

    /**
     * Follows the same select-one, clear-three pattern as onBarTabClick, then shows
     * SearchPersonFragment.
     */
    void onPersonTabClick(View v) {
        personTab.setChecked(true);
        personTab.setTextColor(getResources().getColor(R.color.color_select));
        personTab.setUnderLine(2);
        barTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        barTab.setChecked(false);
        tieZiTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        tieZiTab.setChecked(false);
        zuoPinTab.setTextColor(getResources().getColor(R.color.color_search_unSelect));
        zuoPinTab.setChecked(false);
        showFragment(SearchPersonFragment.newInstance());
    }
}
