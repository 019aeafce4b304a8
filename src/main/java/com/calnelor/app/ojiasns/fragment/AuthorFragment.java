/*
 * Loads one cached page of bars from a search endpoint and shows it as a sectioned list: an
 * optional first group, the main group and an optional last group, each preceded by a title
 * marker. The single `items` list is shared by the adapter, the item decoration and the follow
 * toggle, so all three read the same positions. Loading is deferred until the page becomes
 * visible, and each successful load rebuilds `items`. It then marks followed bars from stored
 * preferences and rebinds the list. Follow taps send a request, and only on success do they update
 * the bar's flag and its visible checkbox.
 */
package com.calnelor.app.ojiasns.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.fragment.BarRightDrawerLayoutFragment;
import com.calnelor.app.ojiasns.bar.model.OjiaBar;
import com.calnelor.app.ojiasns.bar.model.OjiaBarNormal;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.AuthorListDataSet;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.calnelor.app.ojiasns.session.BarPreferences;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.StatusBarUtil;
import com.brilavia.android.base.utils.NumberFormatter;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorFragment extends BaseRefreshFragment {
    /**
     * Backing list for the adapter. Title markers are plain `BaseModel`s whose `id` is 1, 2 or 3,
     * and bars are `OjiaBar`s. It is rebuilt in `loadData`, and its bars' `viewFlag` is changed by
     * `setupToolbarScrollToTop` and `toggleFollow`.
     */
    ArrayList<BaseModel> items = new ArrayList<BaseModel>();


    @Override
    protected void initView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        // Dividers and group spacing are derived by comparing each item's view type with its
        // neighbour's. A run of equal types forms one group.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Gap added under the last row of every group whose type is above 0.
            int bottomMargin = DensityUtil.dp2px(10.0F);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Only attached children are visited, so lines are drawn just for rows currently
                // on screen.
                int count = parent.getChildCount();

                // The paint is a light gray, 0.5dp wide, and is recreated on each draw pass.
                Paint paint = new Paint();
                paint.setColor(0xffDFDFDF);
                paint.setStrokeWidth(DensityUtil.dp2px(0.5F));

                // A value of -1 means no earlier child has been seen, so the first visible child
                // is never treated as the start of a group.
                int lastItemType = -1;
                for (int i = 0; i < count; i++) {
                    View itemView = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(itemView);
                    // Children whose adapter position lies past the end of `items` stop the loop.
                    // This keeps the `pos + 1` lookups below inside the list.
                    if (pos > items.size() - 1) {
                        break;
                    }

                    // These child views supply the left edge of an inset divider. Either may be
                    // missing depending on the row layout.
                    View iconView = itemView.findViewById(R.id.right_linearLayout);
                    View descView = itemView.findViewById(R.id.desc);
                    int itemType = parent.getAdapter().getItemViewType(pos);
                    boolean isFirst = false;
                    boolean isLast = false;
                    if (lastItemType > -1) {
                        isFirst = itemType != lastItemType;
                        if (isFirst) {
                            if (itemType == 2 || itemType == 3) {
                            } else {
                                DensityUtil.dp2px(4.0F);
                            }
                        }
                    }
                    // A row ends its group when the next item has a different type, and the final
                    // item always ends one. For types [0, 1, 1, 0, 2], position 2 is last because
                    // position 3 is a title.
                    if (pos < items.size() - 1) {
                        isLast = itemType != parent.getAdapter().getItemViewType(pos + 1);
                        if (isLast) {
                            if (itemType > 1) {
                                DensityUtil.dp2px(6.0F);
                            }
                        }
                    } else {
                        isLast = true;
                        if (itemType > 1) {
                            DensityUtil.dp2px(6.0F);
                        }
                    }

                    lastItemType = itemType;
                    // Inside a group the divider starts at the text column; group ends span the whole row
                    View lineLeftView = null;
                    // Title rows (type 0) and group-ending rows fall back to `itemView`, so their
                    // line starts at the row's left edge.
                    if (isLast || itemType <= 0) {
                        lineLeftView = null;
                    } else if (iconView != null) {
                        lineLeftView = iconView;
                    } else {
                        lineLeftView = descView;
                    }
                    if (lineLeftView == null) {
                        lineLeftView = itemView;
                    }

                    // Each line runs along the child's bottom edge, from the chosen left edge to
                    // the row's right edge.
                    c.drawLine(lineLeftView.getLeft(), itemView.getBottom(), itemView.getRight(), itemView.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is ever set here; the other sides keep the values they
                // already had.
                int itemPos = parent.getChildAdapterPosition(view);
                int itemType = parent.getAdapter().getItemViewType(itemPos);
                boolean isLast = false;
                if (itemPos < items.size() - 1) {
                    isLast = itemType != parent.getAdapter().getItemViewType(itemPos + 1);
                } else {
                    isLast = true;
                }
                // Titles never get a gap. For types [0, 1, 1, 0, 2], positions 2 and 4 get
                // `bottomMargin` below them, while position 3 gets nothing.
                if (isLast) {
                    if (itemType > 0) {
                        outRect.bottom = bottomMargin;
                    }
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new AuthorAdapter();
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts a load through `onRetryClick` whenever the page becomes visible with an empty
        // list. Because `shouldLoadOnStart` returns false, this is how the first load happens.
        if (isVisibleToUser) {
            if (items == null || items.isEmpty()) {
                onRetryClick(null);
            }
        }
    }

    @Override
    protected boolean shouldLoadOnStart() {
        // Returning false keeps the base class from loading at start, leaving the first load to
        // the visibility hint.
        return false;
    }

    @Override
    protected void loadData(String custom, boolean toAppend) {
        // The request receives this fragment twice along with an empty-state layout. The `custom`
        // and `toAppend` arguments are not used, so every call fetches the same full list.
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_ojia, ApiHost.getBaseUrl() + "/bar/searchV4.do");
        // Caching lets a repeated load reuse a stored response.
        request.setShouldCache(true);
        request.execute(new BaseJsonListener<AuthorListDataSet>() {
            @Override
            public void onResult(int code, AuthorListDataSet result) {
                // The list is replaced only when the main `bars` group is non-empty. Otherwise
                // `items` keeps its previous content and nothing is rebound.
                if (result.bars != null && !result.bars.isEmpty()) {
                    items.clear();
                    if (result.readyBars != null && !result.readyBars.isEmpty()) {
                        // Markers are not `OjiaBar`s, so `getItemViewType` gives them type 0.
                        // Their `id` selects the icon and text in `TitleViewHolder`.
                        BaseModel title = new BaseModel();
                        title.id = 1;
                        items.add(title);
                        items.addAll(result.readyBars);
                    }
                    BaseModel title2 = new BaseModel();
                    title2.id = 2;
                    items.add(title2);
                    items.addAll(result.bars);
                    if (result.secondaryBars != null && !result.secondaryBars.isEmpty()) {
                        BaseModel title3 = new BaseModel();
                        title3.id = 3;
                        items.add(title3);
                        items.addAll(result.secondaryBars);
                    }

                    // The page model reports no further pages, so the whole list arrives in one
                    // response.
                    updatePageInfo(new PageModel() {
                        @Override
                        public boolean hasMore() {
                            return false;
                        }
                    });

                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Follow flags are applied after the first rebind. A second rebind is posted
                    // once the flags are set.
                    setupToolbarScrollToTop();
                }
            }
        });
    }

    /**
     * Sets `viewFlag` on bars from the follow list stored in `BarPreferences`. That list is read
     * as a JSON object whose keys are bar ids written as strings.
     */
    void setupToolbarScrollToTop() {
        if (items == null || getActivity() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        BarPreferences preferences = new BarPreferences(activity);
        try {
            // Any failure in reading or parsing the stored value is caught below and only printed.
            // In that case the flags keep their current values.
            JSONObject map = JSON.parseObject((String) preferences.followBarList().get());
            if (map != null) {
                for (int i = 0; i < items.size(); i++) {
                    OjiaBar ojiaBar = null;
                    if (items.get(i) instanceof OjiaBar) {
                        ojiaBar = (OjiaBar) items.get(i);
                    }
                    if (ojiaBar != null) {
                        // Every bar is reset to 0 first, so a bar dropped from the stored map
                        // loses its mark. Only state-2 bars can become 2: a state-2 bar with id 15
                        // and key "15" present gets `viewFlag` 2 and a checked flag.
                        ojiaBar.viewFlag = 0;
                        if (ojiaBar.state == 2) {
                            if (map.containsKey(String.valueOf(ojiaBar.id))) {
                                ojiaBar.viewFlag = 2;
                            }
                        }
                    }
                }

                // The rebind is posted to the view's queue instead of running inside the current
                // call.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * `type` is 0 to follow and -1 to unfollow, as chosen by `NewBookViewHolder`. The bar's state
     * changes only after the server returns code 0.
     */
    public void toggleFollow(final int type, final OjiaBar bar) {
        if (getActivity() == null) {
            return;
        }

        UserPreferences preferences = new UserPreferences(getContext());
        // Users without a stored id are sent to the login screen, and no request is made.
        if (!preferences.id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
            return;
        }

        PostSender.addBarFans(getActivity(), bar.id, type, new BaseJsonListener<Serializable>() {
            @Override
            public void onResult(int code, Serializable result) {
                if (code == 0) {
                    BarRightDrawerLayoutFragment.recordFollowLocally(getActivity(), type, bar.id);
                    // A follow (0) sets `viewFlag` to 2 and an unfollow sets it to 0. This matches
                    // the `viewFlag > 0` check used when binding.
                    bar.viewFlag = type == 0 ? 2 : 0;

                    // The checkbox of the on-screen holder is updated directly instead of
                    // rebinding the list. `indexOf` relies on `equals`, and off-screen rows pick
                    // up the new flag when they are next bound.
                    int pos = items.indexOf(bar);
                    if (pos > -1) {
                        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
                        if (vh instanceof NewBookViewHolder) {
                            ((NewBookViewHolder) vh).flagView.setChecked(bar.viewFlag > 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * View types 0 to 3 come from `getItemViewType`, and each type selects a holder class and
     * layout.
     */
    private class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder = null;
            // Types 2 and 3 share the same holder and layout. Any other type leaves the holder
            // null.
            switch (viewType) {
                case 0:
                    holder = new TitleViewHolder(inflateItem(parent, R.layout.item_main_ojia_title1));
                    break;
                case 1:
                    holder = new NewBookViewHolder(inflateItem(parent, R.layout.item_main_ojia_newbook));
                    break;
                case 2:
                    holder = new BarListViewHolder(inflateItem(parent, R.layout.item_main_ojia_barlist));
                    break;
                case 3:
                    holder = new BarListViewHolder(inflateItem(parent, R.layout.item_main_ojia_barlist));
                    break;
                default:
                    break;
            }
            return holder;
        }

        View inflateItem(ViewGroup parent, int layoutId) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        /**
         * Every holder is a `ClickViewHolder`, so binding hands the raw item to that holder's
         * `bindItem`.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ClickViewHolder) holder).bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 while `items` is null.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // `OjiaBarNormal` is tested first and always gives type 3. Other `OjiaBar`s give type
            // 1 when `state` is 2 and type 2 otherwise, and title markers stay at 0. For example,
            // an `OjiaBar` with state 1 maps to 2.
            Object obj = items.get(position);
            OjiaBar bar = null;
            int itemType = 0;
            if (obj instanceof OjiaBarNormal) {
                itemType = 3;
            } else {
                if (obj instanceof OjiaBar) {
                    bar = (OjiaBar) obj;
                }
                if (bar != null) {
                    itemType = bar.state == 2 ? 1 : bar.state == 1 ? 2 : 2;
                }
            }
            return itemType;
        }
    }

    /**
     * Row for bars of types 2 and 3. Tapping the row opens the bar.
     */
    private class BarListViewHolder extends ClickViewHolder {
        ImageView portraitView;
        ImageView activityIconView;
        ImageView portraitCoverView;
        TextView barNameView;
        TextView introductionView;
        TextView fansView;
        TextView topicsView;

        public BarListViewHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            portraitCoverView = (ImageView) itemView.findViewById(R.id.portrait_cover);
            activityIconView = (ImageView) itemView.findViewById(R.id.activity_icon);
            introductionView = (TextView) itemView.findViewById(R.id.introduction);
            barNameView = (TextView) itemView.findViewById(R.id.bar_name);
            fansView = (TextView) itemView.findViewById(R.id.fans);
            topicsView = (TextView) itemView.findViewById(R.id.topics);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object obj) {
            OjiaBar item = (OjiaBar) obj;
            ImageLoader.getInstance().displayImage(item.cover, portraitView, OjiaApplication.portraitOptions);
            // `INVISIBLE` hides empty text but keeps its space, so the row height stays fixed.
            if (TextUtils.isEmpty(item.name)) {
                barNameView.setVisibility(View.INVISIBLE);
                barNameView.setText("");
            } else {
                barNameView.setVisibility(View.VISIBLE);
                barNameView.setText(item.name);
            }
            if (TextUtils.isEmpty(item.introduction)) {
                introductionView.setVisibility(View.INVISIBLE);
                introductionView.setText("");
            } else {
                introductionView.setVisibility(View.VISIBLE);
                introductionView.setText(item.introduction);
            }
            fansView.setText(String.valueOf(item.fansCount));
            // Fans are shown as the raw count. Post counts go through `NumberFormatter` with a "W"
            // suffix and a 100000 threshold.
            topicsView.setText(NumberFormatter.formatCount(item.postCount, "W", 100000L));

            // Holders are recycled, so the portrait cover, activity icon and background are reset
            // before any activity styling is applied.
            portraitCoverView.setImageBitmap(null);
            portraitCoverView.setVisibility(View.GONE);
            activityIconView.setImageBitmap(null);
            itemView.setBackgroundResource(R.drawable.bg_item);
            // Only the two listed `activityNum` values change the styling, and any other value
            // keeps the defaults set just above.
            if (!TextUtils.isEmpty(item.activityNum)) {
                if ("Christmas1".equals(item.activityNum)) {
                    portraitCoverView.setImageResource(R.drawable.icon_activity_christmas_author);
                    portraitCoverView.setVisibility(View.VISIBLE);
                    activityIconView.setImageResource(R.drawable.icon_activity_christmas_bar);
                    itemView.setBackgroundResource(R.drawable.bg_activity_christmas);
                } else if ("zhizun1".equals(item.activityNum)) {
                    activityIconView.setImageResource(R.drawable.icon_activity_zhizun_bar);
                    itemView.setBackgroundResource(R.drawable.bg_activity_zhizun);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The position lookup is wrapped so that a stale or invalid adapter position just ends
            // the click.
            if (items == null) {
                return;
            }
            Object obj = null;
            try {
                obj = items.get(getAdapterPosition());
            } catch (Exception exi) {
                exi.printStackTrace();
            }
            if (obj == null) {
                return;
            }
            OjiaBar bar = null;
            if (obj instanceof OjiaBar) {
                bar = (OjiaBar) obj;
            }
            // State-2 bars do not open on tap. Other bars log the visit and start `BarActivity`
            // with the id, the name and 0L.
            if (bar != null && bar.state != 2) {
                LogEntry.log("gotobar", "bar=" + bar.id);
                BarActivity.start(getActivity(), bar.id, bar.name, 0L);
            }
        }
    }

    /**
     * Section header row. The marker `id` (1, 2 or 3) selects its icon and label.
     */
    private class TitleViewHolder extends ClickViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }

        @Override
        public void bindItem(Object obj) {
            BaseModel item = (BaseModel) obj;
            int iconId = 0;
            String titleText = "";
            // An `id` outside 1 to 3 leaves `iconId` at 0 and the title empty.
            if (item.id == 1) {
                iconId = R.drawable.icon_index_niubi_author;
                titleText = "大神入驻";
            } else if (item.id == 2) {
                iconId = R.drawable.icon_niubi_author_flag;
                titleText = "偶家大神";
            } else if (item.id == 3) {
                iconId = R.drawable.icon_normal_author_flag;
                titleText = "签约作者";
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconId), null, null, null);
            titleView.setText(titleText);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Row for state-2 bars. It has a follow checkbox and an introduction that can be expanded.
     */
    private class NewBookViewHolder extends ClickViewHolder {
        ImageView portraitView;
        TextView bookNameView;
        TextView barNameView;
        CheckedTextView flagView;
        TextView descView;
        CheckedTextView expandFoldView;

        public NewBookViewHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            flagView = (CheckedTextView) itemView.findViewById(R.id.flag);
            bookNameView = (TextView) itemView.findViewById(R.id.book_name);
            barNameView = (TextView) itemView.findViewById(R.id.bar_name);
            descView = (TextView) itemView.findViewById(R.id.desc);
            expandFoldView = (CheckedTextView) itemView.findViewById(R.id.expand_fold);
            // The checked state records whether the text is expanded. Tapping switches between two
            // lines and unlimited lines and swaps the label.
            expandFoldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandFoldView.isChecked()) {
                        expandFoldView.setText("展开");
                        expandFoldView.setChecked(false);
                        descView.setMaxLines(2);
                    } else {
                        expandFoldView.setText("收起");
                        expandFoldView.setChecked(true);
                        descView.setMaxLines(Integer.MAX_VALUE);
                    }
                    // Setting the same text again makes the view lay out with the new line limit.
                    descView.setText(descView.getText());
                }
            });
        }

        @Override
        public void bindItem(Object obj) {
            final OjiaBar bar = (OjiaBar) obj;
            ImageLoader.getInstance().displayImage(bar.cover, portraitView, OjiaApplication.portraitOptions);
            if (TextUtils.isEmpty(bar.bookName)) {
                bookNameView.setVisibility(View.INVISIBLE);
                bookNameView.setText("");
            } else {
                bookNameView.setVisibility(View.VISIBLE);
                bookNameView.setText(bar.bookName);
            }
            if (TextUtils.isEmpty(bar.name)) {
                barNameView.setVisibility(View.INVISIBLE);
                barNameView.setText("");
            } else {
                barNameView.setVisibility(View.VISIBLE);
                barNameView.setText(bar.name);
            }

            // The checkbox reflects `viewFlag` only. Tapping does not change it; it changes when
            // `toggleFollow` succeeds.
            flagView.setChecked(bar.viewFlag > 0);
            flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checked box sends an unfollow (-1) and an unchecked box sends a follow
                    // (0).
                    if (flagView.isChecked()) {
                        toggleFollow(-1, bar);
                    } else {
                        toggleFollow(0, bar);
                    }
                }
            });

            // Recycled holders may have been left expanded, so each bind resets to the collapsed,
            // two-line state.
            expandFoldView.setText("展开");
            expandFoldView.setChecked(false);
            descView.setMaxLines(2);
            if (!TextUtils.isEmpty(bar.bookIntroduction)) {
                int screenWidth = StatusBarUtil.getScreenWidth(getActivity());
                int linesMost = 2;
                // Estimated line count of the introduction at the available text width
                float textLength = descView.getPaint().measureText(bar.bookIntroduction);
                // The available width is the screen width minus 109dp. On a 1080px screen at
                // density 3 that is 1080 − 327 = 753px, so text measuring 1600px gives about 2.12
                // lines and the toggle is shown.
                float targetWidth = screenWidth - StatusBarUtil.dpToPx(getResources(), 109);
                float linesCount = textLength / targetWidth;
                // The measure ignores word wrapping, so an introduction near two lines may wrap
                // differently from this estimate.
                if (linesCount <= linesMost) {
                    expandFoldView.setVisibility(View.GONE);
                } else {
                    expandFoldView.setVisibility(View.VISIBLE);
                }
                descView.setText(bar.bookIntroduction);
            } else {
                expandFoldView.setVisibility(View.GONE);
                descView.setText("");
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

}
