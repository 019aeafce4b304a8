/*
 * Shows the followers list of the session user, fetched from /relationship/followers.do, and lets
 * the user pick one person to mention. loadData fetches pages of up to 80 users into the shared
 * followings list, and the adapter reads that list directly, so a refresh only needs
 * notifyDataSetChanged. Tapping a row wraps that user in a UserBaseList, posts it on the default
 * EventBus and finishes the activity. The fragment stays on the bus from onCreate to onDestroy and
 * finishes when a list labelled "search" arrives, while openSearch hands off to the search screen.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model.UserBaseList;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.UserFollowing;
import com.calnelor.app.ojiasns.model2.UserFollowingResponse;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AtContactsFragment extends BaseRefreshFragment {

    /**
     * Closes the hosting activity without posting any selection.
     */
    void onBackClick(View v) {
        getActivity().finish();
    }

    EditText searchEditText;

    void openSearch() {
        AtContactsSearchFragment.start(getActivity(), null);
    }

    protected InputMethodManager inputMethodManager;

    UserPreferences userSession;

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void loadData(final String page, boolean forceReload) {
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty, ApiHost.getBaseUrl() +
                "/relationship/followers.do");
        if (forceReload) {
            request.enableDialog(getActivity(), true);
        }
        request.addParam("targetUid", userSession.id().get());
        request.addParam("count", 80);
        request.addParam("page", page);
        request.execute(new BaseJsonListener<UserFollowingResponse>() {
            @Override
            public void onResult(int statusCode, UserFollowingResponse response) {
                // The response can arrive after the fragment has left its activity, and touching
                // views then would fail, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (page == null || page.equals("0")) {
                    followings.clear();
                }
                // A null or empty list adds nothing but still updates paging and redraws, so a
                // cleared first page shows as empty.
                if (response.list != null && !response.list.isEmpty()) {
                    followings.addAll(response.list);
                }
                updatePageInfo(response);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    public void onRefresh(boolean refresh) {

    }

    /**
     * The adapter keeps this same list object rather than a copy, so rows added here appear after
     * notifyDataSetChanged.
     */
    List<UserFollowing> followings = new ArrayList<>();

    /**
     * EventBus calls this on the main thread for each posted UserBaseList. Only the label "search"
     * closes this screen, and calling equals on the constant keeps a null label from throwing.
     */
    public void onEventMainThread(UserBaseList list) {
        if("search".equals(list.label)) {
            getActivity().finish();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter wraps the same followings list, so any adapter made later still sees the
        // current rows.
        return new AtContactsAdapter(followings);
    }

    private class AtContactsAdapter extends RecyclerView.Adapter {


        List<UserFollowing> items;

        public AtContactsAdapter(List<UserFollowing> itemss) {
            this.items = itemss;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AtContactsViewHolder) holder, position);
        }

        public void bindItem(AtContactsViewHolder holder, int position) {
            // A null entry leaves the recycled row as it was, and an exception while binding is
            // printed instead of crashing the list.
            BaseModel item = items.get(position);
            if (item != null) {
                try {
                    holder.bindItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public AtContactsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rela_contacts, parent, false);
            return new AtContactsViewHolder(view);
        }
    }

    private class AtContactsViewHolder extends ClickViewHolder {

        ImageView avatarView;
        ImageView vipView;
        TextView nickView;

        public AtContactsViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.head_image);
            vipView = (ImageView) itemView.findViewById(R.id.vipLv);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object data) {
            UserFollowing item = (UserFollowing) data;
            if (item.user != null) {
                ImageLoader.getInstance().displayImage(item.user.head, avatarView,
                        OjiaApplication.portraitOptions);
                if (item.user.vipLv > 0) {
                    vipView.setVisibility(View.VISIBLE);
                    vipView.setImageResource(OjiaApplication.vipIcons[item.user.vipLv - 1]);
                } else {
                    vipView.setVisibility(View.GONE);
                }
                nickView.setText(item.user.nick);
            }
        }

        @Override
        public void onClick(View v) {
            // Posts the chosen user as an event and closes the picker
            UserFollowing item = ((AtContactsAdapter) createAdapter()).items.get(getAdapterPosition());
            // createAdapter builds a fresh adapter, but that adapter holds the same followings
            // list, so getAdapterPosition still indexes the tapped row. A row whose user is null
            // ignores the tap.
            if (item.user != null) {
                List<UserBase> list = new ArrayList<>();
                list.add(item.user);
                EventBus.getDefault().post(new UserBaseList(list));
                getActivity().finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
