/*
 * Runs a vertical RecyclerView list with pull-to-refresh and page-by-page loading, while
 * subclasses supply the views, the adapter and the fetch in loadData. A subclass assigns the
 * protected view fields and then calls setupRecyclerView. That method sets the layout manager,
 * wraps the adapter with a tappable footer row unless that is disabled, and attaches a scroll
 * dispatcher holding the load-more listener and the pull handler. It then runs initView and the
 * first load. Around each request, onRequestStart and onRequestStop switch between the empty view
 * and the list, and updatePageInfo stores the server paging that gates the next load.
 */
package com.calnelor.app.ojiasns.base.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.event.HeaderFooterAdapter;
import com.calnelor.app.ojiasns.common.event.MultiScrollListener;
import com.calnelor.app.ojiasns.common.request.RequestLifecycleListener;
import com.calnelor.app.ojiasns.common.request.ShowHideListener;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.brilavia.android.base.http.VolleyHttp;
import com.brilavia.android.base.utils.Logger;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新, 上拉加载更多
 */
public abstract class BaseRefreshFragment extends BaseFragment implements ShowHideListener, RequestLifecycleListener {

    protected RefreshPtrFrameLayout refreshLayout;
    protected FrameLayout container;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected int maxResults;
    /**
     * Last page number from updatePageInfo, and 0 after resetPaging; loadNextPage asks for one
     * more, so after page 2 it requests "3".
     */
    protected int currentPage;
    /**
     * Holds the negation of the page model's hasMore; while true, neither scrolling to the end nor
     * tapping the footer loads anything.
     */
    protected boolean noMoreData;
    /**
     * Set true by the scroll listener just before it loads, and cleared by updatePageInfo or
     * resetPaging, so idle scroll events during a running request do not start a second one.
     */
    protected boolean loading;
    protected View footerContainer;
    /**
     * Footer row placed after the data rows; setupRecyclerView assigns it only when the footer is
     * enabled, and every use checks it for null.
     */
    protected TextView footerText;

    /**
     * While this stays CENTER, onRequestStart leaves the empty view's child layout alone.
     */
    private int emptyGravity = Gravity.CENTER;
    private int footerLayoutRes;
    /**
     * Count of extra rows in the adapter, which is only the footer here. It is subtracted from the
     * item count so an adapter holding just the footer counts as empty. It is set to one when
     * setupRecyclerView runs with the footer enabled.
     */
    private int headerCount;
    /**
     * Created in setupRecyclerView and attached to the RecyclerView; it holds the load-more
     * listener plus any listener added through addOnScrollListener.
     */
    private MultiScrollListener scrollDispatcher;
    protected boolean autoLoadEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes over the toolbar title click each time this fragment becomes visible, as when paging
     * between fragments, so the title scrolls the visible list.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            setupToolbarScrollToTop();
        }
    }

    /**
     * Cancels HTTP requests grouped under the tag that onPrepare put on the container, then
     * detaches the adapter; an empty or missing tag skips the cancel.
     */
    @Override
    public void onDestroyView() {
        if (container != null) {
            String tag = (String) container.getTag();
            if (!TextUtils.isEmpty(tag)) {
                VolleyHttp.cancelRequests(tag);
            }
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onShow() {
        if (footerText != null) {
            footerText.setText("\u6b63\u5728\u52a0\u8f7d...");
        }
    }

    @Override
    public void onHide() {
        updateFooterText();
    }

    /**
     * Stores per-request settings; an empty tag, NO_GRAVITY or a 0 layout id each keep the earlier
     * value. A non-empty tag needs container already assigned.
     */
    @Override
    public void onPrepare(String tag, int emptyViewRes, int emptyAlign, int footerLayoutRes) {
        if (!TextUtils.isEmpty(tag)) {
            container.setTag(tag);
        }
        if (emptyAlign != Gravity.NO_GRAVITY) {
            emptyGravity = emptyAlign;
        }
        if (footerLayoutRes != 0) {
            this.footerLayoutRes = footerLayoutRes;
        }
    }

    /**
     * Acts only when the adapter has no data rows, that is, count minus headerCount is 0, as with
     * the footer alone (1 - 1). It then hides the footer container and shows the empty view in
     * place of the list; a list with rows or a null adapter is left alone.
     */
    @Override
    public void onRequestStart() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() - headerCount == 0) {
            if (footerContainer != null) {
                footerContainer.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                // For any other gravity, the first child of emptyView, which must be a ViewGroup,
                // gets new wrap-content FrameLayout params at that gravity.
                if (emptyGravity != Gravity.CENTER) {
                    ViewGroup emptyRoot = (ViewGroup) emptyView;
                    if (emptyRoot.getChildCount() > 0) {
                        ViewGroup.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((FrameLayout.LayoutParams)layoutParams).gravity = emptyGravity;
                        emptyRoot.getChildAt(0).setLayoutParams(layoutParams);
                    }
                }

                refreshLayout.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When emptyView exists, brings the list back over it. With no data rows it shows the footer
     * container with blank footer text; with rows it hides the container and lets updateFooterText
     * choose. It then ends the pull-to-refresh state.
     */
    @Override
    public void onRequestStop() {
        if (emptyView != null) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter.getItemCount() - headerCount == 0) {
                if (footerLayoutRes != 0 && footerContainer != null) {
                    // Inflating only into an empty container keeps repeated empty results from
                    // stacking copies of the layout.
                    if (((ViewGroup) footerContainer).getChildCount() == 0) {
                        LayoutInflater.from(container.getContext()).inflate(footerLayoutRes, (ViewGroup) footerContainer, true);
                    }
                    footerContainer.setVisibility(View.VISIBLE);
                    if (footerText != null) {
                        footerText.setText("");
                    }
                }
            } else {
                if (footerContainer != null) {
                    footerContainer.setVisibility(View.GONE);
                }
                updateFooterText();
            }
        }

        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    protected abstract void initView();

    /**
     * call this to retry loading from the first page.
     */
    public void onRetryClick(View v) {
        // Takes the same path as pulling down: paging resets, then loadData gets a null page as a
        // refresh.
        resetPaging();
        loadData(null, true);
    }

    /**
     * call this after updated page info.
     */
    public int updatePageInfo(PageModel model) {
        // A null model or page leaves the paging values alone, yet loading is still cleared and
        // auto-load turned back on below, so the next scroll stop can retry. Returns the stored
        // page, e.g. 2 after a response reporting page 2.
        if (model != null && model.page != null) {
            maxResults = model.page.maxResults;
            currentPage = model.page.currentPage;
            if (!model.hasMore()) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
        }
        loading = false;
        autoLoadEnabled = true;
        return currentPage;
    }

    /**
     * reset paging state to default when refresh.
     */
    protected void resetPaging() {
        noMoreData = false;
        loading = false;
        autoLoadEnabled = true;
        currentPage = 0;
    }

    /**
     * Load async data.
     * @param pageNo page number to load, or null to refresh.
     * @param isRefresh if <code>isRefresh</code> is true, should reset the paging state.
     */
    protected abstract void loadData(String pageNo, boolean isRefresh);

    /**
     * Provide RecyclerView Adapter
     * @return the adapter for RecyclerView.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * Override to return false to set the plain adapter with no footer row; headerCount then stays
     * 0.
     */
    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * LoadMoreListener reads positions through a LinearLayoutManager cast, and this return type
     * keeps that cast valid.
     */
    protected LinearLayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * Call once the view fields are assigned. Without refreshLayout none of the list wiring
     * happens, yet the toolbar hook, initView and the first load still run; with it, recyclerView
     * must also be set.
     */
    protected void setupRecyclerView() {
        if (refreshLayout != null) {

            LinearLayoutManager layoutManager = createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            if (isFooterEnabled()) {
                HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter(createAdapter());

                // The footer layout is inflated unattached; only its footer_tips TextView is kept
                // and becomes the footer row.
                footerText = (TextView) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_recycler_footer, recyclerView, false).findViewById(R.id.footer_tips);
                footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap loads the next page unless the end was reported, without checking
                        // loading or autoLoadEnabled.
                        if (!noMoreData) {
                            loadNextPage();
                        }
                    }
                });

                headerAdapter.addFooter(footerText);
                // Counts the footer so onRequestStart and onRequestStop can tell an empty list
                // apart.
                headerCount = 1;
                recyclerView.setAdapter(headerAdapter);
            } else {
                recyclerView.setAdapter(createAdapter());
            }

            scrollDispatcher = new MultiScrollListener();
            scrollDispatcher.addListener(new LoadMoreListener());
            recyclerView.addOnScrollListener(scrollDispatcher);

            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    resetPaging();
                    loadData(null, true);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
        }

        setupToolbarScrollToTop();
        initView();

        if (shouldLoadOnStart()) {
            loadData(null, true);
        }
    }

    /**
     * Asks loadData for currentPage + 1 as a decimal string with isRefresh false, e.g. "3" after
     * page 2; nothing loads before recyclerView is set.
     */
    protected void loadNextPage() {
        if (recyclerView != null) {
            int page = currentPage + 1;
            loadData(String.valueOf(page), false);
            Logger.log(String.format("loadNextData: %d", page));
        }
    }

    /**
     * Picks the footer text: blank for an empty adapter, the noMoreData text at the end, and
     * otherwise the text shown while more pages remain.
     */
    protected void updateFooterText() {
        if (footerText != null) {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null) {
                // This compares the raw count, footer included, unlike onRequestStart and
                // onRequestStop, which subtract headerCount.
                if (adapter.getItemCount() == 0) {
                    footerText.setText("");
                } else if (noMoreData) {
                    footerText.setText("\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u5185\u5bb9");
                } else {
                    footerText.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
                }
            }
        }
    }

    private void setupToolbarScrollToTop() {
        // Registered again on every setUserVisibleHint(true), so the title click scrolls
        // whichever fragment registered last.
        if (getActivity() != null && getActivity() instanceof BaseToolBarActivity) {
            ((BaseToolBarActivity) getActivity()).setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {

                            layoutManager.scrollToPosition(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing before setupRecyclerView creates the dispatcher, so a listener passed earlier
     * is dropped.
     */
    protected void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (scrollDispatcher != null) {
            scrollDispatcher.addListener(listener);
        }
    }

    private RecyclerView.Adapter<?> getAdapter() {
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!noMoreData) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads only when scrolling stops with the last row shown, and no load is running
                // with auto-load on.
                if (newState == 0
                        && manager.findLastVisibleItemPosition() + 1 == manager.getItemCount()
                        && !loading && autoLoadEnabled) {
                    // Set before loading so later idle events are ignored until updatePageInfo
                    // clears it. With 20 data rows plus the footer the count is 21, so the last
                    // visible position must be 20 to pass.
                    loading = true;
                    loadNextPage();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }


}
