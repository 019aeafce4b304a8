/*
 * Loads one flower ranking page from the server and shows it in the list inherited from
 * RongyuRankChildFragment. loadData picks the endpoint by bookId and adds the author, book and
 * period parameters. On reply it rewrites the tips line and replaces rankList as a single page
 * with nothing more to load.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.text.Html;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.RongyuRanks;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.brilavia.android.base.ApiHost;

public class FlowerRankChildFragment extends RongyuRankChildFragment {
    /**
     * Book filter read from the "bookId" argument; above zero it selects the per-book endpoint and
     * is sent, otherwise the author-wide endpoint is used.
     */
    long bookId;

    /**
     * Returns the FlowerRankChildFragment_ subclass, which binds views and reads arguments; the
     * caller sets the arguments afterwards.
     */
    public static Fragment setupToolbarScrollToTop() {
        return new FlowerRankChildFragment_();
    }

    @Override
    public void setUserVisibleHint(boolean loading) {

    }

    @Override
    protected void loadData(String keyword, boolean refresh) {
        String apiUrl = ApiHost.getBaseUrl() + "/ranking/flower4BookInAuthor.do";
        if (bookId > 0) {
            apiUrl = ApiHost.getBaseUrl() + "/ranking/flower4Book.do";
        }

        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_rank, apiUrl);
        request.enableDialog(getActivity(), true);

        if (authorId > 0) {
            request.addParam("authorId", authorId);
        }

        if (bookId > 0) {
            request.addParam("bookId", bookId);
        }
        //1 周榜
        //2 月榜
        //3 总榜
        int type = 0;
        // Maps the tab's rankType to the server value: for example rankType 2 sends type 30, and
        // both 3 and any unmatched value send 0.
        if (1 == rankType) {
            type = 7;
        } else if (2 == rankType) {
            type = 30;
        } else if (3 == rankType) {
            type = 0;
        }
        request.addParam("type", type);

        request.execute(new BaseJsonListener<RongyuRanks>() {
            @Override
            public void onResult(int statusCode, RongyuRanks rongyuRanks) {
                // Skips the update once the fragment has no activity, since its views may be gone.
                if (getActivity() == null) return;
                if (rongyuRanks.currentUserRanking > 0) {
                    String html = String.format("你名列榜单第<font color='#ea5151'>%d</font>名", rongyuRanks.currentUserRanking);
                    if (rongyuRanks.diffScore > 0) {
                        html += String.format(",  还差<font color='#ea5151'>%d</font>点可上升排名", rongyuRanks.diffScore);
                    }
                    tipsView.setText(Html.fromHtml(html));
                } else {
                    tipsView.setText("你未进入榜单");
                }
                // A page that never has more makes the whole ranking a single load.
                updatePageInfo(new PageModel() {
                    @Override
                    public boolean hasMore() {
                        return false;
                    }
                });
                // Clearing first makes a refresh replace the rows instead of appending; a null
                // ranking leaves the list empty.
                rankList.clear();
                if (rongyuRanks.ranking != null)
                    rankList.addAll(rongyuRanks.ranking);

                // Highlighting is computed on the new rows before the adapter redraws.
                computeHighlightedRows();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
