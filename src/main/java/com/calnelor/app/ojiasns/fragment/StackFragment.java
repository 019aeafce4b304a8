package com.calnelor.app.ojiasns.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.an;
import android.support.v7.widget.av;
import android.support.v7.widget.bj;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.RequestCallback;
import com.calnelor.app.ojiasns.common.request.FragmentRequest;
import com.calnelor.app.ojiasns.common.request.HttpRequest;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.model.BaseModel;
import com.calnelor.app.ojiasns.model.BookIntro;
import com.calnelor.app.ojiasns.model.BookItem;
import com.calnelor.app.ojiasns.model.StackDataSet;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;
import com.brilavia.android.base.ApiConfig;
import com.brilavia.android.base.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Store list mixing ad and book entries; item decorations index into dataList by adapter position.
 */
public class StackFragment extends BaseRefreshFragment {

    ArrayList<BaseModel> dataList = new ArrayList();

    public StackFragment() {
    }

    public static Fragment newInstance() {
        return new StackFragment_();
    }

    @Override
    protected an<?> createAdapter() {
        return new StackAdapter(this);
    }

    @Override
    protected void loadData(final String page, final boolean paging) {
        // Pages hold 20 entries each.
        HttpRequest request = new FragmentRequest(this, this, ApiConfig.getBaseUrl() + "/book/allBooks.do");
        request.addParam("page", page);
        request.addParam("count", Integer.valueOf(20));
        request.setShowLoading(true);
        request.setCallback(new RequestCallback<StackDataSet>() {
            @Override
            public void onSuccess(int resultCode, StackDataSet response) {
                // Only when updatePage returns 0 is the list cleared and ads put first; other
                // pages append books after existing entries.
                if (updatePage(response) == 0) {
                    dataList.clear();
                    if (response.ads != null)
                        dataList.addAll(response.ads);
                }
                if (response.books != null)
                    dataList.addAll(response.books);
                // The adapter is refreshed even if response.books is null.
                recyclerView.getAdapter().d();

            }
        });
    }

    @Override
    protected boolean isPullToLoadEnabled() {
        return false;
    }


    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void setupRecyclerView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.a(new av() {

            private int itemSpacing = DisplayUtil.dpToPx(10.0F);


            @Override
            public void a(Rect outRect, View view, RecyclerView parent, bj state) {
                // Bottom gap: the last item, and a BookIntro directly followed by a BookItem, get
                // 10dp below them; all others get none.
                int size = dataList.size();
                int position = parent.d(view);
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
            public void b(Canvas canvas, RecyclerView parent, bj state) {
                View childView;
                int position;
                BaseModel model;
                int childCount = parent.getChildCount();
                int sectionId;
                int preSectionId = -1;
                // A fresh Paint is built on every draw pass.
                Paint paint = new Paint();
                paint.setColor(0xFFDFDFDF);
                paint.setStrokeWidth(DisplayUtil.dpToPx(0.5f));
                for (int i = 0; i < childCount; i++) {
                    childView = parent.getChildAt(i);
                    position = parent.c(childView);
                    // Stops at positions beyond dataList, so the list size and the adapter size
                    // can differ without an out-of-range read.
                    if (position > dataList.size() - 1) {
                        break;
                    }
                    model = dataList.get(position);
                    View titleView = childView.findViewById(R.id.layout_ads);
                    View lineView = childView.findViewById(R.id.blank_view);
                    // Only the BookIntro at position 0 shows layout_space.
                    if (model instanceof BookIntro) {
                        if (position > 0) {
                            childView.findViewById(R.id.layout_space).setVisibility(View.GONE);
                        } else {
                            childView.findViewById(R.id.layout_space).setVisibility(View.VISIBLE);
                        }

                    }
                    // Divider start: a BookIntro followed by another BookIntro starts at
                    // blank_view's left; a BookItem followed by a BookItem starts at layout_ads'
                    // left; anything else spans from the child's own left.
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
                    // Views are recycled, so middle items must be reset to zero padding. A
                    // single-item section gets only the 4dp bottom padding, because the second
                    // setPadding call sets top back to 0.
                    boolean needClear = true;
                    sectionId = parent.getAdapter().a(position);
                    if (!(sectionId == preSectionId)) {
                        needClear = false;
                        int top = DisplayUtil.dpToPx(4);
                        childView.setPadding(0, top, 0, 0);
                    }
                    // The last list item always counts as a section end.
                    if (position >= dataList.size() - 1 || !(sectionId == parent.getAdapter().a(position + 1))) {
                        needClear = false;
                        int bottom = DisplayUtil.dpToPx(4);
                        childView.setPadding(0, 0, 0, bottom);
                    }
                    if (needClear) {
                        childView.setPadding(0, 0, 0, 0);
                    }
                    canvas.drawLine(lineView.getLeft(), childView.getBottom(), childView.getRight(), childView.getBottom(), paint);
                    // The section id is tracked only across visible children, so the first visible
                    // child counts as a section start unless its id is -1.
                    preSectionId = sectionId;
                }
            }

        });
    }

    com.j256.ormlite.dao.s<BookReadProgress, Long> readProgressDao;

    String adsIdStr = "";

    @Override
    public void d(boolean isVisibleToUser) {
        super.d(isVisibleToUser);
        // Loads when shown with no data; dataList can be null after a state restore.
        if (isVisibleToUser && (dataList == null || dataList.isEmpty())) {
            refresh(null);
        }
    }

    d_2 displayOptions = new e_2()
            .b(true).c(true)
            .a();

}
