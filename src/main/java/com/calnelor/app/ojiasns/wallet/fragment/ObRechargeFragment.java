/*
 * Recharge screen that lists coin packages from /order/oCoinInfo together with the user's nick and
 * coin balance, and starts an order when a package row is tapped. loadCoins runs from onResume,
 * from every pull and from the automatic refresh in initViews. It fills the account text, fetches
 * the balance in a separate request, then replaces coinItems and rebuilds the rows. Tapping a row
 * calls createOrder with the package code, which stores an OrderRequest in PayManager and posts it
 * as an OrderRequestEvent. A WalletRecord event of type 1 starts a new refresh.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.fragment.model.BalanceV3;
import com.calnelor.app.ojiasns.wallet.fragment.model.OCion;
import com.calnelor.app.ojiasns.wallet.fragment.model.OCoinItem;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.OrderRequestEvent;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.modules.PageBaseFragment;
import com.brilavia.android.base.modules.PageMatrixActivity;
import com.brilavia.android.base.utils.NumberParser;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class ObRechargeFragment extends PageBaseFragment {

    ScrollView scrollView;

    LinearLayout coinListLayout;

    EditText amountInput;

    TextView accountText;

    TextView balanceText;

    PtrFrameLayout refreshLayout;

    private int loadState = 0;
    /**
     * Holds the last non-empty package list; renderCoinItems builds one row per entry.
     */
    private ArrayList<OCoinItem> coinItems = new ArrayList<>();

    /**
     * Returns the subclass ObRechargeFragment_, so the layout and view bindings are in place; the
     * empty Bundle gives it non-null arguments.
     */
    public static ObRechargeFragment newInstance() {
        ObRechargeFragment fragment = new ObRechargeFragment_();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Opens PageMatrixActivity and passes the fragment class name and the content layout as
     * extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PageMatrixActivity.class);
        intent.putExtra("frag_class", ObRechargeFragment_.class.getName());
        intent.putExtra("content_resid", R.layout.activity_frag_matrix);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PayManager and EventBus are registered here and released in onDestroy(); keep the two sides
        // paired.
        PayManager.getInstance(getActivity()).register();
        EventBus.getDefault().register(this);
        setTitle("充值");
    }

    void initViews() {
        // The content stays hidden until the first package response arrives.
        scrollView.setVisibility(View.INVISIBLE);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoins();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Starts a refresh at once, which runs loadCoins through onRefreshBegin.
        refreshLayout.autoRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCoins();
    }

    /**
     * EventBus delivers this on the main thread. It returns early when the fragment is detached;
     * otherwise every record shows its title as a toast, and type 1 reloads the screen through
     * autoRefresh.
     */
    public void onEventMainThread(WalletRecord record) {
        if(getActivity() == null) {
            return;
        }
        DialogHelper.showToast(record.title);
        if(1 == record.type) {
            refreshLayout.autoRefresh(true);
        }
    }

    public void loadCoins() {
        UserPreferences userPreferences = new UserPreferences(getActivity());
        // The account text is rewritten from preferences on every load.
        accountText.setText("账号： " + userPreferences.nick().get());
        loadBalance();

        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/order/oCoinInfo");
        request.enableDialog(getActivity(), false);
        request.setShouldCache(false);
        request.execute(new BaseJsonListener<OCion>() {
            @Override
            public void onResult(int code, OCion result) {
                // An empty coin list keeps the current rows; a non-empty one replaces coinItems in
                // full and rebuilds them.
                if(!ListUtils.isEmpty(result.coins)) {
                    if(coinItems.size() > 0) {
                        coinItems.clear();
                    }
                    coinItems.addAll(result.coins);
                    renderCoinItems();
                }

                // The content is shown after any reply, even one with no packages.
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull indicator once the request finishes; the null check covers a
                // layout that was never bound.
                if(refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private void loadBalance() {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/userOcoin");
        request.setShouldCache(false);
        request.execute(new BaseJsonListener<BalanceV3>() {
            @Override
            public void onResult(int code, BalanceV3 result) {
                // Only code 0 updates the text. Html.fromHtml renders the font tag, so num 120
                // appears colored between the two labels.
                if(code == 0 ) {
                    balanceText.setText(Html.fromHtml(String.format("余额： <font color='#ea5151'>%s</font> 偶币", String.valueOf(result.num))));
                }
            }
        });
    }

    void renderCoinItems() {
        // Old rows are removed so that a reload does not append a second copy of each package.
        if(coinListLayout.getChildCount() > 0) {
            coinListLayout.removeAllViews();
        }

        // item is final, so each row's listener orders its own package code.
        for(final OCoinItem item : coinItems) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_wallet_ob_recharge_money, null, false);
            TextView nameView = (TextView) itemView.findViewById(R.id.item_name);
            TextView btn = (TextView) itemView.findViewById(R.id.recharge_btn);
            TextView sendView = (TextView) itemView.findViewById(R.id.send);
            LinearLayout rechargeLayout = (LinearLayout) itemView.findViewById(R.id.recharge);

            TextViewHelper.setTextIfNotEmpty(nameView, item.name);

            if(item.giveCoinCount > 0) {
                sendView.setVisibility(View.VISIBLE);
                // Example: giveCoinCount 250 gives 250 / 100 = 2, shown as "2偶币"; integer division
                // drops the remainder.
                TextViewHelper.setTextIfNotEmpty(sendView, String.valueOf(item.giveCoinCount / 100) + "偶币");
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rmb, 0, 0, 0);
            // Uses the same integer division, so a price of 1050 shows as "10".
            btn.setText("" + String.valueOf(item.price / 100));
            rechargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createOrder(item.code);
                }
            });

            coinListLayout.addView(itemView);
        }
    }

    private void createOrder(String coin) {
        // An empty or null code sends no order.
        if(TextUtils.isEmpty(coin)) {
            return;
        }

        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/order/create4OCoin");
        request.addParam("code", coin);
        request.execute(new BaseJsonListener<OrderInfo>() {
            @Override
            public void onResult(int code, OrderInfo result) {
                OrderRequest req = new OrderRequest();
                req.id = NumberParser.parseLong(result.orderId);
                // The request is stored in PayManager before the event is posted, and both carry
                // the same OrderRequest object.
                PayManager.getInstance(ObRechargeFragment.this.getActivity()).setRequest(req);
                OrderRequestEvent requestEvent = new OrderRequestEvent();
                requestEvent.request = req;
                EventBus.getDefault().post(requestEvent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate(Bundle).
        PayManager.getInstance(getActivity()).unregister();
        EventBus.getDefault().unregister(this);
    }
}
