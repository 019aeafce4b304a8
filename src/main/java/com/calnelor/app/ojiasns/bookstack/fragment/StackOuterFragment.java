/*
 * Drives a book-stack screen: a row of category tabs above a ViewPager with one page per category,
 * a collapsible second row of completion-status and sub-category radio buttons, and a type-filter
 * popup. Once the views are bound, initData inflates the popup and requests the category list.
 * That request's callback builds the tabs and then requests the options for the pager's current
 * category, which rebuild both radio groups. Checking a radio posts a CategoryChangeEvent and
 * choosing a popup entry posts a StackName on the EventBus, while StackItems events from the bus
 * refill the popup. Tabs, pages and categories are tied by index, and a page change reselects the
 * tab and reloads the options.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bookstack.data.StackItems;
import com.calnelor.app.ojiasns.bookstack.data.StackName;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.MyCheckedTextView;
import com.calnelor.app.ojiasns.common.widget.WordWrapView;
import com.calnelor.app.ojiasns.model.CategoryChangeEvent;
import com.calnelor.app.ojiasns.model2.Categories;
import com.calnelor.app.ojiasns.model2.FinishsModel;
import com.calnelor.app.ojiasns.model2.FirstIndex;
import com.calnelor.app.ojiasns.model2.SecondIndex;
import com.calnelor.app.ojiasns.model2.SubCategoriesModel;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.UiThread;

public class StackOuterFragment extends Fragment {

    LinearLayout firstIndexLayout;

    LinearLayout secondIndexLayout;

    RadioGroup completeLayout;

    RadioGroup typeLayout;

    ViewPager viewPager;

    CheckedTextView sortTypeView;

    CheckedTextView sortFlowerView;

    CheckedTextView sortReadView;

    PopupWindow filterPopup;

    CheckedTextView selectedTypeView;

    /**
     * Popup type the user last chose, restored from saved state. Null means nothing chosen, which
     * the popup shows as 全部 selected. When 全部 is clicked the field keeps that string, but
     * listeners receive null.
     */
    String category;
    /**
     * True while the second-level row is shown. Each sort_type click flips this flag and the row's
     * visibility together, starting from open.
     */
    boolean sortOpen = true;

    /**
     * categories, categoryViews and categoryIds share indices: entry i is shown by the tab whose
     * view id is i + 100, and pager position i shows that category.
     */
    ArrayList<Categories> categories = new ArrayList<>();
    ArrayList<CheckedTextView> categoryViews = new ArrayList<>();
    ArrayList<Integer> categoryIds = new ArrayList<>();
    ArrayList<FinishsModel> finishs = new ArrayList<>();
    ArrayList<SubCategoriesModel> subCategories = new ArrayList<>();
    /**
     * Each radio list runs parallel to its id list below, index for index. completeIds holds the
     * parsed finish flag and typeIds the sub-category id, which the getSelected methods read back.
     */
    ArrayList<RadioButton> completeRadios = new ArrayList<>();
    ArrayList<RadioButton> typeRadios = new ArrayList<>();

    ArrayList<Integer> typeIds = new ArrayList<>();
    ArrayList<Integer> completeIds = new ArrayList<>();

    /**
     * Content of filterPopup. The StackItems handler refills its wrapLayout, so initPopup must
     * have run before such an event arrives.
     */
    View popupView;

    public StackOuterFragment() {
        onHiddenChanged(false);
    }


    /**
     * Returns the subclass StackOuterFragment_, which is where the view fields are bound and
     * initData is called.
     */
    public static Fragment newInstance() {
        return new StackOuterFragment_();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager is set up the first time the fragment becomes visible, and again only while
        // its adapter is missing, so later visibility changes do not reset the pages.
        if (isVisibleToUser) {
            if (viewPager == null || viewPager.getAdapter() == null) {
                setupViewPager();
            }
        }
    }

    protected void initData() {
        // The popup is created before the category request so that it exists when StackItems
        // events start filling it; the tabs are built only when the request answers.
        initPopup();
        loadFirstIndex();
    }

    //类型-分类接口
    private void loadFirstIndex() {
        ApiRequest apiRequest = new ApiRequest(ApiHost.getBaseUrl() + "/book/category");
        apiRequest.execute(new BaseJsonListener<FirstIndex>() {
            @Override
            public void onResult(int code, FirstIndex result) {
                // The response is cached through PrefUtil under "firstindex" before use. An empty
                // or missing category list leaves the tabs unbuilt and skips the options request.
                PrefUtil.save(getActivity(),"firstindex",result);
                categories = result.categories;
                if (categories != null && !categories.isEmpty()) {
                    for (int i = 0; i < categories.size(); i++) {
                        MyCheckedTextView textView = new MyCheckedTextView(getActivity());
                        textView.setUnderLine(2);
                        // Tab ids start at 100, so index i maps to id i + 100 in categoryIds; the
                        // third category, for example, gets id 102.
                        textView.setId(i + 100);
                        textView.setHeight(firstIndexLayout.getHeight());
                        // Tabs split the row width evenly with integer division: a 720 px row with
                        // 4 categories gives 180 px per tab.
                        textView.setWidth(firstIndexLayout.getWidth() / categories.size());
                        textView.setTextSize(15);
                        textView.setMaxLines(1);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(getResources().getColor(R.color.color_text_color_second));
                        textView.setText(categories.get(i).name);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // onViewClick recognizes the tab by finding its id in categoryIds.
                                onViewClick(v);
                            }
                        });

                        firstIndexLayout.addView(textView);
                        categoryViews.add(textView);
                        categoryIds.add(i + 100);
                    }
                    // Options are requested only after categories is filled, because
                    // loadSecondIndex indexes that list by the pager's current item.
                    loadSecondIndex();
                }
            }
        });
    }

    //分类-2级菜单接口
    private void loadSecondIndex() {
        ApiRequest apiRequest = new ApiRequest(ApiHost.getBaseUrl() + "/book/opention");
        // Sends the id of the category at the pager's current position, so that position must be a
        // valid index into categories.
        apiRequest.addParam("categoryid", categories.get(viewPager.getCurrentItem()).id);
        apiRequest.execute(new BaseJsonListener<SecondIndex>() {
            @Override
            public void onResult(int code, SecondIndex result) {
                // Cached under "secondindex", then both option lists are replaced and the radio
                // rows rebuilt from them.
                PrefUtil.save(getActivity(),"secondindex",result);
                finishs = result.finishs;
                subCategories = result.subCategories;
                showIndexes(finishs, subCategories);
            }
        });
    }

    //2级菜单创建按钮
    private void showIndexes(ArrayList<FinishsModel> finishs, ArrayList<SubCategoriesModel> subCategories) {
        // Both groups and their parallel lists are emptied first. The has-checked tests below then
        // see only radios from this rebuild, so the first radio of each group becomes the checked
        // one.
        completeLayout.removeAllViews();
        typeLayout.removeAllViews();
        completeRadios.clear();
        typeRadios.clear();
        completeIds.clear();
        typeIds.clear();

        if (finishs != null && !finishs.isEmpty()) {
            for (int i = 0; i < finishs.size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setTextColor(getResources().getColorStateList(R.color.color_stack_radiobutton));
                // Finish radios take ids from 200 and the listener recovers the index as id - 200,
                // so id 202 reads finishs entry 2. Sub-category radios do the same from 300.
                radioButton.setId(i + 200);
                radioButton.setPadding(10, 0, 10, 0);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextSize(14);
                radioButton.setText(finishs.get(i).show);
                radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the radio being checked posts, with its own flag: the group unchecks
                        // the old radio only after this listener, so a scan would still find it.
                        if (isChecked) EventBus.getDefault().post(new CategoryChangeEvent(getCurrentCategoryId(), Integer.parseInt(finishs.get(buttonView.getId() - 200).flag), getSelectedSubCategoryId()));
                    }
                });
                // completeRadios does not yet hold this radio, so only index 0 finds nothing
                // checked and gets checked; later radios see it. Checking fires the listener at
                // once, and because typeRadios was just cleared, that event carries -1 as the
                // sub-category id.
                if(!hasCheckedFinish()){
                    radioButton.setChecked(true);
                }
                completeLayout.addView(radioButton);
                completeRadios.add(radioButton);
                // flag is parsed to int here and again in the listener; a non-numeric flag throws
                // NumberFormatException.
                completeIds.add(Integer.parseInt(finishs.get(i).flag));
            }
        }
        if (subCategories != null && !subCategories.isEmpty()) {

            for (int i = 0; i < subCategories.size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setTextColor(getResources().getColorStateList(R.color.color_stack_radiobutton));
                radioButton.setId(i + 300);
                radioButton.setPadding(10, 0, 10, 0);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextSize(14);
                radioButton.setText(subCategories.get(i).name);
                radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Posts the flag of the checked finish radio, or -1 if none is checked,
                        // together with this radio's sub-category id.
                        if (isChecked) EventBus.getDefault().post(new CategoryChangeEvent(getCurrentCategoryId(), getSelectedFlag(), (int) subCategories.get(buttonView.getId() - 300).id));
                    }
                });

                // Checking the first sub-category posts a second event, this time with the flag of
                // the finish radio checked above.
                if (!hasCheckedSubCategory()){
                    radioButton.setChecked(true);
                }
                typeLayout.addView(radioButton);
                typeRadios.add(radioButton);
                typeIds.add((int) subCategories.get(i).id);
            }
        }
    }

    void onSortTypeFrameClick(View view) {
        // Passes sortTypeView rather than the clicked frame, so onViewClick sees the sort_type id
        // and toggles the second row.
        onViewClick(sortTypeView);
    }

    void onSortFlowerClick(View view) {
        onViewClick(view);
    }

    void onSortReadClick(View view) {
        onViewClick(view);
    }

    void onPublishClick(View view) {
        onViewClick(view);
    }

    void onCartoonClick(View view) {
        onViewClick(view);
    }


    /**
     * EventBus calls this on the main thread because of its onEventMainThread name. A null or
     * empty item list returns early and leaves the previous entries. Otherwise every entry is
     * rebuilt and selectedTypeView is reset, so the highlight follows category.
     */
    public void onEventMainThread(StackItems stackItems) {
        if (stackItems.items == null || stackItems.items.isEmpty())
            return;
        WordWrapView wrapView = (WordWrapView) popupView.findViewById(R.id.wrapLayout);
        wrapView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        selectedTypeView = null;
        for (final String typeName : stackItems.items) {
            final View v = inflater.inflate(R.layout.item_book_stack_type, null);
            final CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.book_type);
            tv.setText(typeName);
            // Marks the entry equal to category, or 全部 when no category has been chosen. With
            // category null, for example, the 全部 entry starts checked.
            if (typeName.equals(this.category) || this.category == null && "全部".equals(typeName)) {
                tv.setChecked(true);
                selectedTypeView = tv;
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String category = typeName;
                    // Only one entry stays checked, because the previous selection is cleared
                    // before this one is marked.
                    if (selectedTypeView != null) {
                        selectedTypeView.setChecked(false);
                    }
                    StackOuterFragment.this.category = category;
                    tv.setChecked(true);
                    selectedTypeView = tv;
                    filterPopup.dismiss();
                    // The field keeps 全部 so the popup can highlight it again, while the label and
                    // the posted StackName use null, shown as 筛选.
                    if ("全部".equals(category))
                        category = null;
                    sortTypeView.setText(category == null ? "筛选" : category);
                    EventBus.getDefault().post(new StackName(category));
                }
            });
            wrapView.addView(v);
        }

    }

    @UiThread
    void setupViewPager() {
        // The page count reads categories.size() each time the adapter asks, so pages exist only
        // for categories already loaded.
        viewPager.setAdapter(new StackPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Selects the first tab by its view id. With no tabs yet, categoryIds is empty and
        // selectCategory marks nothing.
        int selectedId = 0;
        if (!categoryViews.isEmpty()) {
            selectedId = categoryViews.get(0).getId();
        }
        selectCategory(selectedId);

    }

    public void initPopup() {
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_bookstack_type, null);
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        // On older platform versions a PopupWindow needs a background drawable before outside
        // touches and back presses dismiss it; a fully transparent ColorDrawable meets that need.
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    void selectCategory(int viewId) {
        for (int id : categoryIds) {
            // Looks each tab up in the fragment's view, so getView() must be non-null. Exactly the
            // tab whose id equals viewId is checked and colored color_select; every other tab gets
            // color_unselect.
            CheckedTextView ctv = (CheckedTextView) getView().findViewById(id);
            ctv.setChecked(id == viewId);
            ctv.setTextColor(id == viewId ? getResources().getColor(R.color.color_select) : getResources().getColor(R.color.color_unselect));
            // Forces a redraw so the new checked state and color show at once.
            ctv.invalidate();
        }
    }

    /**
     * Only sort_type toggles the second row; tab views select their page and any other view is
     * ignored here.
     */
    private void onViewClick(View v) {
        if (v.getId() == R.id.sort_type) {
            if (sortOpen) {
                sortOpen = false;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_open);
                // setCompoundDrawables draws a drawable within its own bounds, so the bounds are
                // set to its intrinsic size first; without them the icon would not show.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                sortTypeView.setCompoundDrawables(null, null, drawable, null);
                sortTypeView.setTextColor(getResources().getColor(R.color.color_unselect));

                // Collapsed state: icon_open and the unselected color go with the hidden row, and
                // the else branch reverses all three.
                secondIndexLayout.setVisibility(View.GONE);
            } else {
                sortOpen = true;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_close);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                sortTypeView.setCompoundDrawables(null, null, drawable, null);
                sortTypeView.setTextColor(getResources().getColor(R.color.color_select));

                secondIndexLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Tab clicks continue from here; any other id stops, including the sort, publish and
        // cartoon views.
        if (!categoryIds.contains(v.getId())) {
            return;
        }
        selectCategory(v.getId());
        // When the page actually changes, onPageSelected marks the tab again and reloads the
        // options for the new category.
        viewPager.setCurrentItem(indexOfCategoryView(v.getId()), true);
    }

    private int categoryIdAt(int position) {
        // Maps a pager position to its tab id, so position 2 gives 102. A position beyond the
        // built tabs throws IndexOutOfBoundsException.
        return categoryIds.get(position);
    }

    private int indexOfCategoryView(int id) {
        // Linear search of the tabs; an unknown id falls back to index 0, the first page.
        for (int i = 0; i < categoryViews.size(); i++) {
            if (categoryViews.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    private int getSelectedFlag() {
        // Reads the flag of the checked finish radio through the parallel completeIds list.
        // Returns -1 when none is checked, as during a rebuild.
        for (int i = 0; i < completeRadios.size(); i++) {
            if (completeRadios.get(i).isChecked()) {
                return completeIds.get(i);
            }
        }

        return -1;
    }

    private boolean hasCheckedFinish() {
        boolean hasChecked = false;
        for (int i = 0; i < completeRadios.size(); i++) {
            if (completeRadios.get(i).isChecked()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    private int getSelectedSubCategoryId() {
        // Same scheme for sub-categories: returns the typeIds entry of the checked radio, or -1
        // when none is checked.
        for (int i = 0; i < typeRadios.size(); i++) {
            if (typeRadios.get(i).isChecked()) {
                return typeIds.get(i);
            }
        }

        return -1;
    }

    private boolean hasCheckedSubCategory() {
        boolean hasChecked = false;
        for (int i = 0; i < typeRadios.size(); i++) {
            if (typeRadios.get(i).isChecked()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    private int getCurrentCategoryId() {
        // The pager position indexes categories, whose entries carry the server ids.
        return (int) categories.get(viewPager.getCurrentItem()).id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the StackItems events handled by onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before its reference is dropped so no window stays attached. The
        // EventBus call below pairs with the one in onCreate(Bundle).
        super.onDestroyView();
        //Dismiss popup if it's showing.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        filterPopup = null;
        selectedTypeView = null;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Each page is a StackFragment told only the category id for its position. As a
     * FragmentStatePagerAdapter it may drop off-screen pages and build them again through getItem.
     */
    private class StackPagerAdapter extends FragmentStatePagerAdapter {

        public StackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives "categoryid" of the category at its own position.
            Bundle args = new Bundle();
            Fragment fragment = StackFragment.setupToolbarScrollToTop();
            args.putInt("categoryid", (int) categories.get(position).id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

    }

    /**
     * Only page selection is handled, keeping the tab row and the second-level options in step
     * with the pager.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The position maps to tab id position + 100. The options request then takes its
            // category from the pager's current item.
            selectCategory(categoryIdAt(position));
            loadSecondIndex();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
