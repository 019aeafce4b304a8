/*
 * Loads the signed-in user's followers page by page into followings, then keeps matches as the
 * subset whose nick contains the trimmed search text; the adapter shows matches only. Every text
 * change and every loaded page reruns the filter over all of followings and refreshes the adapter.
 * Tapping a row hides the keyboard, posts the chosen user on the default EventBus and closes the
 * host activity, so any listener must be registered before this screen finishes.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model.UserBaseList;
import com.calnelor.app.ojiasns.model2.UserFollowing;
import com.calnelor.app.ojiasns.model2.UserFollowingResponse;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The @ picker: the signed-in user's followers, narrowed to the nicks that hold the text typed in
 * search_at. The chosen user is posted as a UserBaseList labelled "search".
 */
public class AtContactsSearchFragment extends BaseRefreshFragment {

    /**
     * These three fields are never assigned in this class, and they must be set before initView,
     * loadData or a row click uses them.
     */
    EditText searchEditText;
    InputMethodManager inputMethodManager;
    UserPreferences userSession;

    /**
     * followings holds every follower loaded so far across pages, and matches is the filtered
     * subset the adapter reads, so filter must run after any change to followings.
     */
    private final List<UserFollowing> followings = new ArrayList<>();
    private final List<UserFollowing> matches = new ArrayList<>();

    public static void start(Activity activity, Bundle args) {
        // The fragment is hosted by FragmentActivity under the AtContactsSearchFragment_ class
        // name, so it runs in its own activity, which onClick later finishes.
        FragmentActivity.start(activity, null, AtContactsSearchFragment_.class.getName(), args, false);
    }

    void onBackClick(View v) {
        getActivity().finish();
    }

    @Override
    protected void initView() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void loadData(final String page, boolean forceReload) {
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty, ApiHost.getBaseUrl() +
                "/relationship/followers.do");
        // Each page requests up to 80 followers of the signed-in user's id.
        request.addParam("targetUid", userSession.id().get());
        request.addParam("count", 80);
        request.addParam("page", page);
        request.execute(new BaseJsonListener<UserFollowingResponse>() {
            @Override
            public void onResult(int statusCode, UserFollowingResponse response) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // neither the list nor the adapter is touched.
                if (getActivity() == null) {
                    return;
                }
                // A null or "0" page marks a fresh load, so the old list is cleared. Later pages
                // are appended, and a follower returned twice appears twice.
                if (page == null || page.equals("0")) {
                    followings.clear();
                }
                // A null list counts as an empty page, but the page info is still updated.
                if (response.list != null) {
                    followings.addAll(response.list);
                }
                updatePageInfo(response);
                filter();
            }
        });
    }

    void filter() {
        // With empty text, contains("") is true for every non-null nick, so every loaded follower
        // that has a nick is shown.
        String text = searchEditText.getText().toString().trim();
        matches.clear();
        for (UserFollowing item : followings) {
            // Followers with no user or no nick never match, even for an empty search. Matching is
            // case-sensitive: the text "an" keeps the nick "Dan" but not "Anna".
            if (item.user != null && item.user.nick != null && item.user.nick.contains(text)) {
                matches.add(item);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new RecyclerView.Adapter<ContactHolder>() {
            @Override
            public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ContactHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_rela_contacts, parent, false));
            }

            @Override
            public void onBindViewHolder(ContactHolder holder, int position) {
                holder.bindItem(matches.get(position));
            }

            @Override
            public int getItemCount() {
                return matches.size();
            }
        };
    }

    private class ContactHolder extends ClickViewHolder {

        ImageView avatarView;
        ImageView vipView;
        TextView nickView;
        UserBase user;

        ContactHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.head_image);
            vipView = (ImageView) itemView.findViewById(R.id.vipLv);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            user = ((UserFollowing) item).user;
            ImageLoader.getInstance().displayImage(user.head, avatarView, OjiaApplication.portraitOptions);
            // vipLv counts from 1, so level 3 shows OjiaApplication.vipIcons[2]; a level of 0 or
            // below hides the badge.
            if (user.vipLv > 0) {
                vipView.setVisibility(View.VISIBLE);
                vipView.setImageResource(OjiaApplication.vipIcons[user.vipLv - 1]);
            } else {
                vipView.setVisibility(View.GONE);
            }
            nickView.setText(user.nick);
        }

        @Override
        public void onClick(View v) {
            // The choice is wrapped as a one-element list and labelled "search" for the
            // subscribers of UserBaseList events.
            List<UserBase> list = new ArrayList<>();
            list.add(user);
            UserBaseList chosen = new UserBaseList(list);
            chosen.label = "search";
            // The keyboard is hidden from the search field's window before the event is posted and
            // the activity finishes.
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            EventBus.getDefault().post(chosen);
            getActivity().finish();
        }
    }
}
