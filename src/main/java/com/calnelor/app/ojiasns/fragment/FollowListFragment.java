/*
 * loadData requests one page from a relationship endpoint and merges it into items; filter then
 * copies the rows that match the search text into shown, which is what the adapter reads, and
 * notifies the adapter. Each completed load, each edit of the search box and each finished follow
 * toggle runs filter again, so the list reflects items and the current query. The follow state on
 * the buttons comes from userFollowDao, not from the response.
 */
package com.calnelor.app.ojiasns.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.RelationApi;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.model2.UserFollowing;
import com.calnelor.app.ojiasns.model2.UserFollowingResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

/**
 * The fans (typeTo 1) or the followed users (typeTo 2) of targetUid, 20 a page, from url when one
 * is given. The search box keeps the rows whose nick holds its text; a row opens the user's page,
 * its button follows or unfollows (kept in userFollowDao). Views are bound by FollowListFragment_.
 */
public class FollowListFragment extends BaseRefreshFragment {

    /**
     * Set from the arguments before initView; hint and url may stay null.
     */
    String hint;
    long targetUid;
    String titleName;
    String url;
    int typeTo;
    /**
     * Every loaded page in load order; emptied on a first-page load and never bound directly.
     */
    ArrayList<UserFollowing> items = new ArrayList<>();

    InputMethodManager inputMethodManager;
    UserFollowDao userFollowDao;
    EditText searchInput;

    /**
     * The filtered view of items that the adapter binds from; filter rebuilds it whole.
     */
    private final ArrayList<UserFollowing> shown = new ArrayList<>();

    /**
     * Opens the list with the "TA" title.
     */
    public static void start(Activity activity, long uid, int type) {
        launch(activity, false, uid, type);
    }

    /**
     * mine picks the title: "我的粉丝" rather than "TA的粉丝".
     */
    public static void launch(Activity activity, boolean mine, long uid, int type) {
        Bundle args = new Bundle();
        args.putLong("targetUid", uid);
        args.putInt("typeTo", type);
        // Type 1 gives the fans title, any other value the follow title.
        String title = (mine ? "我的" : "TA的") + (type == 1 ? "粉丝" : "关注");
        // The args Bundle is passed on for the started fragment to read.
        FragmentActivity.start(activity, title, FollowListFragment_.class.getName(), args);
    }

    @Override
    protected void initView() {
        // No divider before the first or after the last row.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
        if (hint != null) {
            searchInput.setHint(hint);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the rows already loaded; no new request is sent.
                filter();
            }
        });
    }

    @Override
    protected void loadData(final String page, boolean refresh) {
        // An explicit url wins; otherwise typeTo 2 asks for followings and any other value for
        // followers.
        String path = url != null ? url : ApiHost.getBaseUrl()
                + (typeTo == 2 ? "/relationship/followings.do" : "/relationship/followers.do");
        CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty, path);
        request.addParam("targetUid", targetUid);
        // Fixed page size of 20.
        request.addParam("count", 20);
        request.addParam("page", page);
        request.execute(new BaseJsonListener<UserFollowingResponse>() {
            @Override
            public void onResult(int statusCode, UserFollowingResponse response) {
                // The fragment may have been detached while the request ran; the result is then
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                if (items == null) {
                    items = new ArrayList<>();
                }
                // A null page marks the first page, so earlier rows are discarded before the new
                // ones are added.
                if (page == null) {
                    items.clear();
                }
                if (response.list != null) {
                    items.addAll(response.list);
                }
                // Hands the response to the base class for its paging state before the rows are
                // shown.
                updatePageInfo(response);
                filter();
            }
        });
    }

    /** Shows the loaded rows whose nick holds the search text (all of them for no text). */
    private void filter() {
        // Trimmed; before the view exists the query is empty and every row with a user passes.
        String query = searchInput != null ? searchInput.getText().toString().trim() : "";
        shown.clear();
        if (items != null) {
            for (UserFollowing item : items) {
                // Rows without a user are always left out, even with no query; the match is
                // case-sensitive and may sit anywhere in the nick.
                if (item.user != null && (TextUtils.isEmpty(query) || (item.user.nick != null && item.user.nick.contains(query)))) {
                    shown.add(item);
                }
            }
        }
        // Guards the case where filter runs before the list or its adapter exists.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new RecyclerView.Adapter<FollowHolder>() {
            @Override
            public FollowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FollowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_follow, parent, false));
            }

            @Override
            public void onBindViewHolder(FollowHolder holder, int position) {
                // Binds from shown, so positions refer to the filtered list.
                holder.bind(shown.get(position));
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        };
    }

    class FollowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView avatarView;
        final TextView nickView;
        final TextView signView;
        final TextView followButton;
        UserFollowing item;

        FollowHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.head_image);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            signView = (TextView) itemView.findViewById(R.id.sign);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            itemView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        void bind(UserFollowing item) {
            this.item = item;
            ImageLoader.getInstance().displayImage(item.user.head, avatarView, OjiaApplication.portraitOptions);
            nickView.setText(item.user.nick);
            signView.setText(item.user.sign);
            // Without a DAO every row reads as not followed.
            boolean followed = userFollowDao != null && userFollowDao.isFollow(item.user.id);
            followButton.setText(followed ? "已关注" : "关注");
        }

        @Override
        public void onClick(View v) {
            // Guards against a click before the first bind or after the fragment is detached.
            if (item == null || getActivity() == null) {
                return;
            }
            if (v == followButton) {
                // Copied so the callback updates the user that was clicked even if the holder is
                // rebound meanwhile.
                final long uid = item.user.id;
                boolean followed = userFollowDao != null && userFollowDao.isFollow(uid);
                // Sends 1 when the user is followed now and 0 otherwise; the returned result goes
                // to userFollowDao.follow, and filter rebinds every row so the button text catches
                // up.
                RelationApi.toggleFollow(uid, followed ? 1 : 0, new RelationApi.IntCallback() {
                    @Override
                    public void onResult(int result) {
                        if (userFollowDao != null) {
                            userFollowDao.follow(uid, result);
                        }
                        filter();
                    }
                });
            } else {
                // Closes the keyboard before leaving for the user's page.
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                UserPostActivity.startPersonal(getActivity(), v, item.user);
            }
        }
    }
}
