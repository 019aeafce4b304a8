/*
 * Switches paging to cursors: loadNextPage sends the stored cursor instead of a page number, and
 * each response passes its next cursor and a load mode to applyCursor. resetPaging here only
 * clears the cursor, so a refresh or retry first loads with null.
 */
package com.calnelor.app.ojiasns.base.fragment;

import android.text.TextUtils;
import android.view.View;

import com.brilavia.android.base.utils.Logger;

public abstract class BaseTimelineFragment extends BaseRefreshFragment {

    private String cursor = null;
    private int loadMode;

    /**
     * call this to retry loading from the first page.
     */
    @Override
    public void onRetryClick(View v) {
        resetPaging();
        loadData(null, true);
    }

    @Override
    protected void loadNextPage() {
        if (recyclerView != null) {
            loadData(cursor, false);
            Logger.log(String.format("loadNextData: %s", cursor));
        }
    }

    /**
     * reset the cursor when refresh.
     */
    @Override
    protected void resetPaging() {
        cursor = null;
    }

    /**
     * Stores the next cursor and applies the load mode.
     *
     * @param cursor The next cursor
     */
    protected boolean applyCursor(String cursor, int loadMode) {
        loading = false;
        applyLoadMode(loadMode);

        // An empty or null cursor keeps the stored cursor and mode, though the mode's flags above
        // were already applied.
        if (!TextUtils.isEmpty(cursor)) {
            this.loadMode = loadMode;
            this.cursor = cursor;
        }
        return true;
    }

    /**
     * Mode 0 stops paging, 1 resumes with scroll auto-load, and 2 resumes with loading left to the
     * footer tap; other values change nothing.
     */
    protected void applyLoadMode(int loadMode) {
        switch (loadMode) {
            case 0:
                noMoreData = true;
                break;
            case 1:
                noMoreData = false;
                autoLoadEnabled = true;
                break;
            case 2:
                noMoreData = false;
                autoLoadEnabled = false;
                break;
        }
    }
}
