package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.GiftRecord;
import com.calnelor.app.ojiasns.bar.model.GiftRecords;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.JsonCallback;
import com.calnelor.app.ojiasns.common.http.HttpRequest;
import com.calnelor.app.ojiasns.common.decoration.SpaceItemDecoration;
import com.brilavia.android.base.AppConfig;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

/**
 * A paged list of gift records for the author given by authorId.
 */
public class GiftRecordFragment extends BaseRefreshFragment {

    long authorId;

    ArrayList<GiftRecord> records = new ArrayList<>();

    public static Fragment newInstance() {
        return new GiftRecordFragment_();
    }

    @Override
    protected void initViews() {
        // The 8dp gap is converted to pixels for the screen density, for example 16 px at density
        // 2.0.
        recyclerView.a(new SpaceItemDecoration(DensityUtil.dip2px(8.0F)));
    }

    @Override
    protected void requestPage(String page, boolean force) {
        HttpRequest request = new HttpRequest(this, this, R.layout.progress_dialog,
                AppConfig.getServerUrl() + "/userGift/authorFlowerRecord.do");
        if (force) {
            request.setRefresh(true);
        }
        // A forced refresh hides the progress dialog; other loads show it.
        request.setShowProgress(!force);
        request.addParam("authorId", authorId);
        // The page value from the base class is forwarded unchanged.
        request.addParam("page",page);
        request.addParam("count",20);//数量写死

        request.send(new JsonCallback<GiftRecords>() {
            @Override
            public void onSuccess(int responseCode, GiftRecords giftRecords) {
                // The reply may come after the fragment is detached; it is dropped then.
                if (getActivity() == null) return;
                // When updatePaging returns 0, the records are cleared so this page replaces them
                // rather than being appended.
                if (updatePaging(giftRecords) == 0) {
                    records.clear();
                }
                // A null records field keeps the current list, but the adapter is still notified.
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
