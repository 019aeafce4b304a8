/*
 * Loads the gift records of one author from the record endpoint, one page at a time, and lists
 * them with spacing between items. authorId comes from an argument that the subclass reads. Each
 * response either resets or extends records, and then the adapter redraws.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.GiftRecord;
import com.calnelor.app.ojiasns.bar.model.GiftRecords;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class GiftRecordFragment extends BaseRefreshFragment {

    long authorId;

    ArrayList<GiftRecord> records = new ArrayList<>();

    public static Fragment newInstance() {
        return new GiftRecordFragment_();
    }

    @Override
    protected void initView() {
        // dip2px turns 8 dp into pixels for the current screen density.
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dip2px(8.0F)));
    }

    @Override
    protected void loadData(String page, boolean force) {
        CallbackRequest request = new CallbackRequest(this, this, R.layout.progress_dialog,
                ApiHost.getBaseUrl() + "/userGift/authorFlowerRecord.do");
        // A forced load skips the cache, and force also selects the alternate listener.
        if (force) {
            request.setShouldCache(false);
        }
        request.setUseAltListener(force);
        request.addParam("authorId", authorId);
        // page is sent exactly as the caller gave it.
        request.addParam("page",page);
        request.addParam("count",20);//数量写死

        request.execute(new BaseJsonListener<GiftRecords>() {
            @Override
            public void onResult(int responseCode, GiftRecords giftRecords) {
                // Skips a reply that arrives after the fragment has left its activity.
                if (getActivity() == null) return;
                // When updatePageInfo returns 0, the records are cleared so this page replaces them
                // rather than being appended.
                if (updatePageInfo(giftRecords) == 0) {
                    records.clear();
                }
                // A null records field adds nothing, yet the adapter is still notified.
                if (giftRecords.records != null) {
                    records.addAll(giftRecords.records);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new GiftRecordAdapter(this);
    }
}
