/*
 * Shows the user's wallet balance and routes to the recharge, transaction record and password
 * screens. setupViews runs once the view fields are bound. It hides the content until a response
 * arrives and attaches the pull handler. Both a pull and each onResume call run loadBalance, which
 * fetches /wallet/info and fills obBalanceText. When the stored mobile number is empty, setupViews
 * also adds a toolbar button that opens GetCodeActivity_ with type 2. Each of the three click
 * handlers opens its screen and then logs an event name.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.activity.GetCodeActivity_;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.wallet.alipay.AlipayAmountFormat;
import com.calnelor.app.ojiasns.wallet.fragment.model.Balance;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.modules.PageBaseFragment;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Wallet screen. It shows the balance, reloads it on a pull or on each onResume() call, and links to
 * recharge, records and password management.
 */
public class BalanceFragment extends PageBaseFragment {

    ScrollView scrollView;

    TextView obBalanceText;

    TextView balanceText;

    PtrFrameLayout refreshLayout;

    private int loadState = 0;


    void setupViews() {
        // The scroll content stays invisible until the first balance response makes it visible in
        // onResult.
        scrollView.setVisibility(View.INVISIBLE);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadBalance();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        UserPreferences userPreferences = new UserPreferences(getActivity());
        // The stored value is cast to String, so mobile() must hold a String or null;
        // TextUtils.isEmpty treats both null and "" as empty.
        String mobile = (String) userPreferences.mobile().get();
        // No phone number bound yet: offer a toolbar button to bind one
        if(TextUtils.isEmpty(mobile)) {
            Button actionView = (Button) getActivity().getLayoutInflater().inflate(R.layout.common_toolbar_button, null);
            // An automatic refresh is started only here, for users with no phone bound; all others
            // get their first load from onResume.
            refreshLayout.autoRefresh(true);
            actionView.setText("绑定手机号？");
            actionView.setTextSize(16);
            actionView.setTextColor(getResources().getColor(R.color.read_view_text_color1));
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BalanceFragment.this.getActivity(), GetCodeActivity_.class);
                    intent.putExtra("type", 2);
                    BalanceFragment.this.startActivity(intent);
                }
            });
            ((BaseToolBarActivity)getActivity()).addMenu(actionView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is fetched again every time onResume() runs, not only on a pull.
        loadBalance();
    }

    private void loadBalance() {
        ApiRequest apiRequest = new ApiRequest(ApiHost.getBaseUrl() + "/wallet/info");
        // A wait dialog is shown and caching is off, so each call goes to the server.
        apiRequest.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
        apiRequest.setShouldCache(false);
        apiRequest.execute(new BaseJsonListener<Balance>() {
            @Override
            public void onResult(int code, Balance balance) {
                if(code == 0) {
                    // Only code 0 updates the text; any other code leaves the last shown balance
                    // in place, yet the content below is still revealed.
                    obBalanceText.setText("￥ " + AlipayAmountFormat.toYuanString(balance.balance));
                }
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // refreshLayout is null until the view fields are bound, and completion is skipped
                // in that case.
                if(refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的钱包");
    }

    public void onRechargeClick(View view) {
        ObRechargeFragment.start(getActivity());
        LogEntry.log("obrecharge");
    }

    public void onRecordClick(View view) {
        Bundle args = new Bundle();
        // ListDetailFragment_ reads this "type" argument in readExtras, so TYPE_ALL (0) is sent as
        // the type parameter of its list requests.
        args.putInt("type", ListDetailFragment.TYPE_ALL);
        FragmentActivity.start(getActivity(), "偶币明细", ListDetailFragment_.class.getName(), args);
        LogEntry.log("finacialrecords");
    }

    public void onPasswordClick(View view) {
        PasswdManagerFragment.start(getActivity());
        LogEntry.log("paycode");
    }
}
