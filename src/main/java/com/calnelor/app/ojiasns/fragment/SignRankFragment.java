/*
 * Shows the sign-in ranking for one bar and one rank type, loaded in a single request, with a tips
 * line that gives the current user's place. loadData fills rankItems. updateNameWidths then
 * measures each nick against a hidden row that ensureMeasureView keeps in rootLayout, and records
 * in overflowPositions the rows whose nick is too wide. The adapter reads that map to give those
 * rows the style2 layout and all others style1. RankViewHolder fills in the rank badge, the icons
 * and a score formatted according to rankType, and tapping a row opens the user's personal page.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.base.BaseViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.calnelor.app.ojiasns.model2.SignRank;
import com.calnelor.app.ojiasns.model2.SignRankBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.NumberFormatter;
import com.brilavia.android.base.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SignRankFragment extends BaseRefreshFragment{

    /**
     * barId and rankType are read from the arguments by the subclass and sent with every load;
     * rankType also selects how the score is shown.
     */
    protected long barId;
    protected int rankType;
    ArrayList<SignRankBean> rankItems = new ArrayList<SignRankBean>();

    FrameLayout rootLayout;
    TextView rankTipsView;
    public TextView measureView = null;
    /**
     * Keys are the row positions whose nick overflows; only the presence of a key matters, and the
     * values are never read.
     */
    HashMap<Integer, Integer> overflowPositions = new HashMap<Integer, Integer>();

    /**
     * Returns the generated subclass, which binds the views and reads the arguments.
     */
    public static Fragment newInstance() {
        Fragment f = new SignRankFragment_();
        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        measureView = null;
        if (overflowPositions != null) {
            overflowPositions.clear();
        }
        if (rankItems != null) {
            rankItems.clear();
        }
        // Set to null after clearing; getItemCount treats a null list as zero rows.
        rankItems = null;
    }

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, true));
        ensureMeasureView();
    }

    // Inflates a hidden style2 row into the root layout, used only to measure nick widths.
    public void ensureMeasureView() {
        if (measureView == null) {
            // With attachToRoot true, inflate returns rootLayout itself, so the author_text lookup
            // finds the view inside the row that was just attached there.
            View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_app_rank_honor_style2, rootLayout, true);
            measureView = (TextView)parentView.findViewById(R.id.author_text);
            measureView.measure(10000, 10000);
            ((View)measureView.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        // No footer is shown because the ranking always arrives as a single page.
        return false;
    }

    @Override
    protected void loadData(String callback, boolean isRefresh) {
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_rank,
                ApiHost.getBaseUrl() + "/ranking/sign.do");
        request.enableDialog(getActivity(), true);
        request.addParam("barId", barId);
        request.addParam("type", rankType);
        request.execute(new BaseJsonListener<SignRank>() {
            @Override
            public void onResult(int code, SignRank result) {
                if (getActivity() != null) {
                    Log.i("devuser", "code: " + code);
                    // A positive currentUserRanking is shown as the user's place, with the number
                    // in a coloured font; zero or less shows the not-ranked message.
                    if (result.currentUserRanking > 0) {
                        rankTipsView.setText(Html.fromHtml(String.format("你名列榜单第<font color='#ea5151'>%d</font>名", result.currentUserRanking)));
                    } else {
                        rankTipsView.setText("你未进入榜单");
                    }

                    // Reports hasMore as false, so the base class never asks for another page.
                    updatePageInfo(new PageModel() {
                        @Override
                        public boolean hasMore() {
                            return false;
                        }
                    });
                    // Each load replaces the whole list, so a refresh never duplicates rows.
                    rankItems.clear();
                    if (result.ranking != null) {
                        Log.i("devuser", "ranking size: " + result.ranking.size());
                        rankItems.addAll(result.ranking);
                    } else {
                        Log.i("devuser", "ranking null ");
                    }
                    // Must run after the list is filled and before the adapter is notified,
                    // because getItemViewType reads overflowPositions for every row.
                    updateNameWidths();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    // Records the positions whose nick does not fit next to the icons, so they use the style2 layout.
    public synchronized void updateNameWidths() {
        ((View)measureView.getParent()).setVisibility(View.INVISIBLE);
        View juweiIcon = ((View)measureView.getParent()).findViewById(R.id.juewei);
        View levelIcon = ((View)measureView.getParent()).findViewById(R.id.level);
        View vipIcon = ((View) measureView.getParent()).findViewById(R.id.vip);

        overflowPositions.clear();
        for (int i = 0; i < rankItems.size(); i++) {
            SignRankBean item = rankItems.get(i);
            if (item.user != null && !TextUtils.isEmpty(item.user.nick)) {
                int joinWidth = 0;
                // An icon that the row will hide frees its width plus a 2dp gap for the nick, and
                // a level of zero or less hides its icon. For example, with nobilityRank 0, vipLv
                // 2 and barLv 0, joinWidth is the juewei and level icon widths plus 4dp, and the
                // vip width is not added.
                if (item.user.nobilityRank <= 0) {
                    joinWidth += juweiIcon.getWidth() + DensityUtil.dpToPx(2.0F);
                }
                if (item.user.vipLv <= 0) {
                    joinWidth += vipIcon.getWidth() + DensityUtil.dpToPx(2.0F);
                }
                if (item.user.barLv <= 0) {
                    joinWidth += levelIcon.getWidth() + DensityUtil.dpToPx(2.0F);
                }
                // Compares the nick's drawn width with the measuring view's width plus the freed
                // space; a wider nick marks its position as overflowing.
                if (measureView.getPaint().measureText(item.user.nick) > joinWidth + measureView.getMeasuredWidth()) {
                    overflowPositions.put(i, 0);
                }
            }
        }
        ((View) measureView.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new RankAdapter();
    }

    /**
     * The viewType argument is used directly as a layout resource id, not as an adapter view type.
     */
    public View inflateItem(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
    }

    private class RankAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return newViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bind((RankViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return rankItems == null ? 0 : rankItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks an overflowing nick; newViewHolder maps it to the style2 layout and any
            // other type to style1.
            return overflowPositions.containsKey(position) ? 1 : 0;
        }

        public void bind(RankViewHolder viewHolder, int i) {
            SignRankBean item = rankItems.get(i);
            if (item != null) {
                // A failure while binding one row is printed and leaves that row as it was,
                // instead of stopping the whole list.
                try {
                    viewHolder.bindItem(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public RankViewHolder newViewHolder(ViewGroup parent, int viewType) {
            int layoutId = R.layout.item_app_rank_honor_style1;
            if (viewType == 1) {
                layoutId = R.layout.item_app_rank_honor_style2;
            }
            View itemView = inflateItem(parent, layoutId);
            return new RankViewHolder(itemView);
        }
    }

    private class RankViewHolder extends BaseViewHolder {
        TextView noTextView;
        TextView authorTextView;
        TextView scoreTextView;
        ImageView noImageView;
        ImageView headImageView;
        ImageView juweiView;
        ImageView levelView;
        ImageView vipView;

        public RankViewHolder(View itemView) {
            super(itemView);

            noTextView = (TextView) itemView.findViewById(R.id.no_text);
            authorTextView = (TextView) itemView.findViewById(R.id.author_text);
            scoreTextView = (TextView) itemView.findViewById(R.id.score_text);
            noImageView = (ImageView) itemView.findViewById(R.id.no_image);
            headImageView = (ImageView) itemView.findViewById(R.id.head_image);
            juweiView = (ImageView) itemView.findViewById(R.id.juewei);
            levelView = (ImageView) itemView.findViewById(R.id.level);
            vipView = (ImageView) itemView.findViewById(R.id.vip);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            int position = getAdapterPosition();
            SignRankBean rankItem = (SignRankBean)item;
            // The first three positions show a medal image and a matching background in place of
            // the number: position 0 uses icon_gift_rank_0 with bg_item_rank_1, and position 2
            // uses icon_gift_rank_2 with bg_item_rank_3. Later positions reset to the plain
            // background and show the ranking field as text.
            if (position < 3) {
                noImageView.setVisibility(View.VISIBLE);
                noTextView.setVisibility(View.GONE);
                noImageView.setImageResource(ResourceUtils.getDrawableId("icon_gift_rank_" + position));
                ((View)noImageView.getParent())
                        .setBackgroundResource(ResourceUtils.getDrawableId("bg_item_rank_" + (position + 1)));
            } else {
                ((View)noImageView.getParent()).setBackgroundResource(R.drawable.bg_item);
                noImageView.setVisibility(View.GONE);
                noTextView.setVisibility(View.VISIBLE);
                noTextView.setText(String.valueOf(rankItem.ranking));
            }
            if (rankItem.user != null) {
                authorTextView.setText(rankItem.user.nick);
                ImageLoader.getInstance().displayImage(rankItem.user.head, headImageView, OjiaApplication.portraitOptions);
                if (rankItem.user.barLv > 0) {
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setImageResource(OjiaApplication.getLevelIcon(rankItem.user.barLv));
                } else {
                    levelView.setVisibility(View.GONE);
                }
                if (rankItem.user.vipLv > 0) {
                    vipView.setVisibility(View.VISIBLE);
                    // vipLv counts from 1, so level 1 takes the first entry of vipIcons.
                    vipView.setImageResource(OjiaApplication.vipIcons[rankItem.user.vipLv - 1]);
                } else {
                    vipView.setVisibility(View.GONE);
                }
                if (rankItem.user.nobilityRank > 0) {
                    juweiView.setVisibility(View.VISIBLE);
                    // The nobility icon is looked up by nobilityRank itself, without the minus-one
                    // shift used for the vip index.
                    juweiView.setImageResource(OjiaApplication.nobilityIcons.get(rankItem.user.nobilityRank));
                } else {
                    juweiView.setVisibility(View.GONE);
                }
            } else {
                // A row without a user is reset to a blank nick, the default portrait and no
                // icons, because a recycled holder may still show an earlier user.
                authorTextView.setText("");
                headImageView.setImageResource(R.drawable.icon_default_portrait);
                vipView.setVisibility(View.GONE);
                juweiView.setVisibility(View.GONE);
                levelView.setVisibility(View.GONE);
            }

            // Type 1 shows the score as a time of day in HH:mm, with SimpleDateFormat reading the
            // number as milliseconds. Types 2 and 3 both call NumberFormatter.formatCount with the
            // same arguments. Any other type leaves the score text unchanged.
            switch (rankType) {
                case 1:
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String time = format.format(rankItem.score);
                    scoreTextView.setText(time);
                    break;
                case 2:
                    scoreTextView.setText(NumberFormatter.formatCount(rankItem.score, "W", 1000000L));
                    break;
                case 3:
                    scoreTextView.setText(NumberFormatter.formatCount(rankItem.score, "W", 1000000L));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                SignRankBean rankItem = null;
                try {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or rebound, so get throws; the catch leaves rankItem null and the click then
                    // does nothing.
                    rankItem = rankItems.get(getAdapterPosition());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (rankItem != null && rankItem.user != null) {
                    UserPostActivity.startPersonal(getActivity(), null, rankItem.user);
                }
            }
        }
    }
}
