/*
 * Keeps the page token for a list that is loaded page by page. A retry clears the token and
 * reloads from the start as a refresh, and loadNextPage sends the stored token. Subclasses pass
 * back the next token through setPageToken, which also clears the loading flag.
 */
package com.calnelor.app.ojiasns.base.fragment;

import android.view.View;

import com.brilavia.android.base.utils.Logger;

/**
 * 时间线类型的列表页面，按 pageToken 分页加载
 */
public abstract class BaseTimelineFragmentNoFooter extends BaseRefreshFragmentNoFooter {
    private String mPageToken = null;


    @Override
    public void onRetryClick(View v) {
        resetPaging();
        loadData(null, true);
    }


    @Override
    protected void loadNextPage() {
        if (recyclerView == null) { //  views hasn't initialized, yet.
            return;
        }
        loadData(mPageToken, false);
        Logger.log(String.format("loadNextData: %s", mPageToken));
    }

    @Override
    protected void resetPaging() {
        mPageToken = null;
    }

    /**
     * 设置下一页的 pageToken，并结束加载状态
     */
    protected void setPageToken(String pageToken) {
        loading = false;
        this.mPageToken = pageToken;
    }

}
