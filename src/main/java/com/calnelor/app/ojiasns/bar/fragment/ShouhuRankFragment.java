/*
 * Reuses the child ranking page for a nobility ranking without a score column. It fetches
 * "/ranking/nobility.do" with only authorId and fills rankList the same way as the parent. The
 * score view is hidden in both the measuring row and each item row. When the user is not ranked,
 * the tips line becomes a link that opens login or the noble purchase screen.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.BuyNobleActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.model.RongyuRanks;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;

public class ShouhuRankFragment extends RongyuRankChildFragment {
    public static Fragment newInstance() {
        return new ShouhuRankFragment_();
    }

    @Override
    public void ensureHeaderView() {
        // Unlike the parent, this has no null check, so each call inflates another measuring row
        // into rootLayout.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_app_rank_honor_style2, rootLayout, true);
        measureView = (TextView) headerView.findViewById(R.id.author_text);
        // With score_text gone, the measuring row matches the item rows, so the author_text width
        // used by computeHighlightedRows reflects this layout.
        headerView.findViewById(R.id.score_text).setVisibility(View.GONE);
        measureView.measure(10000, 10000);
        ((View) measureView.getParent()).setVisibility(View.INVISIBLE);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // A hidden score view also makes bindItem skip writing the score.
        itemView.findViewById(R.id.score_text).setVisibility(View.GONE);
        return itemView;
    }

    @Override
    protected void loadData(final String keyword, final boolean loadMore) {
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_rank,
                ApiHost.getBaseUrl() + "/ranking/nobility.do");
        request.enableDialog(getActivity(), true);
        // No type parameter is sent here, so rankType plays no part in this request.
        request.addParam("authorId", authorId);
        request.execute(new BaseJsonListener<RongyuRanks>() {
            @Override
            public void onResult(int requestCode, RongyuRanks model) {
                if (getActivity() == null)
                    return;
                if (model.currentUserRanking > 0) {
                    String tips = String.format("你名列榜单第<font color='#ea5151'>%d</font>名", model.currentUserRanking);
                    // The ranked tips text uses the same format as the parent page.
                    if (model.diffScore > 0) {
                        tips += String.format("，还差<font color='#ea5151'>%d</font>点可上升排名", model.diffScore);
                    }
                    tipsView.setText(Html.fromHtml(tips));
                } else {
                    tipsView.setText(Html.fromHtml(String.format("您还没授予爵位，可以去<u><font color='#ea5151'>了解特权</font></u>")));
                    // The click listener is attached only in the unranked branch.
                    tipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserPreferences pref = new UserPreferences(getContext());
                            // Without a stored user id, the user is sent to login first; otherwise
                            // the noble purchase screen opens for this authorId.
                            if (!pref.id().exists()) {
                                Intent intent = new Intent(getActivity(), LoginActivity_.class);
                                startActivity(intent);
                            } else {
                                BuyNobleActivity.startByAuthor(getActivity(), authorId);
                            }
                        }
                    });
                }
                updatePageInfo(new PageModel() {
                    @Override
                    public boolean hasMore() {
                        return false;
                    }
                });
                rankList.clear();
                if (model.ranking != null) {
                    rankList.addAll(model.ranking);
                }
                // The list is replaced and highlights are recomputed before the adapter refresh,
                // in the same order as the parent.
                computeHighlightedRows();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
