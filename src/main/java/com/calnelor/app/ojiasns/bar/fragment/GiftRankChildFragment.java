/*
 * Loads one gift ranking list from the ranking endpoint and shows it in a refreshable recycler
 * list. Its rank type, author id and gift id come from arguments that the subclass reads in
 * onCreate. Each response either replaces or extends rankList, and then the adapter is told to
 * redraw.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.GiftRank;
import com.calnelor.app.ojiasns.bar.model.GiftRanks;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.TimelineTask;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class GiftRankChildFragment extends BaseRefreshFragment {
    int rankType;

    long authorId;

    long giftId;

    ArrayList<GiftRank> rankList = new ArrayList<>();

    /**
     * Returns the subclass with no arguments set. rankType, authorId and giftId therefore stay 0
     * unless arguments are supplied before onCreate.
     */
    public static Fragment newInstance() {
        return new GiftRankChildFragment_();
    }

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new TimelineTask(getActivity(), false, false));
    }


    @Override
    protected void loadData(String page, boolean force) {
        CallbackRequest request = new CallbackRequest(this, this, R.layout.progress_dialog,
                ApiHost.getBaseUrl() + "/userGift/ranking.do");
        // A forced load bypasses the request cache, and force also selects the alternate listener.
        if (force) {
            request.setShouldCache(false);
        }
        request.setUseAltListener(force);

        request.addParam("giftId", giftId);
        request.addParam("authorId", authorId);
        // rankType maps to the request type: 1 sends 7, 2 sends 30, and 3, 0 or any other value
        // sends 0.
        int type = 0;
        if (1 == rankType) {
            type = 7;
        } else if (2 == rankType) {
            type = 30;
        } else if (3 == rankType) {
            type = 0;
        }
        request.addParam("type", type);
        request.execute(new BaseJsonListener<GiftRanks>() {
            @Override
            public void onResult(int responseCode, GiftRanks giftRanks) {
                // The reply can arrive after the fragment has left its activity, in which case
                // nothing is touched.
                if (getActivity() == null) return;
                // When updatePageInfo returns 0, the list is cleared so the new users replace it
                // instead of being appended.
                if (updatePageInfo(giftRanks) == 0) {
                    rankList.clear();
                }
                // A null users list adds nothing but still triggers a redraw, so a list just
                // cleared shows as empty.
                if (giftRanks.users != null) {
                    rankList.addAll(giftRanks.users);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new GiftRankAdapter(this);
    }
}
