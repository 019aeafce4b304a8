package com.calnelor.app.ojiasns.base.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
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
import com.brilavia.android.base.http.VolleyHttp;
import com.brilavia.android.base.util.Logger;

import in.srain.cube.views.ptr.b_2;
import in.srain.cube.views.ptr.c;
import in.srain.cube.views.ptr.d;

/**
 * 下拉刷新(无加载更多页脚)
 */
public abstract class BaseRefreshFragmentNoFooter extends BaseFragment implements ShowHideListener, RequestLifecycleListener {

    /**
     * Variant with no paging footer text rows and no maxResults or updatePageInfo. Subclasses keep
     * currentPage, noMoreData and loading themselves.
     */
    protected RefreshPtrFrameLayout refreshLayout;
    protected FrameLayout container;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected int currentPage;
    protected boolean noMoreData;
    protected boolean loading;
    protected View footerContainer;
    protected TextView footerText;

    /**
     * Reset to true only by resetPaging in this class.
     */
    protected boolean autoLoadEnabled = true;
    private int emptyGravity = Gravity.CENTER;
    private int footerLayoutRes;
    /**
     * Subtracted from the adapter count in onStart and onStop to decide whether the list is empty.
     */
    private int headerCount;
    private MultiScrollListener itemDecoration;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void e(boolean visible) {
        super.e(visible);
        if (visible) {
            setupToolbarScrollToTop();
        }
    }

    @Override
    public void f() {
        // Pending requests are cancelled by the tag from onPrepare. With no tag, nothing is
        // cancelled.
        if (container != null) {
            String tag = (String) container.getTag();
            if (!TextUtils.isEmpty(tag)) {
                VolleyHttp.cancelRequests(tag);
            }
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        super.f();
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

    @Override
    public void onStart() {
        RecyclerView.a adapter = getAdapter();
        // Empty means the adapter count minus headerCount is 0.
        if (adapter != null && adapter.a() - headerCount == 0) {
            if (footerContainer != null) {
                footerContainer.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                // Only a gravity other than CENTER rewrites the first child's params, which
                // requires emptyView to be a ViewGroup.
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

                // refreshLayout must be set whenever emptyView is.
                refreshLayout.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // The list is restored first, so returned data always hides the empty view.
        if (emptyView != null) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        RecyclerView.a adapter = getAdapter();
        if (adapter != null) {
            if (adapter.a() - headerCount == 0) {
                if (footerLayoutRes != 0 && footerContainer != null) {
                    // Inflated only once; later stops reuse the existing child.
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
            refreshLayout.c();
        }
    }

    protected abstract void initView();

    /**
     * call this to retry loading from the first page.
     */
    public void onRetryClick(View v) {
        // Paging is reset first so loadData starts from the page-0 state.
        resetPaging();
        loadData(null, true);
    }

    /**
     * reset paging state to default when refresh.
     */
    protected void resetPaging() {
        noMoreData = false;
        loading = false;
        autoLoadEnabled = true;
        // With currentPage 0, the next loadNextPage asks for page 1.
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
    protected abstract RecyclerView.a<?> createAdapter();

    protected boolean shouldLoadOnStart() {
        return true;
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    protected af createLayoutManager() {
        af layoutManager = new af(j());
        layoutManager.b(1);
        return layoutManager;
    }

    protected void setupRecyclerView() {
        // Without refreshLayout, nothing is attached, but initView and the first load still run.
        if (refreshLayout != null) {

            af layoutManager = createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            if (isFooterEnabled()) {
                HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter(createAdapter());

                footerText = (TextView) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_recycler_footer, recyclerView, false).findViewById(R.id.footer_tips);
                footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!noMoreData) {
                            loadNextPage();
                        }
                    }
                });

                headerCount++;
                recyclerView.setAdapter(headerAdapter);
            } else {
                recyclerView.setAdapter(createAdapter());
            }

            // No scroll listener is installed here, so pages load only through loadNextPage calls.
            refreshLayout.setPtrHandler(new d() {
                @Override
                public void a(c frame) {
                    // Pull-to-refresh resets paging and reloads from the start.
                    resetPaging();
                    loadData(null, true);
                }

                @Override
                public boolean a(c frame, View content, View header) {
                    return b_2.b(frame, content, header);
                }
            });
        }

        setupToolbarScrollToTop();
        // initView runs before the first load, so subclass views exist when data arrives.
        initView();

        if (shouldLoadOnStart()) {
            loadData(null, true);
        }
    }

    protected void loadNextPage() {
        if (recyclerView != null) {
            // For example, currentPage 0 requests loadData("1", false).
            int page = currentPage + 1;
            loadData(String.valueOf(page), false);
            Logger.log(String.format("loadNextData: %d", page));
        }
    }

    protected void updateFooterText() {
        if (footerText != null) {
            RecyclerView.a adapter = getAdapter();
            if (adapter != null) {
                // Compares the raw adapter count, without subtracting headerCount.
                if (adapter.a() == 0) {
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
        // Registered again on every e(true), so the last registrant owns the title click.
        if (j() != null && j() instanceof BaseToolBarActivity) {
            ((BaseToolBarActivity) j()).setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView != null) {
                        RecyclerView.h layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {

                            layoutManager.e(0);
                        }
                    }
                }
            });
        }
    }

    protected void addOnScrollListener(RecyclerView.l listener) {
        if (itemDecoration != null) {
            itemDecoration.addListener(listener);
        }
    }

    private RecyclerView.a<?> getAdapter() {
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }


}
