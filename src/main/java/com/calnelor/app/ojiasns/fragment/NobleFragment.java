/*
 * Shows a noble membership offer as a vertical list: a header row with the one-, three- and
 * six-month prices, the first-month and renewal terms, the noble name and the bar name, followed
 * by one row per privilege. The caller fills the public noble and barName fields; initRecyclerView
 * attaches PrivilegeAdapter, which reads noble each time it counts or binds rows, so noble must be
 * non-null before the list is laid out. View type 0 is the header at position 0 and type 1 is each
 * privilege row.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.model2.Noble;
import com.calnelor.app.ojiasns.model2.NobleRight;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;

public class NobleFragment extends BaseFragment {

    public Noble noble;
    public String barName;

    RecyclerView recyclerView;

    Button submitBtn;

    /**
     * Needs recyclerView bound first; rows are separated by a spacing decoration of 20dp converted
     * to pixels.
     */
    void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PrivilegeAdapter());
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dpToPx(20f)));
    }

    /**
     * Puts the label on the first line and the price on a second line at 12sp. The price is
     * divided by 100 with integer division, so 2599 shows as ￥25.
     */
    private void setPriceText(RadioButton radioButton, String label, int price) {
        radioButton.setText(label+"\n");
        String priceStr = "￥"+price/100;
        SpannableString spannableString = new SpannableString(priceStr);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0,
                priceStr.length(), 0);
        radioButton.append(spannableString);
    }

    void onSubmit() {

    }

    /**
     * Row for one privilege: its icon, title and detail text.
     */
    class PrivilegeItemHolder extends PrivilegeBaseHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView detailTv;
        public PrivilegeItemHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            detailTv = (TextView) itemView.findViewById(R.id.detail_tv);
        }
    }

    /**
     * Widgets of the header row, including the month RadioGroup and its three options.
     */
    class PrivilegeHeaderHolder extends PrivilegeBaseHolder {
        RadioGroup monthGroup;
        RadioButton oneMonth;
        RadioButton threeMonth;
        RadioButton sixMonth;
        TextView firstTv;
        TextView continueTv;
        TextView nobleRightTv;
        TextView barNameTv;
        public PrivilegeHeaderHolder(View itemView) {
            super(itemView);
            monthGroup = (RadioGroup) itemView.findViewById(R.id.month_group);
            oneMonth = (RadioButton) itemView.findViewById(R.id.one_month);
            threeMonth = (RadioButton) itemView.findViewById(R.id.three_month);
            sixMonth = (RadioButton) itemView.findViewById(R.id.six_month);
            firstTv = (TextView) itemView.findViewById(R.id.first_tv);
            continueTv = (TextView) itemView.findViewById(R.id.continue_tv);
            nobleRightTv = (TextView) itemView.findViewById(R.id.noble_right_tv);
            barNameTv = (TextView) itemView.findViewById(R.id.bar_name_tv);
        }
    }

    class PrivilegeBaseHolder extends RecyclerView.ViewHolder {
        public PrivilegeBaseHolder(View itemView) {
            super(itemView);
        }
    }

    class PrivilegeAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
            bindHolder((PrivilegeBaseHolder) vHolder, i);
        }

        /**
         * The view type picks the layout: 1 inflates a privilege row, any other value the header.
         */
        public PrivilegeBaseHolder createHolder(ViewGroup parent, int type) {
            PrivilegeBaseHolder holder;
            if (type == 1) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_noble_right, null);
                holder = new PrivilegeItemHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_noble_right_header, null);
                holder = new PrivilegeHeaderHolder(view);
            }
            return holder;
        }

        public void bindHolder(PrivilegeBaseHolder holder, int pos) {
            if (getItemViewType(pos) == 1) {
                PrivilegeItemHolder itemHolder = (PrivilegeItemHolder) holder;

                // Position 0 is the header, so privilege rows are offset by one: position 3 shows
                // privilegedItems.get(2).
                NobleRight item = noble.privilegedItems.get(pos-1);
                ImageLoader.getInstance().displayImage(item.icon, itemHolder.iconIv);
                itemHolder.titleTv.setText(item.title);
                itemHolder.detailTv.setText(item.content);
            } else {
                PrivilegeHeaderHolder headerHolder = (PrivilegeHeaderHolder) holder;
                setPriceText(headerHolder.oneMonth, "一个月", noble.firstOpenPrice);
                // Multi-month prices are the first-month price plus renewals: with firstOpenPrice
                // 3000 and againPrice 2000, three months is 3000 + 2×2000 = 7000 and six months
                // 3000 + 5×2000 = 13000, before setPriceText divides by 100.
                setPriceText(headerHolder.threeMonth, "三个月", noble.firstOpenPrice + noble.againPrice*2);
                setPriceText(headerHolder.sixMonth, "六个月", noble.firstOpenPrice + noble.againPrice*5);
                headerHolder.firstTv.setText(String.format("首月开通￥%s（赠送%s偶家币）",
                        noble.firstOpenPrice, noble.firstOpenGiftOPoint));
                headerHolder.continueTv.setText(String.format("开通后续费%s元/月并（赠送%s偶家币）",
                        noble.againPrice, noble.againGiftOPoint));
                headerHolder.nobleRightTv.setText(noble.name+"特权");
                headerHolder.barNameTv.setText("所属："+barName+"吧");
                // A listener is set on every bind of the header, replacing any earlier one on this
                // group.
                headerHolder.monthGroup
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.one_month:

                                        break;
                                    case R.id.three_month:

                                        break;
                                    case R.id.six_month:

                                        break;
                                }
                            }
                        });
            }
        }

        @Override
        public int getItemCount() {
            // One header plus one row per privilege, so three privileges give four rows.
            return noble.privilegedItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }


}
