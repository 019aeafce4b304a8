/*
 * Lets the user pick a gift from a grid and send it to a post's author, paid for from a coin
 * balance, alongside a free flower that is sent with a fly-up animation. The static open methods
 * fetch the gift list first and only then start the screen, passing the list and target ids as
 * extras; showGiftData later fills the grid, balance and author name from that list. The chosen
 * grid item is tracked only through view enabled state: the selected item is the one disabled, and
 * getSelectedGiftId reads it back. Sending moves from the gift panel to the count panel of preset
 * amounts or to the custom keypad panel, then through sendGift to giveGift, which closes the
 * screen whatever the outcome. The balance is reloaded on setup, on return from other screens and
 * after a matching recharge record arrives through EventBus.
 */
package com.calnelor.app.ojiasns.bar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.OrderStateChecker;
import com.calnelor.app.ojiasns.activity.BuyNobleActivity_;
import com.calnelor.app.ojiasns.bar.model.Gift;
import com.calnelor.app.ojiasns.bar.model.UserGiftListResponse;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.widget.BadgeView2;
import com.calnelor.app.ojiasns.common.widget.GiftPayDialog;
import com.calnelor.app.ojiasns.common.widget.WebViewDialog;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.wallet.ObRechargeActivity_;
import com.calnelor.app.ojiasns.wallet.PayHelper;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.fragment.model.BalanceV3;
import com.calnelor.app.ojiasns.wallet.model.OrderInfo;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.calnelor.push.PushUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.StatusBarUtil;
import com.brilavia.android.base.utils.NumberParser;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;

public class GiftGiveActivity extends BaseActivity
{
    /**
     * Only dismissed and cleared in onDestroy, so a showing dialog does not outlive the activity.
     */
    private GiftPayDialog loadingDialog;
    /**
     * Shut down and cleared by shutdownExecutor during onDestroy.
     */
    private ScheduledExecutorService refreshExecutor;
    /**
     * Amount passed to giveGift; set by a preset button or parsed from the keypad input, where 0
     * marks an unusable custom amount.
     */
    private int giftCount = 0;
    /**
     * Resolved in onSendClick from selectedGiftId by matching it against the loaded gift list.
     */
    private Gift selectedGift = null;
    /**
     * Count dropdown built by showCountPopup; set to null after a choice so the next tap builds a
     * new one.
     */
    private PopupWindow numberPopup;
    /**
     * Digits typed on the on-screen keypad, mirrored into countInput after every change and
     * rebuilt from the field on delete.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    /**
     * Single selection on the grid: every item's text colour is reset and every item re-enabled,
     * then the tapped item is disabled and its text highlighted. The disabled state is the
     * selection marker read by getSelectedGiftId, so re-enabling all items first keeps at most one
     * item disabled.
     */
    private View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (giftGrid != null) {
                for (int i = 0; i < giftGrid.getChildCount(); i++) {
                    View view = giftGrid.getChildAt(i);
                    // Only ViewGroup items have their text colours reset, but the enable step
                    // below applies to every child of the grid.
                    if (view instanceof ViewGroup) {
                        for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                            View child = ((ViewGroup) view).getChildAt(j);
                            if (child instanceof TextView) {
                                ((TextView) child).setTextColor(getResources().getColor(R.color.color_text_six));
                            }
                        }
                    }
                    view.setEnabled(true);
                }
                v.setEnabled(false);
                if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                        View child = ((ViewGroup) v).getChildAt(i);
                        if (child instanceof TextView) {
                            ((TextView) child).setTextColor(getResources().getColor(R.color.color_text_new));
                        }
                    }
                }
            }
        }
    };
    /**
     * Each popup row carries its count as a tag; a row without a tag is ignored and the popup
     * stays open.
     */
    private View.OnClickListener countClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null) {
                countView.setText(String.valueOf(v.getTag()));
                if (numberPopup != null && numberPopup.isShowing()) {
                    numberPopup.dismiss();
                }
                // Cleared even when the popup had already closed, so the next onCountClick always
                // builds a fresh one.
                numberPopup = null;
            }
        }
    };
    /**
     * Shows the keypad digits; touches on it are consumed in setupView so the system keyboard does
     * not take over input.
     */
    EditText countInput;
    GridLayout giftGrid;
    TextView balanceView;
    TextView countView;
    ImageView headerImage;
    TextView authorNameView;
    RelativeLayout animationLayer;
    TextView titleView;
    View emptyView;
    LinearLayout giftListPanel;
    LinearLayout countPanel;
    LinearLayout customCountPanel;
    View overlayView;
    /**
     * Read alongside the extras of the same name; only openWithBar puts barId and giftPostId, and
     * both are sent with the gift and flower requests.
     */
    long barId;
    long mainPostId;
    long giftPostId;
    long authorId;
    String authorName;
    /**
     * Gift list and balance from /gift/getall; its oCoin is kept in step by loadBalance.
     */
    UserGiftListResponse giftListResponse;
    /**
     * Id of the disabled grid item, 0 when none is chosen; showGifts also uses it to keep the
     * selection when the grid is rebuilt.
     */
    int selectedGiftId;

    /**
     * Loads the full gift list without bar or post parameters, then starts GiftGiveActivity_ with
     * author and main post extras plus the response. The loading dialog is skipped when
     * PushUtil.isSilent reports the activity as silent.
     */
    public static void open(final Activity activity, final long mainPostId, final long authorId, final String authorName) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/getall");
        if (!PushUtil.isSilent(activity)) {
            request.enableDialogWithTheme(activity, R.string.dialog_loading);
        }
        request.execute(new BaseJsonListener<UserGiftListResponse>() {
            @Override
            public void onResult(int statusCode, UserGiftListResponse userGiftListResponse) {
                // The callback runs after the network round trip, so the caller may have finished
                // by then; no screen is started in that case.
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, GiftGiveActivity_.class);
                    intent.putExtra("authorId", authorId);
                    intent.putExtra("authorName", authorName);
                    intent.putExtra("mainPostId", mainPostId);
                    intent.putExtra("giftListResponse", userGiftListResponse);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            }
        });
    }

    /**
     * Same flow as open, but barId and postId go with the list request and are passed on as
     * extras, so later gift and flower requests carry them.
     */
    public static void openWithBar(final Activity activity, final long mainPostId, final long authorId, final String authorName, final long barId, final long giftPostId) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/getall");
        request.addParam("barId", barId);
        request.addParam("postId", giftPostId);
        if (!PushUtil.isSilent(activity)) {
            request.enableDialogWithTheme(activity, R.string.dialog_loading);
        }
        request.execute(new BaseJsonListener<UserGiftListResponse>() {
            @Override
            public void onResult(int statusCode, UserGiftListResponse userGiftListResponse) {
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, GiftGiveActivity_.class);
                    intent.putExtra("authorId", authorId);
                    intent.putExtra("authorName", authorName);
                    intent.putExtra("mainPostId", mainPostId);
                    intent.putExtra("barId", barId);
                    intent.putExtra("giftPostId", giftPostId);
                    intent.putExtra("giftListResponse", userGiftListResponse);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            }
        });
    }

    /**
     * Id of the last purchase order from createBuyOrder, matched against the amount of incoming
     * wallet records.
     */
    long orderId;

    /**
     * Called by EventBus on the main thread for each posted WalletRecord. When its nonzero amount
     * equals orderId, OrderStateChecker confirms the order, and a result of 4 reloads the balance
     * and reruns onSendClick(null) to continue toward the count panel. Any other record, including
     * one with amount 0 while orderId is still 0, only shows its title as a toast.
     */
    public void onEventMainThread(WalletRecord rechargeRecord) {
        if (rechargeRecord.amount != 0 && rechargeRecord.amount == orderId) {
            new OrderStateChecker(this, String.valueOf(rechargeRecord.amount)) {
                @Override
                protected void onOrderConfirmed(Integer resultDialog) {
                    if (resultDialog == 4) {
                        loadBalance();
                        onSendClick(null);
                    }
                }
            }.execute();
        } else {
            DialogHelper.showToast(rechargeRecord.title);
        }
    }

    /**
     * Digits come only from the keypad: touching the count field hides the soft keyboard, and the
     * balance is then loaded for the first time.
     */
    void setupView() {
        countInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                // Returning true consumes the touch, so the field never takes focus or shows a
                // cursor from it.
                return true;
            }
        });
        loadBalance();
    }

    /**
     * Both request codes used here, 1 for the noble screen and 2 for recharge, lead back to this
     * method, and the balance reloads regardless of result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        loadBalance();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        loadBalance();
    }

    /**
     * Every close path, including the finish calls in giveGift, goes through here and plays the
     * close transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册支付监听
        PayManager.getInstance(getActivity()).register();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 取消监听
        PayManager.getInstance(getActivity()).unregister();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        shutdownExecutor();
    }

    /**
     * Does nothing when no list was passed; otherwise builds the grid and shows the balance cached
     * in the response.
     */
    void showGiftData() {
        if (giftListResponse != null) {
            showGifts(giftListResponse.gifts);
            setBalanceText(String.valueOf(giftListResponse.oCoin));
            authorNameView.setText(authorName);
        }
    }

    /**
     * Caching is off so each call asks the server for the current balance; the value is also
     * written back into giftListResponse so the cached copy matches the display.
     */
    void loadBalance() {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/userOcoin");
        request.setShouldCache(false);

        request.execute(new BaseJsonListener<BalanceV3>() {
            @Override
            public void onResult(int statusCode, BalanceV3 balanceV3) {
                if (giftListResponse != null) {
                    giftListResponse.oCoin = balanceV3.num;
                }
                setBalanceText(String.valueOf(balanceV3.num));
            }
        });
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    void onNoopClick(View v) {
    }

    /**
     * Request code 1 brings the result to onActivityResult, which refreshes the balance.
     */
    void onBuyNobleClick(View v) {
        Intent intent = new Intent(this, BuyNobleActivity_.class);
        intent.putExtra("authorId", authorId);
        startActivityForResult(intent, 1);
    }

    void onRechargeClick(View view) {
        Intent intent = new Intent(this, ObRechargeActivity_.class);
        startActivityForResult(intent, 2);
    }

    void onCountClick(View v) {
        showCountPopup(v);
    }

    /**
     * Reads the selection from the grid's disabled item; 0 means nothing chosen, and the flower
     * cell never counts because it never gets the selection listener. When the id matches a loaded
     * gift, the gift panel is swapped for the count panel.
     */
    void onSendClick(View v) {
        if (giftListResponse == null || giftListResponse.gifts == null) {
            return;
        }
        selectedGiftId = getSelectedGiftId();
        if (selectedGiftId == 0) {
            DialogHelper.showToast("请选择要送的礼物");
            return;
        }

        // Linear scan; the first gift with a matching id wins.
        for (Gift gift : giftListResponse.gifts) {
            if (gift.id == selectedGiftId) {
                selectedGift = gift;
                break;
            }
        }

        if (selectedGift == null) {
            DialogHelper.showToast("请选择要送的礼物");
            return;
        }

        giftListPanel.setVisibility(View.GONE);
        countPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Each preset button sets a fixed count and sends at once, with no confirmation step.
     */
    void onCount1Click(View v) {
        giftCount = 1;
        sendGift();
    }

    void onCount10Click(View v) {
        giftCount = 10;
        sendGift();
    }

    void onCount66Click(View v) {
        giftCount = 66;
        sendGift();
    }

    void onCount88Click(View v) {
        giftCount = 88;
        sendGift();
    }

    void onCount99Click(View v) {
        giftCount = 99;
        sendGift();
    }

    void onCount188Click(View v) {
        giftCount = 188;
        sendGift();
    }

    void onCount365Click(View v) {
        giftCount = 365;
        sendGift();
    }

    void onCount520Click(View v) {
        giftCount = 520;
        sendGift();
    }

    void onCount1314Click(View v) {
        giftCount = 1314;
        sendGift();
    }

    void onCount3344Click(View v) {
        giftCount = 3344;
        sendGift();
    }

    void onCount9999Click(View v) {
        giftCount = 9999;
        sendGift();
    }

    /**
     * Swaps the preset panel for the keypad panel used with onCustomSendClick.
     */
    void onCustomCountClick(View v) {
        countPanel.setVisibility(View.GONE);
        customCountPanel.setVisibility(View.VISIBLE);
    }

    void onCloseClick(View v) {
        getActivity().finish();
    }

    void onHideKeyboardClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
    }

    /**
     * Parses the typed count; non-numeric text or a value beyond int range, such as "99999999999",
     * throws NumberFormatException and becomes 0, which shows a toast instead of sending. A plain
     * "0" cannot be typed because onDigit0Click refuses a leading zero.
     */
    void onCustomSendClick(View v) {
        String input = countInput.getText().toString();
        if (input != null && input.length() != 0) {
            try {
                giftCount = Integer.parseInt(input);
            } catch (NumberFormatException e) {
                giftCount = 0;
            }
            if (giftCount == 0) {
                DialogHelper.showToast("请选择要送的礼物数量");
            } else {
                sendGift();
            }
        } else {
            DialogHelper.showToast("请选择要送的礼物数量");
        }
    }

    void onCancelClick(View v) {
        getActivity().finish();
    }

    /**
     * Drops the last digit and rebuilds inputBuffer from the field so both stay equal; for example
     * "120" becomes "12", and a single digit clears both.
     */
    void onDeleteDigitClick(View v) {
        String inputString = countInput.getText().toString();
        if (inputString.length() != 0) {
            if (inputString.length() == 1) {
                countInput.setText("");
                inputBuffer = new StringBuffer();
            } else {
                inputString = inputString.substring(0, inputString.length() - 1);
                inputBuffer = new StringBuffer();
                inputBuffer.append(inputString);
                countInput.setText(inputString);
            }
        }
    }

    /**
     * Each digit key appends to inputBuffer and copies the whole buffer into the field.
     */
    void onDigit1Click(View v) {
        inputBuffer.append("1");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit2Click(View v) {
        inputBuffer.append("2");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit3Click(View v) {
        inputBuffer.append("3");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit4Click(View v) {
        inputBuffer.append("4");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit5Click(View v) {
        inputBuffer.append("5");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit6Click(View v) {
        inputBuffer.append("6");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit7Click(View v) {
        inputBuffer.append("7");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit8Click(View v) {
        inputBuffer.append("8");
        countInput.setText(inputBuffer.toString());
    }

    void onDigit9Click(View v) {
        inputBuffer.append("9");
        countInput.setText(inputBuffer.toString());
    }

    /**
     * A zero is refused when the buffer is empty or exactly "0", so no leading zero appears: ""
     * stays "", while "5" becomes "50".
     */
    void onDigit0Click(View v) {
        if (inputBuffer.length() != 0 && !inputBuffer.toString().equals("0")) {
            inputBuffer.append("0");
            countInput.setText(inputBuffer.toString());
        }
    }

    /**
     * Sends selectedGift with giftCount; the listener built here stores the current day of the
     * month under GIVE_VALIDATE_DATE when its status is 0.
     */
    private void sendGift() {
        giveGift(selectedGift, giftCount, new BaseJsonListener<BaseModel>() {
            @Override
            public void onResult(int statusCode, BaseModel baseModel) {
                if (statusCode == 0) {
                    AppStore.putValue("GIVE_VALIDATE_DATE", String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
                }
            }
        });
    }


    /**
     * Posts the gift with the pay-themed loading dialog; giftId is left out when gift is null.
     * Both outcomes show a toast and then finish, so the screen closes after any send attempt.
     */
    public void giveGift(Gift gift, int count, BaseJsonListener listener) {

        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/giveGift");
        request.enableDialogWithTheme(this, R.string.dialog_pay);

        request.addParam("barId", barId);
        request.addParam("postId", giftPostId);
        request.addParam("authorId", authorId);
        if (gift != null) {
            request.addParam("giftId", gift.id);
        }
        request.addParam("num", count);

        request.execute(new BaseJsonListener<Serializable>() {
            @Override
            public void onResult(int statusCode, Serializable serializable) {
                if (statusCode == 0) {
                    DialogHelper.showToast("赠送礼物成功");
                    finish();
                } else {
                    DialogHelper.showToast("赠送礼物失败");
                    finish();
                }
            }
        });
    }

    /**
     * Creates a purchase order worth the gift's oPoint times number, for example 10 points times
     * 66 gives 660. Nothing is sent for a null gift.
     */
    public void createBuyOrder(Gift gift, int number, final String type) {
        if (gift != null) {
            ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/order/createBuyOPointOrder.do");
            request.setShouldCache(false);
            request.enableDialog(getActivity(), true);
            request.addParam("oPoint", gift.oPoint * number);
            // The sign is built from the query string of the parameters added so far, so it has to
            // follow the oPoint parameter.
            request.addParam("sign", request.buildQueryString());
            request.execute(new BaseJsonListener<OrderInfo>() {
                @Override
                public void onResult(int statusCode, OrderInfo orderInfo) {
                    OrderRequest orderRequest = new OrderRequest();
                    // The server's string order id is parsed to a long and stored in orderId so
                    // onEventMainThread can recognise the matching recharge record.
                    orderRequest.id = NumberParser.parseLong(orderInfo.orderId);
                    orderId = orderRequest.id;
                    orderRequest.chId = type;
                    PayManager.getInstance(getActivity()).setRequest(orderRequest);
                    // The request is handed to PayManager before payment starts, with type as the
                    // channel id.
                    PayHelper.payOrder(getActivity(), orderRequest);
                }
            });
        }
    }

    /**
     * Rebuilds the grid: a local flower entry with id 0 is inserted first, then 5 cells are made,
     * or 10 when there are more than 5 entries, flower included. Entries past the last cell are
     * not shown and cells past the last entry stay blank; for example 7 entries give 10 cells with
     * the last three blank. Each cell is one fifth of the screen width.
     */
    private void showGifts(ArrayList<Gift> gifts) {
        giftListPanel.setAlpha(1.0f);
        giftGrid.removeAllViews();
        // A null list is treated as empty, so the grid still shows the flower.
        if (gifts == null) {
            gifts = new ArrayList<Gift>();
        }
        final Gift flowerGift = new Gift();
        flowerGift.id = 0;
        flowerGift.img = "drawable://" + R.drawable.img_gift_flower;
        flowerGift.name = "鲜花";
        flowerGift.oPoint = 0;
        // Inserted at index 0 so the flower always takes the first cell.
        gifts.add(0, flowerGift);

        final int columnCount = giftGrid.getColumnCount();
        int giftCount = gifts.size();

        LayoutInflater inflater = LayoutInflater.from(this);
        int width = DensityUtil.screenWidth + 0;
        int itemWidth = width / 5;

        int viewCount = 5;
        if (giftCount > 5) {
            viewCount = 10;
        }
        for (int i = 0; i < viewCount; i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_bar_gift, giftGrid, false);

            ImageView giftImage = (ImageView) item.findViewById(R.id.gift_img);
            TextView giftName = (TextView) item.findViewById(R.id.gift_name);
            TextView giftCost = (TextView) item.findViewById(R.id.gift_cost);

            if (i < giftCount) {
                final Gift gift = gifts.get(i);
                ImageLoader.getInstance().displayImage(gift.img, giftImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
                giftName.setText(gift.name);
                // Paid gifts get a cost label, their id as view id for getSelectedGiftId, and the
                // shared selection listener; an item whose id matches selectedGiftId starts
                // disabled to keep the earlier choice.
                if (gift.id > 0) {
                    StringBuffer costString = new StringBuffer();
                    costString.append(String.valueOf(gift.oPoint)).append(" 偶币");
                    giftCost.setText(costString.toString());
                    int id = (int) gift.id;
                    item.setId(id);
                    if (id == selectedGiftId) {
                        item.setEnabled(false);
                    }
                    item.setOnClickListener(giftClickListener);
                } else {
                    int padding = DensityUtil.dip2px(5f);
                    giftImage.getLayoutParams().width = giftImage.getLayoutParams().height + DensityUtil.dip2px(5f) * 2;
                    giftImage.setPadding(padding * 2, padding, padding * 2, padding);

                    final BadgeView2 badgeView = new BadgeView2(this);
                    badgeView.setTargetView(giftImage);
                    if (giftListResponse != null) {
                        badgeView.setBadgeCount(giftListResponse.flowerNum);
                        flowerGift.img = "drawable://" + R.drawable.img_gift_flower;
                        ImageLoader.getInstance().displayImage(gift.img, giftImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
                    }
                    giftCost.setText("免费");
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFlower(flowerGift, v, badgeView);
                        }
                    });
                }
            } else {
                giftImage.setVisibility(View.INVISIBLE);
                giftName.setVisibility(View.INVISIBLE);
                giftCost.setVisibility(View.INVISIBLE);
            }

            // Cells fill row by row: column is i modulo columnCount and row is i divided by
            // columnCount.
            GridLayout.Spec columnSpec = GridLayout.spec(i % columnCount, 1);
            GridLayout.Spec rowSpec = GridLayout.spec(i / columnCount);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.width = itemWidth;
            if (i == 0) {
                params.width += 0;
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            giftGrid.addView(item, params);
        }

    }

    /**
     * With at least one flower left, the badge drops by one, a copy of the flower image flies from
     * the tapped cell toward the horizontal centre while shrinking and fading to 0.3 over one
     * second, and /gift/giveFlower is posted. With none left, an info dialog opens instead.
     */
    void sendFlower(Gift gift, View view, BadgeView2 badgeView) {
        if (badgeView.getBadgeCount() > 0) {
            // 动画开始
            final Context context = view.getContext();
            badgeView.setBadgeCount(badgeView.getBadgeCount() - 1);
            ImageView imageView = (ImageView) view.findViewById(R.id.gift_img);
            int[] location = new int[2];
            // Window coordinates of the tapped image give the start point of the animation.
            imageView.getLocationInWindow(location);

            final ImageView ivFlower = new ImageView(context);
            ImageLoader.getInstance().displayImage(gift.img, ivFlower, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
            animationLayer.addView(ivFlower);

            Rect frame = new Rect();
            ivFlower.getLocalVisibleRect(frame);
            int width = frame.width();
            int screenWidth = DensityUtil.screenWidth;
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getApplicationContext());

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(ivFlower, "translationX"
                    , new float[]{location[0] + DensityUtil.dip2px(10f), (screenWidth - width) / 2});
            // The vertical path starts at the window y minus the status bar height, rises 250dp,
            // then settles 150dp above the start, using the curve set on animatorY.
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(ivFlower, "translationY"
                    , location[1] - statusBarHeight, location[1] - statusBarHeight - DensityUtil.dip2px(250f)
                    , location[1] - statusBarHeight - DensityUtil.dip2px(150f));

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivFlower, "ScaleX", 1f, 0.3f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivFlower, "ScaleY", 1f, 0.3f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(ivFlower, "Alpha", 1f, 0.3f);
            animatorY.setInterpolator(PathInterpolatorCompat.create(0.6f, 0.8f, 0.5f, 0.2f));
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1000);
            set.playTogether(animatorX, animatorY, scaleX, scaleY, alpha);
            set.start();
            // The copy is taken out of animationLayer when the animation ends, so repeated taps do
            // not leave images behind.
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationLayer.removeView(ivFlower);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/gift/giveFlower");
            request.setShouldCache(false);

            request.addParam("barId", barId);
            request.addParam("postId", giftPostId);
            request.addParam("authorId", authorId);

            // No listener is given, so the response is not handled; the badge was already lowered
            // locally.
            request.execute(null);

        } else {
            WebViewDialog mDialog = new WebViewDialog(getActivity(), "http://api.example/activity/agreement/flower.html");
            mDialog.setConfirmButtonRes(R.string.dialog_btn_know, null);
            mDialog.show();
        }
    }


    void shutdownExecutor() {
        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            refreshExecutor.shutdown();
        }
        refreshExecutor = null;
    }

    /**
     * Returns the id of the first disabled grid child, or 0 when none is disabled or the grid is
     * missing.
     */
    private int getSelectedGiftId() {
        int selectedGiftId = 0;
        if (giftGrid != null) {
            for (int i = 0; i < giftGrid.getChildCount(); i++) {
                View view = giftGrid.getChildAt(i);
                if (!view.isEnabled()) {
                    selectedGiftId = view.getId();
                    break;
                }
            }
        }
        return selectedGiftId;
    }

    private void setBalanceText(String balance) {
        balanceView.setText(balance);
    }

    /**
     * Each LinearLayout child of the popup layout is a count row wired to countClickListener. The
     * popup is 135dp by 280dp and shifted left to centre it under the anchor: a 95dp-wide anchor
     * gives an offset of -(135 - 95) / 2 = -20dp.
     */
    private void showCountPopup(View anchor) {
        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_gift_select_num, null);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof LinearLayout) {
                child.setOnClickListener(countClickListener);
            }
        }
        numberPopup = new PopupWindow(view, DensityUtil.dip2px(135f), DensityUtil.dip2px(280f));
        numberPopup.setFocusable(true);
        numberPopup.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside close the
        // popup.
        numberPopup.setBackgroundDrawable(new ColorDrawable(0));
        numberPopup.showAsDropDown(anchor, -((DensityUtil.dip2px(135f) - anchor.getWidth()) / 2), 0);
    }


}
