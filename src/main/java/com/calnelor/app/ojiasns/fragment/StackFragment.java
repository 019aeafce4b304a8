/*
 * Shows a paged list of books and ads in a RecyclerView, built on BaseRefreshFragment. loadData
 * fetches a page of twenty entries and merges them into dataList, which both the adapter and the
 * item decoration read by position, so the decoration's lookups rely on dataList matching adapter
 * positions. The decoration adds spacing after book intros that come before book items, draws
 * dividers whose start point depends on the neighboring entry's type, and sets padding at the
 * edges of each run of equal view types. The fragment is created as its StackFragment_ subclass,
 * which binds the views, opens the DAO and saves dataList across recreation.
 */
package com.calnelor.app.ojiasns.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.StackDataSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class StackFragment extends BaseRefreshFragment {

    /**
     * Mixed list of ad and book models, indexed by adapter position; StackFragment_ may replace it
     * with the list restored from saved state.
     */
    ArrayList<BaseModel> dataList = new ArrayList();

    public StackFragment() {
    }

    /**
     * Returns the StackFragment_ subclass, because view binding, the DAO and state saving are set
     * up there.
     */
    public static Fragment newInstance() {
        return new StackFragment_();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new StackAdapter(this);
    }

    @Override
    protected void loadData(final String page, final boolean paging) {
        // The page value is passed on as given, and count fixes each request at 20 entries.
        CallbackRequest request = new CallbackRequest(this, this, ApiHost.getBaseUrl() + "/book/allBooks.do");
        request.addParam("page", page);
        request.addParam("count", Integer.valueOf(20));
        request.setUseAltListener(false);
        request.execute(new BaseJsonListener<StackDataSet>() {
            @Override
            public void onResult(int resultCode, StackDataSet response) {
                // Only when updatePageInfo returns 0 is the list cleared and ads put first; other
                // pages append books after existing entries.
                if (updatePageInfo(response) == 0) {
                    dataList.clear();
                    if (response.ads != null)
                        dataList.addAll(response.ads);
                }
                if (response.books != null)
                    dataList.addAll(response.books);
                // The whole adapter is refreshed after either a reset or an append.
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }


    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 10dp converted to pixels once, when the decoration is created.
            private int itemSpacing = DensityUtil.dpToPx(10.0F);


            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Worked case: for [BookIntro, BookIntro, BookItem, BookItem] only position 1 (an
                // intro followed by an item) and position 3 (the last row) get the 10dp bottom
                // offset; the other rows get none.
                int size = dataList.size();
                int position = parent.getChildLayoutPosition(view);
                if (position < size - 1) {
                    BaseModel model = dataList.get(position);
                    if (model instanceof BookIntro && position + 1 < size) {
                        BaseModel nextModel = dataList.get(position + 1);
                        if (nextModel instanceof BookItem) {
                            outRect.bottom = itemSpacing;
                        }
                    }
                } else {
                    outRect.bottom = itemSpacing;
                }
            }

            // Draws the divider lines and pads the first and last item of each view-type section
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                View childView;
                int position;
                BaseModel model;
                int childCount = parent.getChildCount();
                int sectionId;
                // Reset on every draw pass, so the first visible child always counts as a section
                // start and gets top padding.
                int preSectionId = -1;
                // A light gray 0.5dp stroke, created anew on each draw pass.
                Paint paint = new Paint();
                paint.setColor(0xFFDFDFDF);
                paint.setStrokeWidth(DensityUtil.dpToPx(0.5f));
                for (int i = 0; i < childCount; i++) {
                    childView = parent.getChildAt(i);
                    position = parent.getChildAdapterPosition(childView);
                    // Children whose adapter position lies past the end of dataList end the loop.
                    if (position > dataList.size() - 1) {
                        break;
                    }
                    model = dataList.get(position);
                    View titleView = childView.findViewById(R.id.layout_ads);
                    View lineView = childView.findViewById(R.id.blank_view);
                    // The layout_space block is visible only for a BookIntro at position 0 and is
                    // hidden for intros further down.
                    if (model instanceof BookIntro) {
                        if (position > 0) {
                            childView.findViewById(R.id.layout_space).setVisibility(View.GONE);
                        } else {
                            childView.findViewById(R.id.layout_space).setVisibility(View.VISIBLE);
                        }

                    }
                    // Chooses where the divider starts: the row's own left edge by default,
                    // blank_view's left edge between two consecutive BookIntros, and layout_ads's
                    // left edge between two consecutive BookItems.
                    if (model instanceof BookIntro && position + 1 < dataList.size()) {
                        BaseModel nextModel = dataList.get(position + 1);
                        if (!(nextModel instanceof BookIntro)) {
                            lineView = childView;
                        }
                    } else {
                        lineView = childView;
                    }
                    if (model instanceof BookItem && position + 1 < dataList.size()) {
                        BaseModel nextModel = dataList.get(position + 1);
                        if (nextModel instanceof BookItem) {
                            lineView = titleView;
                        }
                    }
                    boolean needClear = true;
                    // Sections are runs of equal adapter view types; needClear stays true only for
                    // rows in the middle of a run.
                    sectionId = parent.getAdapter().getItemViewType(position);
                    if (!(sectionId == preSectionId)) {
                        needClear = false;
                        int top = DensityUtil.dpToPx(4);
                        childView.setPadding(0, top, 0, 0);
                    }
                    // setPadding replaces all four sides, so a row that both starts and ends a run
                    // keeps only the 4dp bottom padding.
                    if (position >= dataList.size() - 1 || !(sectionId == parent.getAdapter().getItemViewType(position + 1))) {
                        needClear = false;
                        int bottom = DensityUtil.dpToPx(4);
                        childView.setPadding(0, 0, 0, bottom);
                    }
                    if (needClear) {
                        childView.setPadding(0, 0, 0, 0);
                    }
                    // The line runs along the row's bottom edge, from the chosen view's left
                    // coordinate to the row's right edge.
                    canvas.drawLine(lineView.getLeft(), childView.getBottom(), childView.getRight(), childView.getBottom(), paint);
                    preSectionId = sectionId;
                }
            }

        });
    }

    /**
     * Assigned in StackFragment_.initialize; stays null if the DAO cannot be created.
     */
    com.j256.ormlite.dao.RuntimeExceptionDao<BookReadProgress, Long> readProgressDao;

    /**
     * Saved to and restored from the instance state by StackFragment_.
     */
    String adsIdStr = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check guards a dataList replaced during state restore; an empty list when the
        // page becomes visible calls onRetryClick.
        if (isVisibleToUser && (dataList == null || dataList.isEmpty())) {
            onRetryClick(null);
        }
    }

    /**
     * Image options that cache loaded images both in memory and on disk.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

}
