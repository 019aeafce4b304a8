/*
 * Shows a four-row pull-to-refresh list: a banner header with category shortcuts, then rows of
 * recommended, hot and new bars, each row filled from a static list. Loading is chained.
 * loadBanners fetches the banners, and its onFinish starts loadGuide, which refills the three bar
 * lists, redraws the whole adapter and ends the refresh animation. The lists, the activity and the
 * RecyclerView are static so that the static BannerHeadHolder can read them. The fragment also
 * listens on EventBus for EmptyHolder and AttentionEvent to reload the guide lists, and a
 * successful follow posts an AttentionEvent that leads back into loadGuide.
 */
package com.calnelor.app.ojiasns.news.head.bar;

import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.NumericUtils;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.news.bean.Banner;
import com.calnelor.app.ojiasns.news.bean.GuideBar;
import com.calnelor.app.ojiasns.news.bean.HeadBanner;
import com.calnelor.app.ojiasns.news.event.EmptyHolder;
import com.calnelor.app.ojiasns.news.head.banner.BannerHolderFactory;
import com.calnelor.app.ojiasns.news.head.banner.ConvenientBanner;
import com.calnelor.app.ojiasns.news.head.banner.OnBannerItemClickListener;
import com.calnelor.app.ojiasns.news.head.category.CategoryActivity;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class BarRecomFragment extends BaseFragment {

    /**
     * Set in initViews and used by BannerHeadHolder's click handlers, which have no fragment of
     * their own to call getActivity on.
     */
    private static Activity activity;

    /**
     * Assigned from R.id.recyclerView by BarRecomFragment_ before initViews runs. It is static so
     * that BannerHeadHolder can pass it to the banner and the follow callbacks can redraw it.
     */
    static RecyclerView recyclerView;

    /**
     * Assigned together with recyclerView before initViews, which installs the pull handler on it.
     */
    PtrFrameLayout refreshLayout;

    /**
     * Replaced only when a response carries a non-empty list, so an empty or missing list leaves
     * the previous banners in place. Being static, it is shared by every instance of this fragment
     * and outlives any one of them.
     */
    private static ArrayList<Banner> banners = new ArrayList<>();

    /**
     * The three guide lists follow the same rule as banners. recommendBars feeds the second row,
     * hotBars the third and freshBars the last.
     */
    private static ArrayList<MyBar> freshBars = new ArrayList<>();
    private static ArrayList<MyBar> hotBars = new ArrayList<>();
    private static ArrayList<MyBar> recommendBars = new ArrayList<>();

    /**
     * Needs recyclerView and refreshLayout already assigned, and BarRecomFragment_ calls it from
     * onViewChanged. Until the first load returns, the adapter draws whatever the static lists
     * still hold, possibly from an earlier fragment instance.
     */
    void initViews() {
        activity = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new BarAdapter());
        loadBanners();
        // A pull reruns the whole chain starting from the banners, and loadGuide's onFinish
        // releases the refresh header.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrame, View content, View header) {
                // Lets a pull start only when the content cannot scroll further up, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrame) {
                loadBanners();
            }
        });
    }

    /**
     * Returns the BarRecomFragment_ subclass because the view fields and the initViews call are
     * wired only there.
     */
    public static Fragment newInstance() {
        return new BarRecomFragment_();
    }

    /**
     * Only defers to the base class. The stored value is what the EmptyHolder handler reads back
     * through getUserVisibleHint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Requests /bar/getBan under the API base URL with a wait dialog built from
     * R.string.dialog_wait. New banners reach the screen only when loadGuide's result calls
     * notifyDataSetChanged, because this listener never touches the adapter.
     */
    private void loadBanners() {
        ApiRequest apiRequest = new ApiRequest(ApiHost.getBaseUrl() + "/bar/getBan");
        apiRequest.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
        apiRequest.execute(new BaseJsonListener<HeadBanner>() {
            @Override
            public void onResult(int status, HeadBanner result) {
                if (result.bans != null && result.bans.size() > 0) {
                    banners.clear();
                    banners.addAll(result.bans);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // On this path the guide request starts only after the banner request has
                // finished, so the two never overlap here.
                loadGuide();
            }
        });
    }

    /**
     * Requests /bar/guide with no dialog and refills whichever lists came back non-empty, then
     * redraws all four rows. For example, a response with only hotArr filled replaces hotBars and
     * leaves freshBars and recommendBars as they were.
     */
    private void loadGuide() {
        ApiRequest apiRequest = new ApiRequest(ApiHost.getBaseUrl() + "/bar/guide");
        apiRequest.execute(new BaseJsonListener<GuideBar>() {
            @Override
            public void onResult(int status, GuideBar result) {
                if (result.freshArr != null && result.freshArr.size() > 0) {
                    freshBars.clear();
                    freshBars.addAll(result.freshArr);
                }
                if (result.hotArr != null && result.hotArr.size() > 0) {
                    hotBars.clear();
                    hotBars.addAll(result.hotArr);
                }
                if (result.recommendArr != null && result.recommendArr.size() > 0) {
                    recommendBars.clear();
                    recommendBars.addAll(result.recommendArr);
                }
                // A full redraw rebinds every row, and each BarListHolder rebuilds its child views
                // from scratch on every bind.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation. loadGuide is the last step of a refresh, so
                // this is where a pull finishes.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * The guide lists are reloaded only while the page is visible to the user.
     */
    public void onEventMainThread(EmptyHolder emptyHolder) {
        if (getUserVisibleHint()) {
            loadGuide();
        }
    }

    /**
     * Reloads the guide lists for every attention event except type 3. The follow buttons below
     * post type 99, so a successful follow here also triggers a reload of all three lists.
     */
    public void onEventMainThread(AttentionEvent event) {
        if (3 != event.type) {
            loadGuide();
        }
    }

    /**
     * Registering here and unregistering in onDestroy keeps both onEventMainThread handlers
     * receiving events for the fragment's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Resumes auto-turning at one page per 5000 ms. The banner field is static and is set only
     * once a BannerHeadHolder exists, hence the null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (BannerHeadHolder.banner != null) {
            BannerHeadHolder.banner.startTurning(5000L);
        }
    }

    /**
     * Stops turning so the pages do not advance while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (BannerHeadHolder.banner != null) {
            BannerHeadHolder.banner.stopTurning();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One list row. Type 0 binds freshBars, type 1 binds hotBars and any other value binds
     * recommendBars, and the same type chooses the category the more button opens. The per-bar
     * view fields are overwritten for each inflated child, so after a bind they refer to the last
     * child only.
     */
    private class BarListHolder extends ClickViewHolder {
        View divider;
        ImageView iconView;
        ImageView attentionButton;
        ImageView moreButton;
        LinearLayout titleLayout;
        LinearLayout barListLayout;
        SimpleDraweeView headImage;
        TextView nameText;
        TextView describeText;
        TextView attentionCountText;
        TextView contentCountText;
        private int type;

        /**
         * Only the row frame views are looked up here. The views of each bar are found in its own
         * inflated item while binding.
         */
        public BarListHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            moreButton = (ImageView) itemView.findViewById(R.id.more);
            barListLayout = (LinearLayout) itemView.findViewById(R.id.bar_list);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.recommend_title);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object o) {
            // The argument is ignored, because the data comes from the static list chosen by type.
            if (type == 0) {
                bindNewBars();
            } else if (type == 1) {
                bindHotBars();
            } else {
                bindRecommendBars();
            }
        }

        private void bindNewBars() {
            iconView.setImageResource(R.drawable.icon_bar_new);
            // An empty or null list only hides the title layout.
            if (freshBars == null || freshBars.size() == 0) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                // Clearing first stops a repeated bind, such as after notifyDataSetChanged, from
                // appending a second copy of every bar.
                if (barListLayout.getChildCount() > 0) {
                    barListLayout.removeAllViews();
                }
                for (int i = 0; i < freshBars.size(); i++) {
                    final MyBar bar = freshBars.get(i);
                    // Each bar gets its own freshly inflated item, built without a parent and
                    // added to barListLayout at the end of the loop.
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bar_recommend_item, null);
                    headImage = (SimpleDraweeView) layout.findViewById(R.id.bar_head);
                    nameText = (TextView) layout.findViewById(R.id.bar_name);
                    describeText = (TextView) layout.findViewById(R.id.bar_describe);
                    attentionCountText = (TextView) layout.findViewById(R.id.attention_number);
                    contentCountText = (TextView) layout.findViewById(R.id.content_number);
                    attentionButton = (ImageView) layout.findViewById(R.id.attention);
                    divider = layout.findViewById(R.id.divider);
                    // Hides the divider under the last item only. With three bars, items 0 and 1
                    // show it and item 2 does not.
                    if (i == freshBars.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    headImage.setImageURI(UriUtil.parseUriOrNull(bar.cover));
                    nameText.setText(bar.name);
                    describeText.setText(bar.intro);
                    attentionCountText.setText(String.valueOf(bar.fansCount));
                    contentCountText.setText(String.valueOf(bar.postCount));
                    // An isAttention of 1 means the bar is already followed, so the button shows
                    // the followed image and accepts no clicks. Any other value gets a clickable
                    // follow button.
                    if (bar.isAttention == 1) {
                        attentionButton.setImageResource(R.drawable.attentioned);
                        attentionButton.setClickable(false);
                    } else {
                        attentionButton.setClickable(true);
                        attentionButton.setImageResource(R.drawable.attention);
                        attentionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Without a stored user id, the click opens the login screen
                                // instead of following.
                                if (!new UserPreferences(getContext()).id().exists()) {
                                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                                    startActivity(intent);
                                } else {
                                    // On status 0 it posts an AttentionEvent of type 99 with this
                                    // bar's id, switches the clicked button to the followed image,
                                    // disables it and redraws the adapter. The posted event also
                                    // makes this fragment's own handler reload the guide lists.
                                    // Any other status leaves the button unchanged.
                                    PostSender.addBarFans(getActivity(), bar.id, 0, new BaseJsonListener<Serializable>() {
                                        @Override
                                        public void onResult(int status, Serializable result) {
                                            if (status == 0) {
                                                EventBus.getDefault().post(new AttentionEvent(99, 0L, bar.id));
                                                ((ImageView) v).setImageResource(R.drawable.attentioned);
                                                v.setClickable(false);
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening a bar passes its id and name, with 0L as the last argument.
                            BarActivity.start(getActivity(), bar.id, bar.name, 0L);
                        }
                    });
                    barListLayout.addView(layout);
                }
            }
        }

        /**
         * Builds the items exactly as bindNewBars does, but with the hot icon and hotBars as the
         * source.
         */
        private void bindHotBars() {
            iconView.setImageResource(R.drawable.icon_bar_hot);
            if (hotBars == null || hotBars.size() == 0) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                if (barListLayout.getChildCount() > 0) {
                    barListLayout.removeAllViews();
                }
                for (int i = 0; i < hotBars.size(); i++) {
                    final MyBar bar = hotBars.get(i);
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bar_recommend_item, null);
                    headImage = (SimpleDraweeView) layout.findViewById(R.id.bar_head);
                    nameText = (TextView) layout.findViewById(R.id.bar_name);
                    describeText = (TextView) layout.findViewById(R.id.bar_describe);
                    attentionCountText = (TextView) layout.findViewById(R.id.attention_number);
                    contentCountText = (TextView) layout.findViewById(R.id.content_number);
                    attentionButton = (ImageView) layout.findViewById(R.id.attention);
                    divider = layout.findViewById(R.id.divider);
                    if (i == hotBars.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    headImage.setImageURI(UriUtil.parseUriOrNull(bar.cover));
                    nameText.setText(bar.name);
                    describeText.setText(bar.intro);
                    attentionCountText.setText(String.valueOf(bar.fansCount));
                    contentCountText.setText(String.valueOf(bar.postCount));
                    if (bar.isAttention == 1) {
                        attentionButton.setImageResource(R.drawable.attentioned);
                        attentionButton.setClickable(false);
                    } else {
                        attentionButton.setClickable(true);
                        attentionButton.setImageResource(R.drawable.attention);
                        attentionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (!new UserPreferences(getContext()).id().exists()) {
                                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                                    startActivity(intent);
                                } else {
                                    PostSender.addBarFans(getActivity(), bar.id, 0, new BaseJsonListener<Serializable>() {
                                        @Override
                                        public void onResult(int status, Serializable result) {
                                            if (status == 0) {
                                                EventBus.getDefault().post(new AttentionEvent(99, 0L, bar.id));
                                                ((ImageView) v).setImageResource(R.drawable.attentioned);
                                                v.setClickable(false);
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BarActivity.start(getActivity(), bar.id, bar.name, 0L);
                        }
                    });
                    barListLayout.addView(layout);
                }
            }
        }

        /**
         * Builds the items exactly as bindNewBars does, but with the recommend icon and
         * recommendBars as the source.
         */
        private void bindRecommendBars() {
            iconView.setImageResource(R.drawable.icon_bar_recommend);
            if (recommendBars == null || recommendBars.size() == 0) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                if (barListLayout.getChildCount() > 0) {
                    barListLayout.removeAllViews();
                }
                for (int i = 0; i < recommendBars.size(); i++) {
                    final MyBar bar = recommendBars.get(i);
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bar_recommend_item, null);
                    headImage = (SimpleDraweeView) layout.findViewById(R.id.bar_head);
                    nameText = (TextView) layout.findViewById(R.id.bar_name);
                    describeText = (TextView) layout.findViewById(R.id.bar_describe);
                    attentionCountText = (TextView) layout.findViewById(R.id.attention_number);
                    contentCountText = (TextView) layout.findViewById(R.id.content_number);
                    attentionButton = (ImageView) layout.findViewById(R.id.attention);
                    divider = layout.findViewById(R.id.divider);
                    if (i == recommendBars.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    headImage.setImageURI(UriUtil.parseUriOrNull(bar.cover));
                    nameText.setText(bar.name);
                    describeText.setText(bar.intro);
                    attentionCountText.setText(String.valueOf(bar.fansCount));
                    contentCountText.setText(String.valueOf(bar.postCount));
                    if (bar.isAttention == 1) {
                        attentionButton.setImageResource(R.drawable.attentioned);
                        attentionButton.setClickable(false);
                    } else {
                        attentionButton.setImageResource(R.drawable.attention);
                        attentionButton.setClickable(true);
                        attentionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (!new UserPreferences(getContext()).id().exists()) {
                                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                                    startActivity(intent);
                                } else {
                                    PostSender.addBarFans(getActivity(), bar.id, 0, new BaseJsonListener<Serializable>() {
                                        @Override
                                        public void onResult(int status, Serializable result) {
                                            if (status == 0) {
                                                EventBus.getDefault().post(new AttentionEvent(99, 0L, bar.id));
                                                ((ImageView) v).setImageResource(R.drawable.attentioned);
                                                v.setClickable(false);
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BarActivity.start(getActivity(), bar.id, bar.name, 0L);
                        }
                    });
                    barListLayout.addView(layout);
                }
            }
        }

        /**
         * Only the more button registers this holder as its listener. The row type 0, 1 or 2 is
         * passed unchanged as the category code.
         */
        @Override
        public void onClick(View view) {
            if (view == moreButton) {
                if (type == 0) {
                    CategoryActivity.launch(getActivity(), 0);
                } else if (type == 1) {
                    CategoryActivity.launch(getActivity(), 1);
                } else {
                    CategoryActivity.launch(getActivity(), 2);
                }
            }
        }
    }

    /**
     * Header row holding the banner carousel and four category shortcuts. As a static nested class
     * it reaches fragment state only through the static fields. The banner itself is static so
     * that onResume and onPause can start and stop it.
     */
    static class BannerHeadHolder extends ClickViewHolder {
        LinearLayout categoryLayout;
        static ConvenientBanner banner;
        TextView novelText;
        TextView publishText;
        TextView comicText;
        TextView magazineText;

        public BannerHeadHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.banner);
            // Turning starts as soon as the holder is built, before any pages are set, at one page
            // per 5000 ms.
            banner.startTurning(5000L);
            novelText = (TextView) itemView.findViewById(R.id.novel);
            publishText = (TextView) itemView.findViewById(R.id.publish);
            comicText = (TextView) itemView.findViewById(R.id.comic);
            magazineText = (TextView) itemView.findViewById(R.id.magazine);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.layout_category);
            novelText.setOnClickListener(this);
            publishText.setOnClickListener(this);
            comicText.setOnClickListener(this);
            magazineText.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object o) {
            // The shortcuts show if any of the four lists has data. With all four empty they
            // become INVISIBLE, which keeps their space, and the banner gets no pages.
            if ((hotBars != null && hotBars.size() != 0) || (freshBars != null && freshBars.size() != 0) || (recommendBars != null && recommendBars.size() != 0) || (banners != null && banners.size() != 0)) {
                categoryLayout.setVisibility(View.VISIBLE);
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    urls.add(banners.get(i).imgUrl);
                }
                // A single URL turns looping off and removes the indicator. Any other count,
                // including zero, loops and uses switch_normal and switch_selected as the
                // indicator drawables.
                if (urls.size() == 1) {
                    banner.setCanLoop(false);
                    banner.setPageIndicator((int[]) null);
                } else {
                    banner.setCanLoop(true);
                    banner.setPageIndicator(new int[]{R.drawable.switch_normal, R.drawable.switch_selected});
                }
                // The factory hands the banner a new BannerImageHolder each time create is called,
                // and the collected URLs and the RecyclerView are passed alongside it.
                banner.setPages(new BannerHolderFactory() {
                    @Override
                    public Object create() {
                        return createImageHolder();
                    }

                    public BannerImageHolder createImageHolder() {
                        return new BannerImageHolder();
                    }
                }, urls, recyclerView).setOnItemClickListener(new OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes banners directly, which matches the order in which the
                        // URLs were collected.
                        String type = banners.get(position).clickType;
                        String value = banners.get(position).clickTarget;
                        // clickType picks the action: 2 opens clickTarget as a web page, 3 opens a
                        // bar, 4 opens a post and 5 opens a category. Any other value does
                        // nothing.
                        switch (type) {
                            case "2":
                                WebActivity.startWithUrl(activity, banners.get(position).clickTarget);
                                break;
                            case "3":
                                // Bar and post targets must be non-empty and pass
                                // NumericUtils.isNumeric before being parsed as an id. Otherwise
                                // the click does nothing.
                                if (!TextUtils.isEmpty(value) && NumericUtils.isNumeric(value))
                                    BarActivity.start(activity, Long.parseLong(value), "", 0L);
                                break;
                            case "4":
                                if (!TextUtils.isEmpty(value) && NumericUtils.isNumeric(value))
                                    PostDetailActivity.start(activity, null, Long.parseLong(value));
                                break;
                            case "5":
                                // Maps the target onto the shortcut codes. 1 gives 3 as for novel,
                                // 2 gives 6 as for magazine, 3 gives 4 as for publish, and
                                // anything else gives 5 as for comic.
                                if (value.equals("1")) {
                                    CategoryActivity.launch(activity, 3);
                                } else if (value.equals("2")) {
                                    CategoryActivity.launch(activity, 6);
                                } else if (value.equals("3")) {
                                    CategoryActivity.launch(activity, 4);
                                } else {
                                    CategoryActivity.launch(activity, 5);
                                }
                                break;
                        }
                    }
                });
            } else {
                categoryLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Each shortcut opens CategoryActivity with its own fixed code, and the banner's type
            // 5 targets reuse these codes.
            switch (view.getId()) {
                case R.id.publish:
                    CategoryActivity.launch(activity, 4);
                    break;
                case R.id.novel:
                    CategoryActivity.launch(activity, 3);
                    break;
                case R.id.comic:
                    CategoryActivity.launch(activity, 5);
                    break;
                case R.id.magazine:
                    CategoryActivity.launch(activity, 6);
                    break;
            }
        }
    }

    /**
     * Always four rows, each position with its own view type, so a holder is only ever rebound to
     * the same kind of row.
     */
    private class BarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int i) {
            // Positions 0 to 2 return their own index and position 3 returns 3. For example,
            // position 2 gives type 2, which onCreateViewHolder turns into a hot-bars row.
            int type = 3;
            if (i == 0) {
                type = 0;
            } else if (i == 1) {
                type = 1;
            } else if (i == 2) {
                type = 2;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // View type 1 shows the recommended bars, 2 the hot bars, the rest the new bars
            if (type == 0) {
                // Type 0 is the banner header, inflated against the parent for its layout params
                // but not attached to it.
                return new BannerHeadHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_bar_recommend_head, viewGroup, false)
                );
            } else if (type == 1) {
                return new BarListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_bar_recommend_content, viewGroup, false), 2);
            } else if (type == 2) {
                return new BarListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_bar_recommend_content, viewGroup, false), 1);
            }
            return new BarListHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_bar_recommend_content, viewGroup, false), 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Casts by position rather than by type. This holds because getItemViewType gives type
            // 0 to position 0 only.
            if (position == 0) {
                BannerHeadHolder videoHolder = (BannerHeadHolder) viewHolder;
                videoHolder.bindItem(null);
            } else {
                BarListHolder imageHolder = (BarListHolder) viewHolder;
                imageHolder.bindItem(null);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed count: all four rows exist even when their lists are empty, and an empty row
            // only hides its title.
            return 4;
        }
    }
}
