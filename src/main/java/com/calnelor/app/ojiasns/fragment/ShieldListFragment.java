/*
 * Shows the current user's shielded users, paged from the server, and lets each one be removed.
 * loadData asks the getMy endpoint for up to 20 users after a cursor, adds them to shieldedUsers
 * and passes the returned cursor to applyCursor. The adapter and the view holder both read that
 * same list by position. Tapping a row's shield button calls unshieldUser, which asks the server
 * to delete the shield, clears it in the local UserShieldDao and removes the row; tapping anywhere
 * else on the row opens the user's personal page. The views, the DAO and the restored list are
 * supplied by the ShieldListFragment_ subclass.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.dao.UserShieldDao;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.UserShieldResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class ShieldListFragment extends BaseTimelineFragment{
    /**
     * Backing list for the adapter; it grows page by page and is replaced by the saved copy when
     * the fragment is recreated.
     */
    ArrayList<UserBase> shieldedUsers = new ArrayList<UserBase>();

    /**
     * Set by the subclass, and left null if the DAO could not be created; unshieldUser checks for
     * that.
     */
    UserShieldDao shieldDao;

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(final String cursor, boolean isRefreshing) {
        CallbackRequest request = new CallbackRequest(this, this,
                R.layout.layout_empty, ApiHost.getBaseUrl() + "/userShield/getMy.do");
        request.addParam("timeline", cursor);
        request.addParam("count", 20);
        request.execute(new BaseJsonListener<UserShieldResponse>() {
            @Override
            public void onResult(int code, UserShieldResponse result) {
                if (shieldedUsers != null) {
                    // A null or "0" cursor means the first page, as on a refresh, so earlier rows
                    // are dropped before the new ones are added; any other cursor appends to the
                    // list.
                    if (cursor == null || cursor.equals("0")) {
                        shieldedUsers.clear();
                    }
                    if (result.users != null && !result.users.isEmpty()) {
                        shieldedUsers.addAll(result.users);
                    }
                    // Passes the server's timeline and next values to the base class, which keeps
                    // the cursor for the next load.
                    applyCursor(result.timeline, result.next);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new ShieldListAdapter();
    }

    private void unshieldUser(final UserBase user) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/userShield/delete.do");
        request.enableDialog(getActivity(), false);
        request.addParam("targetUid", user.id);
        request.execute(new BaseJsonListener<BaseModel>() {
            @Override
            public void onResult(int code, BaseModel result) {
                // The response can arrive after the view is gone, so nothing is touched unless the
                // list, the RecyclerView and its adapter all still exist.
                if (shieldedUsers == null || recyclerView == null || recyclerView.getAdapter() == null)
                    return;
                if (shieldDao != null) {
                    shieldDao.shield(user.id, false);
                }

                // Finds the row by id rather than by the clicked position, because the list may
                // have changed while the request ran. Only the first match is removed, and
                // notifyItemRemoved(i) animates just that row.
                for (int i = 0; i < shieldedUsers.size(); i++) {
                    UserBase user1 = shieldedUsers.get(i);
                    if (user1.id == user.id) {
                        shieldedUsers.remove(user1);
                        recyclerView.getAdapter().notifyItemRemoved(i);
                        break;
                    }
                }
            }
        });
    }

    private class ShieldListAdapter extends RecyclerView.Adapter implements ClickViewHolder.ItemClickCallback {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return newViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bind((UserViewHolder) viewHolder, i);
        }

        public UserViewHolder newViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_user_shield, viewGroup, false);
            UserViewHolder holder = new UserViewHolder(itemView);
            holder.setClickListener(ShieldListAdapter.this);
            return holder;
        }

        public void bind(UserViewHolder viewHolder, int i) {
            viewHolder.onBindPosition(i);
        }

        @Override
        public int getItemCount() {
            return shieldedUsers == null ? 0 : shieldedUsers.size();
        }

        /**
         * Both the shield button and the rest of the row report here, so the view id decides what
         * happens: the shield button unshields the user, and any other view opens the personal
         * page.
         */
        @Override
        public void onItemClick2(View view, int position, long id) {
            UserBase user = shieldedUsers.get(position);
            if (user != null) {
                if (view.getId() == R.id.shield) {
                    unshieldUser(user);
                } else {
                    UserPostActivity.startPersonal(getActivity(), view, user);
                }
            }
        }
    }

    public class UserViewHolder extends ClickViewHolder {
        ImageView portraitView;
        TextView nickView;
        Button shieldButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            shieldButton = (Button) itemView.findViewById(R.id.shield);
            // Both clicks use this holder as their listener, so onItemClick2 receives the clicked
            // view and tells the two apart by id.
            shieldButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int position) {
            UserBase item = shieldedUsers.get(position);
            ImageLoader.getInstance().displayImage(item.head, portraitView, OjiaApplication.portraitOptions);
            nickView.setText(item.getNickIncludeVip());
        }
    }
}
