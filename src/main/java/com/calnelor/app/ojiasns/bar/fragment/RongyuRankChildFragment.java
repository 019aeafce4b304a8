/*
 * Shows one page of a ranking list fetched from the server for a given author. loadData turns
 * rankType into a request type, then fills rankList, sets the tips line and calls
 * computeHighlightedRows before notifying the adapter. computeHighlightedRows needs measureView,
 * which ensureHeaderView creates in initView inside rootLayout. So rootLayout must be bound before
 * initView runs. The adapter reads highlightedRows to pick one of two row layouts for each
 * position.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.RongyuRank;
import com.calnelor.app.ojiasns.bar.model.RongyuRanks;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.NumberFormatter;
import com.brilavia.android.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RongyuRankChildFragment extends BaseRefreshFragment {
    public TextView measureView = null;
    ArrayList<RongyuRank> rankList = new ArrayList<RongyuRank>();
    HashMap<Integer, Integer> highlightedRows = new HashMap<Integer, Integer>();
    int rankType;
    protected long authorId;
    FrameLayout rootLayout;
    TextView tipsView;

    public static Fragment newInstance() {
        return new RongyuRankChildFragment_();
    }

    /**
     * The body is empty, so visibility-hint changes are never passed up to BaseRefreshFragment.
     */
    @Override
    public void setUserVisibleHint(boolean loading) {
    }

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, true));
        // This must run before any load result arrives, because computeHighlightedRows
        // dereferences measureView.
        ensureHeaderView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes ensureHeaderView inflate a fresh measuring row when the view is
        // created again.
        measureView = null;
        if (highlightedRows != null) {
            highlightedRows.clear();
        }
        if (rankList != null) {
            rankList.clear();
            // Once this is null, getItemCount reports 0 instead of reading the list.
            rankList = null;
        }
    }

    // Hidden item view inflated into rootLayout, used only to measure nick widths
    public void ensureHeaderView() {
        // Guards against inflating the measuring row more than once per view lifetime.
        if (measureView == null) {
            View headerView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_app_rank_honor_style2, rootLayout, true);
            measureView = (TextView) headerView.findViewById(R.id.author_text);
            // Measuring here gives getMeasuredWidth() a value, which computeHighlightedRows uses
            // as the base width a nick may take.
            measureView.measure(10000, 10000);
            ((View) measureView.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void loadData(final String keyword, final boolean loadMore) {
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_rank,
                ApiHost.getBaseUrl() + "/ranking/opointCost.do");
        request.enableDialog(getActivity(), true);
        request.addParam("authorId", authorId);
        // Maps the tab's rankType to the server's type value: 1 gives 7, 2 gives -7, and 3 or any
        // other value gives 0. For example, the second pager page passes rankType 2, so the
        // request sends type -7.
        int type = 0;
        if (1 == rankType) {
            type = 7;
        } else if (2 == rankType) {
            type = -7;
        } else if (3 == rankType) {
            type = 0;
        }
        request.addParam("type", type);
        request.execute(new BaseJsonListener<RongyuRanks>() {
            @Override
            public void onResult(int requestCode, RongyuRanks model) {
                if (getActivity() == null)
                    return;
                // A ranking of 5 with diffScore 120 shows "你名列榜单第5名，还差120点可上升排名", with both
                // numbers in red through Html.fromHtml. The second clause is left out when
                // diffScore is 0 or less.
                if (model.currentUserRanking > 0) {
                    String tips = String.format("你名列榜单第<font color='#ea5151'>%d</font>名", model.currentUserRanking);
                    if (model.diffScore > 0) {
                        tips += String.format("，还差<font color='#ea5151'>%d</font>点可上升排名", model.diffScore);
                    }
                    tipsView.setText(Html.fromHtml(tips));
                } else {
                    tipsView.setText("你未进入榜单");
                }
                // The whole ranking comes in one response, so the page model always reports no
                // further pages.
                updatePageInfo(new PageModel() {
                    @Override
                    public boolean hasMore() {
                        return false;
                    }
                });
                // The list is replaced rather than appended to, so a reload never duplicates rows.
                rankList.clear();
                if (model.ranking != null) {
                    rankList.addAll(model.ranking);
                }
                // Must run before notifyDataSetChanged so that getItemViewType sees the highlight
                // set for the new list.
                computeHighlightedRows();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    // Rows whose nick is wider than the measured text width plus the space of missing icons use the style2 layout
    public synchronized void computeHighlightedRows() {
        ((View) measureView.getParent()).setVisibility(View.INVISIBLE);
        // Icon widths come from the hidden measuring row, not from the recycled item rows.
        View nobilityIcon = ((View) measureView.getParent()).findViewById(R.id.juewei);
        View barLevelIcon = ((View) measureView.getParent()).findViewById(R.id.level);
        View vipIcon = ((View) measureView.getParent()).findViewById(R.id.vip);
        // Rebuilt from scratch each time because its keys are positions in the current rankList.
        highlightedRows.clear();
        for (int i = 0; i < rankList.size(); ++i) {
            RongyuRank rank = rankList.get(i);
            // Rows with no user or an empty nick are never highlighted and keep the style1 layout.
            if (rank.user == null || TextUtils.isEmpty(rank.user.nick))
                continue;

            // Each icon the user won't show adds its width plus 2dp of spare room. For example, a
            // user with only vipLv 0 and a 40px vip icon at 2x density gets 40 + 4 = 44. A 250px
            // nick against a 200px measured width then gives 250 > 244, so the row is highlighted.
            int iconsWidth = 0;
            if (rank.user.nobilityRank <= 0)
                iconsWidth += nobilityIcon.getWidth() + DensityUtil.dpToPx(2.0F);
            if (rank.user.vipLv <= 0)
                iconsWidth += vipIcon.getWidth() + DensityUtil.dpToPx(2.0F);
            if (rank.user.barLv <= 0)
                iconsWidth += barLevelIcon.getWidth() + DensityUtil.dpToPx(2.0F);
            // The measuring view's own Paint is used, so the width matches that text view's font
            // and size.
            float authorTextWidth = measureView.getPaint().measureText(rank.user.nick);
            // Only the key matters; the stored value 0 is never read.
            if (authorTextWidth > iconsWidth + measureView.getMeasuredWidth())
                highlightedRows.put(i, 0);
        }
        ((View) measureView.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new RankAdapter();
    }

    /**
     * The viewType parameter receives a layout resource id. ShouhuRankFragment overrides this
     * method to hide the score column.
     */
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    }

    private class RankAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createRankViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            bindRankViewHolder((RankViewHolder) vh, i);
        }

        @Override
        public int getItemCount() {
            return rankList == null ? 0 : rankList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks rows that computeHighlightedRows found too wide; createRankViewHolder
            // turns it into the style2 layout.
            if (highlightedRows.containsKey(position))
                return 1;
            return 0;
        }

        public void bindRankViewHolder(RankViewHolder holder, int position) {
            RongyuRank rank = rankList.get(position);
            if (rank == null)
                return;
            // An exception while binding one row is printed and swallowed, so the rest of the list
            // still binds.
            try {
                holder.bindItem(rank);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public RankViewHolder createRankViewHolder(ViewGroup viewGroup, int viewType) {
            int layoutId;
            if (viewType == 1) {
                layoutId = R.layout.item_app_rank_honor_style2;
            } else {
                layoutId = R.layout.item_app_rank_honor_style1;
            }
            RankViewHolder holder = new RankViewHolder(inflateItemView(viewGroup, layoutId));
            return holder;
        }
    }

    private class RankViewHolder extends ClickViewHolder {
        ImageView noImage;
        TextView rankNoText;
        ImageView headImage;
        TextView authorText;
        TextView scoreText;
        ImageView barLevelIcon;
        ImageView vipIcon;
        ImageView nobilityIcon;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankNoText = (TextView) itemView.findViewById(R.id.no_text);
            authorText = (TextView) itemView.findViewById(R.id.author_text);
            scoreText = (TextView) itemView.findViewById(R.id.score_text);
            noImage = (ImageView) itemView.findViewById(R.id.no_image);
            headImage = (ImageView) itemView.findViewById(R.id.head_image);
            nobilityIcon = (ImageView) itemView.findViewById(R.id.juewei);
            barLevelIcon = (ImageView) itemView.findViewById(R.id.level);
            vipIcon = (ImageView) itemView.findViewById(R.id.vip);
            // The holder is its own click listener through ClickViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (RongyuRankChildFragment.this.getActivity() == null)
                return;
            RongyuRank rank = null;
            try {
                // getAdapterPosition can be -1 while the row is being removed or is not yet laid
                // out. The resulting exception is caught, rank stays null and the click is
                // ignored.
                rank = rankList.get(getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rank == null || rank.user == null)
                return;
            // Opens the clicked user's personal page. Rows with no user do nothing.
            UserPostActivity.startPersonal(RongyuRankChildFragment.this.getActivity(), null, rank.user);
        }

        @Override
        public void bindItem(Object item) {
            // The medal choice uses the adapter position, while the text below shows the server's
            // rank.ranking.
            int position = getAdapterPosition();
            RongyuRank rank = (RongyuRank) item;
            // Positions 0 to 2 get a medal image and a matching background. For example, position
            // 0 uses icon_gift_rank_0 and bg_item_rank_1.
            if (position < 3) {
                noImage.setVisibility(View.VISIBLE);
                rankNoText.setVisibility(View.GONE);
                noImage.setImageResource(ResourceUtils.getDrawableId("icon_gift_rank_" + position));
                ((View) noImage.getParent()).setBackgroundResource(ResourceUtils.getDrawableId("bg_item_rank_" + (position + 1)));
            } else {
                ((View) noImage.getParent()).setBackgroundResource(R.drawable.bg_item);
                noImage.setVisibility(View.GONE);
                rankNoText.setVisibility(View.VISIBLE);
                rankNoText.setText(String.valueOf(rank.ranking));
            }
            if (rank.user != null) {
                authorText.setText(rank.user.nick);
                ImageLoader.getInstance().displayImage(rank.user.head, headImage, OjiaApplication.portraitOptions);
                // These level checks mirror the ones in computeHighlightedRows: an icon is shown
                // only when its level is above 0.
                if (rank.user.barLv > 0) {
                    barLevelIcon.setVisibility(View.VISIBLE);
                    barLevelIcon.setImageResource(OjiaApplication.getLevelIcon(rank.user.barLv));
                } else {
                    barLevelIcon.setVisibility(View.GONE);
                }
                if (rank.user.vipLv > 0) {
                    vipIcon.setVisibility(View.VISIBLE);
                    // vipIcons is indexed from zero, so vipLv 1 uses the first entry.
                    vipIcon.setImageResource(OjiaApplication.vipIcons[rank.user.vipLv - 1]);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                if (rank.user.nobilityRank > 0) {
                    nobilityIcon.setVisibility(View.VISIBLE);
                    // nobilityIcons is looked up by the rank value itself, not by an offset.
                    nobilityIcon.setImageResource(OjiaApplication.nobilityIcons.get(rank.user.nobilityRank));
                } else {
                    nobilityIcon.setVisibility(View.GONE);
                }
            } else {
                // A row with no user is reset so it shows no stale name, avatar or icons from a
                // recycled row.
                authorText.setText("");
                headImage.setImageResource(R.drawable.icon_default_portrait);
                vipIcon.setVisibility(View.GONE);
                nobilityIcon.setVisibility(View.GONE);
                barLevelIcon.setVisibility(View.GONE);
            }
            // The score is only written when the layout shows it; subclasses that hide score_text
            // skip the formatting.
            if (scoreText.getVisibility() == View.VISIBLE)
                scoreText.setText(NumberFormatter.formatCount(rank.score, "W", 1000000L));
        }
    }
}
