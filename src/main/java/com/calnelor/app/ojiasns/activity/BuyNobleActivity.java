/*
 * Shows the nobility ranks offered for an author or a bar, lets the user pick a rank and a price
 * option, and starts payment for it. loadNobles fetches a NobleModel and fills the shared
 * nobilities list for the rank grid. It also fills the shared privileges list, with the first
 * rank's privileges, for the privilege grid; both adapters read these lists directly. Tapping a
 * rank image opens a popup with three price options, and each option calls createOrder with a
 * product code. A created order is handed to PayManager and posted on the EventBus, and the
 * resulting WalletRecord comes back through onEventMainThread, which checks the order state and
 * may close the screen.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.NobleApi;
import com.calnelor.app.ojiasns.account.OrderStateChecker;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.model2.Nobility;
import com.calnelor.app.ojiasns.model2.NobleModel;
import com.calnelor.app.ojiasns.model2.NobleOrder;
import com.calnelor.app.ojiasns.model2.PrivilegeItem;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.model.OrderRequest;
import com.calnelor.app.ojiasns.wallet.model.OrderRequestEvent;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The view fields and the two id fields are assigned by the BuyNobleActivity_ subclass, which is
 * also the class both start methods launch.
 */
public class BuyNobleActivity extends  BaseToolBarActivity {

    GridView jueGrid;  //爵位
    GridView specGrid; //特权

    Button emptyButton;

    LinearLayout contentWrapper;

    private NobleModel nobleModel;

    private BuyNobleActivity.NobilityAdapter nobilityAdapter;
    private BuyNobleActivity.PrivilegeAdapter privilegeAdapter;

    private int monthCount = 1;
    private  String openLabel = "首月开通";
    private String durationLabel = "1个月";

    private HashSet<Long> selectedIds = new HashSet<Long>();
    private ArrayList<PrivilegeItem> privileges = new ArrayList<PrivilegeItem>();
    private ArrayList<Nobility> nobilities = new ArrayList<Nobility>();
    /**
     * Holds the most recently shown price popup so createOrder can dismiss it; each showPopup call
     * replaces it with a new window.
     */
    private PopupWindow popupWindow;
    /**
     * Screen width in pixels, read in onCreate before any grid item is built; both adapters size
     * their images from it and the popup takes its full width.
     */
    private int screenWidth;

    /**
     * Zero when the starter did not pass it.
     */
    long barId;

    /**
     * Zero when the starter did not pass it; loadNobles later replaces it with the author id
     * returned with the rank data.
     */
    long authorId;

    /**
     * Puts only authorId in the extras, so barId reads as 0 in initData.
     */
    public static void startByAuthor(Activity activity, long authorId) {
        Intent intent = new Intent(activity, BuyNobleActivity_.class);
        intent.putExtra("authorId", authorId);
        activity.startActivity(intent);
    }

    /**
     * Puts only barId in the extras, so authorId reads as 0 in initData until the rank data
     * supplies one.
     */
    public static void startByBar(Activity activity, long barId) {
        Intent intent = new Intent(activity, BuyNobleActivity_.class);
        intent.putExtra("barId", barId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; createOrder hands its OrderRequest to
        // this same singleton.
        PayManager.getInstance(getActivity()).register();
        // payment results (WalletRecord) arrive on the EventBus
        EventBus.getDefault().register(this);

        DisplayMetrics dm = new DisplayMetrics();
        BuyNobleActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in reverse order of onCreate, so payment events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        PayManager.getInstance(getActivity()).unregister();
    }

    // Called once the views have been bound.
    void initData() {

        addMenuIcon(R.drawable.icon_wenhao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon does nothing until a rank model with a non-empty introUrl has
                // loaded.
                if (nobleModel != null && !TextUtils.isEmpty(nobleModel.introUrl)) {
                    WebActivity.startWithTitle(BuyNobleActivity.this, nobleModel.introUrl, "爵位说明", false);
                }
            }
        });

        // Read here, after the views are bound, so the values from the intent are the ones
        // loadNobles sends.
        authorId = getIntent().getLongExtra("authorId", 0L);
        barId = getIntent().getLongExtra("barId", 0L);

        nobilityAdapter = new BuyNobleActivity.NobilityAdapter();
        privilegeAdapter = new BuyNobleActivity.PrivilegeAdapter();

        jueGrid.setAdapter(nobilityAdapter);
        specGrid.setAdapter(privilegeAdapter);

        loadNobles();
    }

    void reload() {
       loadNobles();
    }


    public void loadNobles() {
        // Both ids go to the server; depending on the start method, one of them is 0.
        NobleApi.getNobleRankInfo(this, authorId, barId, new BaseJsonListener<NobleModel>() {
            @Override
            public void onResult(int errno, NobleModel nobleRank) {
                // An empty rank list hides the content and shows the empty button, whose click,
                // bound in the subclass, calls reload.
                if(ListUtils.isEmpty(nobleRank.nobilities)) {
                    emptyButton.setVisibility(View.VISIBLE);
                    contentWrapper.setVisibility(View.GONE);
                } else {
                    contentWrapper.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.GONE);
                    nobleModel = nobleRank;
                    // Keeps the server's author id so createOrder has one even when the screen was
                    // opened by bar id.
                    authorId = nobleRank.authorId;
                    nobilities = ListUtils.ensureList(nobilities);
                    // Appends to the list the rank adapter reads, then notifies the grid to
                    // redraw.
                    nobilities.addAll(nobleRank.nobilities);
                    nobilityAdapter.notifyDataSetChanged();
                    // Only the first rank's privileges feed the privilege grid; get(0) is reached
                    // only when the response list was non-empty.
                    if(!ListUtils.isEmpty(nobilities.get(0).privilege)) {
                        privileges.addAll(nobilities.get(0).privilege);
                        privilegeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * EventBus calls this on the main thread, matched by the method name and the WalletRecord
     * parameter; the record's description is used as the order id to check.
     */
    public void onEventMainThread(WalletRecord result) {
        Logger.log("orderId: " + result.description);
        if (!TextUtils.isEmpty(result.description)) {
            new OrderStateChecker(this, result.description) {
                @Override
                protected void onOrderConfirmed(Integer state) {
                    Logger.log("state: " + state);
                    // Only state 4 closes the screen; any other state is only logged.
                    if (state == 4) {
                        BuyNobleActivity.this.finish();
                    }
                }
            }.execute();
        }
    }

    /**
     * Grid adapter over the privileges list; the item id is simply the position.
     */
    private class PrivilegeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return privileges == null ? 0 : privileges.size();
        }

        @Override
        public Object getItem(int position) {
            return privileges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuyNobleActivity.ViewHolder viewHolder = null;

            // Inflates the layout and sizes the image only for new views; recycled views reuse the
            // holder stored as their tag.
            if (convertView == null) {
                viewHolder = new BuyNobleActivity.ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.noble_item, null);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);

                // Square image side of (screenWidth-250)/4 px; on a 1080 px wide screen that is
                // 830/4 = 207 px after integer division.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((screenWidth-250)/4 , (screenWidth-250)/4);
                viewHolder.imageView.setLayoutParams(p);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BuyNobleActivity.ViewHolder) convertView.getTag();
            }

            // An empty imgUrl leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(privileges.get(position).imgUrl)) {
                viewHolder.imageView.setImageURI(Uri.parse(privileges.get(position).imgUrl));
            }

            TextViewHelper.setTextIfNotEmpty(viewHolder.nameView, privileges.get(position).desc);

            return convertView;
        }
    }

    /**
     * Grid adapter over the nobilities list; a row's position also picks the price images in
     * showPopup.
     */
    private class NobilityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nobilities == null ? 0 : nobilities.size();
        }

        @Override
        public Object getItem(int position) {
            return nobilities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BuyNobleActivity.ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new BuyNobleActivity.ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.noble_item, null);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);

                // Square image side of (screenWidth-220)/3 px; on a 1080 px wide screen that is
                // 860/3 = 286 px.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((screenWidth-220)/3 , (screenWidth-220)/3);
                viewHolder.imageView.setLayoutParams(p);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BuyNobleActivity.ViewHolder) convertView.getTag();
            }

            if(!TextUtils.isEmpty(nobilities.get(position).img)) {
                viewHolder.imageView.setImageURI(Uri.parse(nobilities.get(position).img));
            }

            TextViewHelper.setTextIfNotEmpty(viewHolder.nameView, nobilities.get(position).name);
            // The price popup is bound only once the model has loaded and its hasNobilityId is
            // empty.
            if(nobleModel != null && TextUtils.isEmpty(nobleModel.hasNobilityId)) {
                bindPopupClick(viewHolder.nameView, viewHolder.imageView, nobilities.get(position), position);
            }
            return convertView;
        }
    }

    /**
     * Shared by both adapters, since both inflate the same noble_item layout.
     */
    private class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
    }

    /**
     * Only the image gets the click listener; the name view is passed on as the popup's anchor.
     */
    private void bindPopupClick(final TextView nameView, final ImageView imageView,final Nobility nobility, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(nameView, nobility, position);
            }
        });
    }

    private void showPopup(final TextView nameView, final Nobility nobility, final int position) {
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popup_window_noble, null);
        // The popup spans the full screen width and wraps its content's height.
        popupWindow = new PopupWindow(popView,
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout wrapper = (LinearLayout) popView.findViewById(R.id.wrapper);

        LinearLayout oneWrapper = (LinearLayout) popView.findViewById(R.id.oneWrapper);
        LinearLayout twoWrapper = (LinearLayout) popView.findViewById(R.id.twoWrapper);
        LinearLayout threeWrapper = (LinearLayout) popView.findViewById(R.id.threeWrapper);

        ImageView oneImage = (ImageView) popView.findViewById(R.id.oneImage);
        ImageView twoImage = (ImageView) popView.findViewById(R.id.twoImage);
        ImageView threeImage = (ImageView) popView.findViewById(R.id.threeImage);


        // Positions 0 to 5 each get their own set of three price images, and the backgrounds run
        // left, middle, right for 0 to 2 and again for 3 to 5. A higher position keeps the
        // layout's defaults.
        if(position == 0) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_left);
            oneImage.setImageResource(R.drawable.price_nan_one);
            twoImage.setImageResource(R.drawable.price_nan_three);
            threeImage.setImageResource(R.drawable.price_nan_six);
        } else if(position == 1) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_middle);
            oneImage.setImageResource(R.drawable.price_zi_one);
            twoImage.setImageResource(R.drawable.price_zi_three);
            threeImage.setImageResource(R.drawable.price_zi_six);
        } else if(position == 2) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_right);
            oneImage.setImageResource(R.drawable.price_bo_one);
            twoImage.setImageResource(R.drawable.price_bo_three);
            threeImage.setImageResource(R.drawable.price_bo_six);
        } else if(position == 3) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_left);
            oneImage.setImageResource(R.drawable.price_hou_one);
            twoImage.setImageResource(R.drawable.price_hou_three);
            threeImage.setImageResource(R.drawable.price_hou_six);
        } else if(position == 4) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_middle);
            oneImage.setImageResource(R.drawable.price_gong_one);
            twoImage.setImageResource(R.drawable.price_gong_three);
            threeImage.setImageResource(R.drawable.price_gong_six);
        } else if(position == 5) {
            wrapper.setBackgroundResource(R.drawable.noble_bg_right);
            oneImage.setImageResource(R.drawable.price_king_one);
            twoImage.setImageResource(R.drawable.price_king_three);
            threeImage.setImageResource(R.drawable.price_king_six);
        }

        // The three options map to products 0, 1 and 2 in order, so nobility.products needs at
        // least three entries when an option is tapped.
        oneWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(nobility.products.get(0).code);
            }
        });

        twoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(nobility.products.get(1).code);
            }
        });

        threeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(nobility.products.get(2).code);
            }
        });

        // Being focusable and outside-touchable with a transparent background drawable lets a
        // touch outside the popup, or the back key, dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Opens below the tapped rank's name, 10 px lower.
        popupWindow.showAsDropDown(nameView, 0 ,10);

    }


    private void createOrder(String code) {
        // Closes the price popup first; choosing another option needs a new tap on the rank image.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // authorId is sent as a string, and errno 0 marks success.
        NobleApi.createNobleOrder(this, String.valueOf(authorId), code, new BaseJsonListener<NobleOrder>() {
            @Override
            public void onResult(int errno, NobleOrder nobleOrder) {

                if (errno == 0) {
                    // The order id goes both to PayManager and, wrapped in an OrderRequestEvent,
                    // to EventBus subscribers; the payment result later arrives in
                    // onEventMainThread.
                    OrderRequest request = new OrderRequest();
                    request.id = nobleOrder.orderId;
                    PayManager.getInstance(BuyNobleActivity.this.getActivity()).setRequest(request);
                    OrderRequestEvent event = new OrderRequestEvent();
                    event.request = request;
                    EventBus.getDefault().post(event);
                } else {
                    // On any non-zero errno, only a toast is shown and no request is posted.
                    DialogHelper.showToast("订单创建失败，请重试");
                }
            }
        });
    }
}
