/*
 * Shows one user's profile as a single RecyclerView: row 0 is a header with avatar, name,
 * signature, follow button, four counts and four tabs, and the rows below come from one of four
 * lists chosen by tabMode. Each load goes through loadData, which first requests the user's info
 * and then, from that request's onFinish, calls loadList to fetch the active tab's page using the
 * timeline cursor and mainUid. The page's callback fills the matching list, clearing it first on
 * refresh, passes the next cursor to applyCursor and redraws the whole adapter, which also rebinds
 * the header with the latest userInfo. TabAdapter shifts every position by one for the header and
 * picks the holder type from tabMode. Clicking a header tab switches tabMode and reloads the first
 * page.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.RelationApi;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.model.HomepageListModel;
import com.calnelor.app.ojiasns.bar.model.InfosModel;
import com.calnelor.app.ojiasns.bar.model.UserInfo;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.news.bean.BarV3;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserFragment extends BaseTimelineFragment {
    private ArrayList<PostV3> posts = new ArrayList<>();
    private ArrayList<PostV3> replies = new ArrayList<>();
    private ArrayList<UserTokenV3> followUsers = new ArrayList<>();
    private ArrayList<BarV3> followBars = new ArrayList<>();
    private UserInfo userInfo;

    /**
     * Returns silently when there is no current activity; otherwise puts the id into the arguments
     * under "uid" and asks FragmentActivity to host UserFragment_ by class name, passing the
     * trailing false through unchanged.
     */
    public static void open(Activity current, long uid) {
        if(current == null){
            return;
        }
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        FragmentActivity.start(current, null, UserFragment_.class.getName(), args, false);
    }

    @Override
    protected void initView() {
        // The null check only matters if setupToolbarScrollToTop is overridden, because the
        // version here always builds a new decoration.
        RecyclerView.ItemDecoration scrollTopDecoration =  setupToolbarScrollToTop();
        if(null != scrollTopDecoration){
            recyclerView.addItemDecoration(scrollTopDecoration);
        }
    }

    RecyclerView.ItemDecoration setupToolbarScrollToTop() {
        // The two false flags go to DividerDecoration as they are; the decoration is built on the
        // hosting activity.
        DividerDecoration dividerDecoration = new DividerDecoration(getActivity(), false, false);
        return dividerDecoration;
    }

    // 111: replies, 222: posts, 333: followed bars, 444: followed users
    private int tabMode = 0;
    /**
     * The profile owner's id; every request in this class sends it as "mainUid".
     */
    long uid;
    private boolean loading2 = false;
    /**
     * Sends the profile-info request and returns true. The list request is chained from onFinish
     * rather than onResult, so it waits for the info call to complete but is not gated on a result
     * being delivered. Because loadData always comes here, both the first page and every later
     * page re-fetch the user info before the list.
     */
    private boolean loadUserInfo(final String timeline, final boolean refresh) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl()+"/user/getMainUserInfo");
        request.addParam("mainUid", uid);
        request.execute(new BaseJsonListener<UserInfo>() {


            @Override
            public void onResult(int code, UserInfo userInfo) {
                // Only stores the info and does not redraw; the header shows it when loadList's
                // callback calls notifyDataSetChanged.
                UserFragment.this.userInfo = userInfo;
            }

            @Override
            public void onFinish() {
                loadList(timeline, refresh);
            }
        });
        loading2 = true;
        return loading2;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadList(final String timeline, final boolean refresh) {
        // tabMode starts at 0, and until this line runs getItemCount returns 0, so not even the
        // header shows; the first load therefore opens the posts tab.
        if(tabMode == 0){
            tabMode = 222;
        }
        switch (tabMode){
            case 111:{
                // Every tab builds its request the same way: the fragment is passed twice to
                // CallbackRequest together with the empty-state layout, then the timeline cursor
                // (null on a tab switch) and mainUid are added.
                CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,ApiHost.getBaseUrl()+"/post/getUserApplyList");
                request.addParam("timeline", timeline);
                request.addParam("mainUid", uid);
                request.execute(new BaseJsonListener<HomepageListModel>() {

                    @Override
                    public void onResult(int code, HomepageListModel homepageListModel) {
                        // Results that arrive after the fragment has left its activity are
                        // dropped, so the list and adapter are not touched.
                        if(getActivity() == null){
                            return;
                        }
                        if(replies == null){
                            replies = new ArrayList<PostV3>();
                        }
                        // A refresh replaces the list; without it the new page is appended, which
                        // is how paging accumulates rows.
                        if (refresh) {
                            replies.clear();
                        }
                        // Flattens each thread into rows: the master post becomes viewType 1, its
                        // replies viewType 2, and the last reply viewType 3 carrying the bar name.
                        // For example a master M with replies a, b and c yields M(1), a(2), b(2),
                        // c(3). Entries without a master post are skipped along with their
                        // replies.
                        if (homepageListModel.infos != null && !homepageListModel.infos.isEmpty()) {
                            for (InfosModel infosModel : homepageListModel.infos) {
                                PostV3 postMaster = infosModel.post;
                                if(postMaster == null){
                                    continue;
                                }
                                // Read before the loop so every reply row can show the master's
                                // comment and support counts, narrowed to int.
                                long old = postMaster.commentCount;
                                long old_p = postMaster.supportCount;
                                postMaster.viewType = 1;
                                replies.add(postMaster);
                                if (infosModel.posts != null) {
                                    for (int i = 0; i < infosModel.posts.size(); i++) {
                                        PostV3 one = infosModel.posts.get(i);
                                        one.commentCount = (int) old;
                                        one.supportCount = (int) old_p;
                                        one.viewType = 2;
                                        if (i == infosModel.posts.size() - 1) {
                                            one.viewType = 3;
                                            one.barName = infosModel.bar.name;
                                        }
                                        // Reply rows keep the master id so their click handlers
                                        // open the whole thread rather than the single reply.
                                        one.masterId = postMaster.id;
                                        replies.add(one);
                                    }
                                }
                            }
                        }
                        // hasmore is turned into 1 or 0 for applyCursor, and the returned timeline
                        // becomes the cursor for the next page.
                        int mHasMoreEnd = homepageListModel.hasmore ? 1 : 0;
                        applyCursor(homepageListModel.timeline, mHasMoreEnd);
                        // A full redraw is needed because the header counts and tab underline are
                        // rebound together with the rows.
                        recyclerView.getAdapter().notifyDataSetChanged();

                    }
                });
            }
            break;
            case 222:{
                CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,
                        ApiHost.getBaseUrl()+"/post/getPostList");
                request.addParam("timeline", timeline);
                request.addParam("mainUid", uid);
                request.execute(new BaseJsonListener<HomepageListModel>() {

                    @Override
                    public void onResult(int code, HomepageListModel homepageListModel) {
                        if(getActivity() == null){
                            return;
                        }
                        if(posts == null){
                            posts = new ArrayList<PostV3>();
                        }

                        if (refresh) {
                            posts.clear();
                        }
                        if (homepageListModel.list != null && !homepageListModel.list.isEmpty()) {
                            // The posts tab appends the returned posts unchanged; a null or empty
                            // page only moves the cursor.
                            posts.addAll(homepageListModel.list);
                        }
                        int mHasMoreEnd = homepageListModel.hasmore ? 1 : 0;
                        applyCursor(homepageListModel.timeline, mHasMoreEnd);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
            break;
            case 333:{
                CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,ApiHost.getBaseUrl()+"/bar/list/userattention");
                request.addParam("timeline", timeline);
                request.addParam("mainUid", uid);
                request.execute(new BaseJsonListener<HomepageListModel>() {

                    @Override
                    public void onResult(int code, HomepageListModel homepageListModel) {
                        if (getActivity() == null) {
                            return;
                        }
                        if(followBars == null){
                            followBars = new ArrayList<>();
                        }
                        if (refresh) {
                            followBars.clear();
                        }
                        if (homepageListModel.bars != null && !homepageListModel.bars.isEmpty()) {
                            // Followed bars are appended as returned, and BarFollowHolder reads
                            // them by index.
                            followBars.addAll(homepageListModel.bars);
                        }
                        int mHasMoreEnd = homepageListModel.hasmore ? 1 : 0;
                        applyCursor(homepageListModel.timeline, mHasMoreEnd);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
            break;
            case 444:{
                CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,
                        ApiHost.getBaseUrl()+"/user/attentionUserInfo");
                request.addParam("timeline", timeline);
                request.addParam("mainUid", uid);
                request.execute(new BaseJsonListener<HomepageListModel>() {

                    @Override
                    public void onResult(int code, HomepageListModel homepageListModel) {
                        if (getActivity() == null) {
                            return;
                        }
                        if(null == followUsers){
                            followUsers = new ArrayList<>();
                        }
                        if (refresh) {
                            followUsers.clear();
                        }
                        if (homepageListModel.userinfos != null && !homepageListModel.userinfos.isEmpty()) {
                            // Followed users are appended as returned, and UserFollowHolder reads
                            // them by index.
                            followUsers.addAll(homepageListModel.userinfos);
                        }
                        int mHasMoreEnd = homepageListModel.hasmore ? 1 : 0;
                        applyCursor(homepageListModel.timeline, mHasMoreEnd);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void loadData(final String timeline, final boolean refresh) {
        loadUserInfo(timeline, refresh);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new TabAdapter();
    }

    /**
     * Maps an adapter position to replies[position - 1] and returns the row type stored during
     * flattening (1, 2 or 3). Position 1 is always replies[0], which is a master post, so it gives
     * 1. A null entry yields 0, the header type.
     */
    int getPostViewType(int position) {
        PostV3 p = (PostV3) replies.get(position - 1);
        return p != null ? p.viewType : 0;
    }

    /**
     * Row 0 is always the header, so every list index is the adapter position minus one, both in
     * binding and in the holders' click handlers.
     */
    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickViewHolder.ItemClickCallback {
        /**
         * Builds the holder for each view type produced by getItemViewType(int); any other type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if (viewType == 0) {
                vh = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_top, parent, false));
            } else if (viewType == 1) {
                vh = new PostMasterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_master, parent, false));
            } else if (viewType == 2) {
                vh = new ReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply, parent, false));
            } else if (viewType == 3) {
                vh = new ReplyEndHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply_end, parent, false));
            }else if (viewType == 4) {
                vh = new PostListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post, parent, false));
            }else if (viewType == 5){
                vh = new UserFollowHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_follow, parent, false));
            }else if (viewType == 6){
                vh = new BarFollowHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_my_barlist, parent, false));
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from tabMode, so the holder casts below rely on tabMode not
            // changing between creating and binding a row; each tab switch redraws the whole list
            // to keep that true.
            int itemType = getItemViewType(position);
            if (itemType == 0) {
                ((HeaderHolder) holder).bindHeader();
            }
            if (itemType == 1) {
                PostV3 p = (PostV3) replies.get(position -1);
                ((PostMasterHolder) holder).bind(p, position - 1);
            }
            if (itemType == 2) {
                PostV3 p = (PostV3) replies.get(position - 1);
                ((ReplyHolder) holder).bind(p, position - 1);
            }
            if (itemType == 3) {
                PostV3 p = (PostV3) replies.get(position - 1);
                ((ReplyEndHolder) holder).bind(p, position - 1);
            }
            if (itemType == 4) {
                PostV3 p = (PostV3) posts.get(position - 1);
                ((PostListHolder) holder).bind(p, position - 1);
            }
            if (itemType == 5) {
                ((UserFollowHolder) holder).onBindPosition(position-1);
            }
            if (itemType == 6) {
                ((BarFollowHolder) holder).onBindPosition(position-1);
            }
        }

        @Override
        public int getItemCount() {
            // Counts one header row plus the active list. For example 20 loaded posts give 21
            // rows, while tabMode 0 gives 0 rows.
            int size = 0;
            switch (tabMode){
                case 111:
                    size = replies.size() + 1;
                    break;
                case 222:
                    size = posts.size()+1;
                    break;
                case 333:
                    size = followBars.size() + 1;
                    break;
                case 444:
                    size = followUsers.size() + 1;
                    break;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            int itemType = 0;
            // Position 0 is the header in every tab; the rest take one fixed type per tab, except
            // replies, whose type comes from each row.
            if (position == 0) {
                itemType = 0;
            } else {
                if(tabMode == 222){
                    itemType = 4;
                }else if(tabMode == 111){
                    itemType = getPostViewType(position);
                } else if(tabMode == 444){
                    itemType = 5;
                } else if(tabMode == 333){
                    itemType = 6;
                }
            }
            return itemType;
        }

        /**
         * Left empty; clicks are handled by each holder's own listener.
         */
        @Override
        public void onItemClick2(View v, int position, long extra) {
        }
    }

    /**
     * Both branches keep the button visible; only the activated flag carries the follow state.
     */
    private void setFollowState(boolean following,Button btnFollow) {
        if (following) {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setActivated(true);

        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setActivated(false);
        }
    }

    /**
     * Registers itself as the row's click listener, and subclasses override onClick. bind receives
     * the list index already shifted by one, and subclasses keep it for their clicks.
     */
    abstract class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PostHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        abstract void bind(PostV3 post, int position);
    }

    /**
     * The post, reply, favour and bars_atten tabs select tabMode 222, 111, 444 and 333, and each
     * tab's underline view marks the active one.
     */
    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nameView;
        TextView signView;
        Button followButton;
        TextView postCountView;
        TextView replyCountView;
        TextView favourCountView;
        TextView barsCountView;
        LinearLayout postTab;
        LinearLayout replyTab;
        LinearLayout favourTab;
        LinearLayout barsTab;
        View postLine;
        View replyLine;
        View favourLine;
        View barsLine;

        public HeaderHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.portrait);
            nameView = (TextView) itemView.findViewById(R.id.name);
            signView = (TextView) itemView.findViewById(R.id.sign);
            followButton = (Button) itemView.findViewById(R.id.follow);
            postCountView = (TextView) itemView.findViewById(R.id.post_count);
            replyCountView = (TextView) itemView.findViewById(R.id.reply_count);
            favourCountView = (TextView) itemView.findViewById(R.id.favour_count);
            barsCountView = (TextView) itemView.findViewById(R.id.bars_count);
            postTab = (LinearLayout) itemView.findViewById(R.id.post);
            replyTab = (LinearLayout) itemView.findViewById(R.id.reply);
            favourTab = (LinearLayout) itemView.findViewById(R.id.favour);
            barsTab = (LinearLayout) itemView.findViewById(R.id.bars_atten);
            postLine = itemView.findViewById(R.id.post_line);
            replyLine = itemView.findViewById(R.id.reply_line);
            favourLine = itemView.findViewById(R.id.favour_line);
            barsLine = itemView.findViewById(R.id.bars_line);
            postTab.setOnClickListener(this);
            replyTab.setOnClickListener(this);
            favourTab.setOnClickListener(this);
            barsTab.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        /**
         * Shows only the active tab's underline; any other tabMode leaves the lines as they were.
         * Profile fields need both userInfo and userInfo.info, but the four counts need only
         * userInfo. A null signature is replaced by a fixed placeholder text.
         */
        public void bindHeader() {
            if(tabMode == 222){
                postLine.setVisibility(View.VISIBLE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.GONE);
            }
            if(tabMode == 111){
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.VISIBLE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.GONE);
            }
            if(tabMode == 444){
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.VISIBLE);
                barsLine.setVisibility(View.GONE);
            }
            if(tabMode == 333){
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.VISIBLE);
            }
            if (userInfo != null) {
                if (userInfo.info != null) {
                    // A null head URL is passed as an empty string so the loader still runs for
                    // this view.
                    ImageLoader.getInstance().displayImage(userInfo.info.head == null ? "" : userInfo.info.head, avatarView, OjiaApplication.portraitOptions);
                    nameView.setText(userInfo.info.nick == null ? "" : userInfo.info.nick);
                    signView.setText(userInfo.info.sign == null ? "这个人太懒，什么都木有留下" : userInfo.info.sign);
                    setFollowState(userInfo.attention,followButton);
                    // Copies the server's follow state into the fragment-wide flag that the follow
                    // click sends as the current state.
                    if (userInfo.attention) {
                        following = true;
                    } else {
                        following = false;
                    }
                }
                postCountView.setText("" + userInfo.postnum);
                replyCountView.setText("" + userInfo.applypostnum);
                favourCountView.setText("" + userInfo.attentionuser);
                barsCountView.setText(""+userInfo.barfansnum);
            }
        }

        @Override
        public void onClick(View v) {
            // A follow click without a stored user id in UserPreferences opens login instead.
            // Otherwise it calls setAttention with the owner's id and the current following flag,
            // and applies the returned state to the button and the flag.
            switch (v.getId()) {
                case R.id.follow:
                    if (!new UserPreferences(UserFragment.this.getContext()).id().exists()) {
                        Intent login = new Intent(UserFragment.this.getActivity(), LoginActivity_.class);
                        UserFragment.this.startActivity(login);
                    } else {
                        RelationApi.setAttention(((UserTokenV3)userInfo.info).id, following, new RelationApi.BooleanCallback() {
                            @Override
                            public void onResult(boolean b) {
                                setFollowState(b, followButton);
                                following = b;
                            }
                        });
                    }
                    break;
                case R.id.post:{
                    // Reselecting the active tab does nothing. A new tab is redrawn at once, so it
                    // briefly shows whatever that list held earlier; loadData(null, true) then
                    // fetches the first page and clears the list when it arrives.
                    if(tabMode != 222){
                        tabMode = 222;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null,true);
                    }
                    break;
                }
                case R.id.reply:{
                    if(tabMode != 111){
                        tabMode = 111;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null,true);
                    }
                    break;
                }
                case R.id.favour:{
                    if(tabMode != 444){
                        tabMode = 444;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null,true);
                    }
                    break;
                }
                case R.id.bars_atten:{
                    if(tabMode != 333){
                        tabMode = 333;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null,true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Row for the posts tab; the stored index is used at click time to read posts.
     */
    private class PostListHolder extends PostHolder {
        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView replyView;
        TextView supportView;
        TextView monthView;
        TextView dayView;

        public PostListHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            contentView = (TextView) itemView.findViewById(R.id.post_content);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            replyView = (TextView) itemView.findViewById(R.id.post_reply);
            supportView = (TextView) itemView.findViewById(R.id.post_support);
            monthView = (TextView) itemView.findViewById(R.id.post_month);
            dayView = (TextView) itemView.findViewById(R.id.post_day);
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            // Empty titles and empty contents collapse their views instead of leaving blank lines.
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String c = post.simpleContent();
            if (TextUtils.isEmpty(c)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(c);
            }
            // createTime is read as milliseconds, both for the relative time text and for the day
            // and month boxes below.
            timeView.setText(TimeFormatter.format2(post.createTime));
            replyView.setText(String.valueOf(post.commentCount));
            supportView.setText(String.valueOf(post.supportCount));
            // Formats as day, the 日 mark, month, the 月 mark, then splits on 日. For example the
            // fifth of March gives "05日03月", split into "05" for the day view and "03月" for the
            // month view. SimpleDateFormat uses the device's default locale and time zone.
            String getM_D = new SimpleDateFormat("dd日" + "MM月").format(new Date(post.createTime));
            if (!TextUtils.isEmpty(getM_D)) {
                String[] mds = getM_D.split("日");
                dayView.setText(mds[0]);
                monthView.setText(mds[1]);
            }
        }

        @Override
        public void onClick(View v) {
            // The post is looked up again at click time, so the detail opens whatever currently
            // sits at that index.
            PostV3 post = (PostV3) posts.get(position);
            if (post != null) {
                PostDetailActivity.start(UserFragment.this.getActivity(), v, post.id, false);
            }
        }
    }

    /**
     * Master-post row in the replies tab; it shows simpleContent in the title view and the date of
     * lastReplyTime.
     */
    private class PostMasterHolder extends PostHolder {
        int position;
        TextView titleView;
        TextView timeView;

        public PostMasterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
        }

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            titleView.setText(post.simpleContent());
            String getD = new SimpleDateFormat("yyyy-MM-dd").format(new Date(post.lastReplyTime));
            timeView.setText(getD);
        }

        @Override
        public void onClick(View v) {
            // A master row opens its own post id, unlike reply rows, which open masterId.
            PostV3 post = (PostV3) replies.get(position);
            if (post != null) {
                PostDetailActivity.start(UserFragment.this.getActivity(), v, post.id, false);
            }
        }
    }

    /**
     * Closing row of a thread in the replies tab; it adds the bar name and the counts copied from
     * the master.
     */
    private class ReplyEndHolder extends PostHolder {
        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView barNameView;
        TextView supportView;
        TextView replyView;

        public ReplyEndHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            contentView = (TextView) itemView.findViewById(R.id.post_content);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            barNameView = (TextView) itemView.findViewById(R.id.bar_name);
            supportView = (TextView) itemView.findViewById(R.id.post_support);
            replyView = (TextView) itemView.findViewById(R.id.post_reply);
        }

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String c = post.simpleContent();
            if (TextUtils.isEmpty(c)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(c);
            }
            if (TextUtils.isEmpty(post.barName)) {
                barNameView.setText("");
            } else {
                // The bar name gets the 吧 suffix; an empty name clears the view.
                barNameView.setText(post.barName + "吧");
            }
            // A number concatenated to "" always has at least one character, so the branch that
            // shows the count is the one that runs; the same holds for the support count below.
            if (TextUtils.isEmpty("" + post.commentCount)) {
                replyView.setVisibility(View.GONE);
                replyView.setText("");
            } else {
                replyView.setVisibility(View.VISIBLE);
                replyView.setText(String.valueOf(post.commentCount));
            }
            if (TextUtils.isEmpty("" + post.supportCount)) {
                supportView.setVisibility(View.GONE);
                supportView.setText("");
            } else {
                supportView.setVisibility(View.VISIBLE);
                supportView.setText(String.valueOf(post.supportCount));
            }
            String getD = new SimpleDateFormat("yyyy-MM-dd").format(new Date(post.lastReplyTime));
            timeView.setText(getD);
        }

        /**
         * Opens the master thread through masterId; the extra false, false and -1 arguments are
         * passed to PostDetailActivity as they are.
         */
        @Override
        public void onClick(View v) {
            PostV3 post = (PostV3) replies.get(position);
            if (post != null) {
                PostDetailActivity.start(UserFragment.this.getActivity(), v, post.masterId, false,  false,-1);
            }
        }
    }

    /**
     * Middle reply of a thread: title, content and date only, and a click opens the master thread.
     */
    private class ReplyHolder extends PostHolder {
        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;

        public ReplyHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            contentView = (TextView) itemView.findViewById(R.id.post_content);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
        }

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String c = post.simpleContent();
            if (TextUtils.isEmpty(c)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(c);
            }
            String getD = new SimpleDateFormat("yyyy-MM-dd").format(new Date(post.lastReplyTime));
            timeView.setText(getD);
        }

        @Override
        public void onClick(View v) {
            PostV3 post = (PostV3) replies.get(position);
            if (post != null) {
                PostDetailActivity.start(UserFragment.this.getActivity(), v, post.masterId, false,  false,-1);
            }
        }
    }

    /**
     * Follow state of the profile owner. bindHeader sets it from userInfo.attention and the
     * setAttention callback updates it; the follow click sends it as the current state.
     */
    private boolean following = false;


    /**
     * Reads an Integer tag: -1 hides the view, 1 shows the followed background and 0 shows the
     * follow background. A null tag or any other value leaves the view as it was. The annotation
     * covers setBackground, which needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAttentionBackground(TextView mView){
        if(mView.getTag() != null){
            int action = (int) mView.getTag();
            if(action == -1){
                mView.setVisibility(View.GONE);
            }else if(action == 1){
                mView.setVisibility(View.VISIBLE);
                mView.setBackground(getResources().getDrawable(R.drawable.attentioned));
            }else if(action == 0){
                mView.setVisibility(View.VISIBLE);
                mView.setBackground(getResources().getDrawable(R.drawable.attention));
            }
        }
    }

    /**
     * Row for the followed-users tab; the follow button's tag holds 1 or 0 from the user's
     * isattention flag.
     */
    class UserFollowHolder extends ClickViewHolder{

        ImageView avatarView;
        TextView followButton;
        TextView nickView;
        TextView signView;
        int position;

        public UserFollowHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.head_image);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            signView = (TextView) itemView.findViewById(R.id.sign);

            itemView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int i) {
            position = i;
            final UserTokenV3 user = (UserTokenV3) followUsers.get(i);
            // The avatar is only loaded when a head URL exists.
            if(null != user.head){
                ImageLoader.getInstance().displayImage(user.head,avatarView,OjiaApplication.portraitOptions);
            }
            nickView.setText(user.nick);
            signView.setText(user.sign);
            int follow = user.isattention?1:0;
            followButton.setTag(follow);
            setAttentionBackground(followButton);
        }

        @Override
        public void onClick(final View view) {
            final UserTokenV3 user = (UserTokenV3) followUsers.get(position);
            if(view.getId() == R.id.follow){
                if (!new UserPreferences(UserFragment.this.getContext()).id().exists()) {
                    Intent login = new Intent(UserFragment.this.getActivity(), LoginActivity_.class);
                    UserFragment.this.startActivity(login);
                }else{
                    if(view.getTag() != null){
                        int attention = (int) view.getTag();
                        // The id is converted to a long by going through its string form.
                        RelationApi.toggleFollow(Long.parseLong(""+user.id), attention, new RelationApi.IntCallback(){
                            @Override
                            public void onResult(int re){
                                user.isattention = re == 1?true:false;
                                view.setTag(re);
                                setAttentionBackground((TextView)view);
                            }
                        });
                    }
                }
            }else{
                UserFragment.open(UserFragment.this.getActivity(), user.id);
            }
        }
    }

    /**
     * Row for the followed-bars tab; the follow button's tag is the bar's isAttention value.
     */
    class BarFollowHolder extends ClickViewHolder{
        SimpleDraweeView coverView;
        TextView nameView;
        TextView fansView;
        TextView topicsView;
        TextView followButton;
        int position;

        public BarFollowHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            nameView = (TextView) itemView.findViewById(R.id.bar_name);
            fansView = (TextView) itemView.findViewById(R.id.fans);
            topicsView = (TextView) itemView.findViewById(R.id.topics);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            followButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int i) {
            position = i;
            BarV3 barV3 = (BarV3) followBars.get(i);
            // The cover string is parsed into a Uri for the drawee view.
            coverView.setImageURI(Uri.parse(barV3.cover));
            nameView.setText(barV3.name);
            fansView.setText("粉丝：" + barV3.fansCount);
            topicsView.setText("帖子："+barV3.postCount);
            followButton.setTag(barV3.isAttention);
            setAttentionBackground(followButton);
            // Disabled when isAttention is 1, so the button only responds to bars not yet joined.
            followButton.setEnabled(barV3.isAttention != 1);
        }

        @Override
        public void onClick(final View view) {
            BarV3 barV3 = (BarV3) followBars.get(position);
            if(view.getId() == R.id.follow){
                if (!new UserPreferences(UserFragment.this.getContext()).id().exists()) {
                    Intent login = new Intent(UserFragment.this.getActivity(), LoginActivity_.class);
                    UserFragment.this.startActivity(login);
                    return;
                }
                if(view.getTag() != null){
                    int addValue = (int) view.getTag();
                    // Joins the bar with the fixed second argument 0. On success the button is
                    // marked as followed (tag 1), disabled and redrawn; the tag value read just
                    // above is not sent.
                    PostSender.addBarFans(UserFragment.this.getActivity(), barV3.id, 0, new BaseJsonListener<Serializable>(){
                        @Override
                        public void onResult(int code, Serializable object) {
                            view.setTag(1);
                            view.setEnabled(false);
                            setAttentionBackground((TextView)view);
                        }
                    });
                }
            }else{
                // A click on the row body opens a UserFragment for the bar's uid.
                UserFragment.open(UserFragment.this.getActivity(), barV3.uid);
            }
        }
    }

}
