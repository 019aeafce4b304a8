/*
 * Shows the paged list of gift records for one author. startAuthorGift opens the hosting activity,
 * and newInstance builds the fragment with the author id in its arguments. loadData asks the
 * server for up to 40 records from a timeline cursor, replaces the list on the first page, appends
 * on later pages, then redraws the whole adapter. GiftAdapter and GiftViewHolder read the shared
 * giftRecords list, which onDestroy empties and nulls, so the callback recreates it and the item
 * count treats null as empty.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.AuthorGiftActivity_;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.GiftRecordAuthor;
import com.calnelor.app.ojiasns.bar.model.GiftRecordAuthorResponse;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class AuthorGiftFragment extends BaseTimelineFragment
{
    /**
     * Author whose gifts are listed; the subclass assigns it from the "authorId" argument during
     * onCreate, before any request uses it.
     */
    long authorId;

    /**
     * Shared by the request callback, the adapter and the row click handler; may be null after
     * onDestroy or after restoring a state that lacked it.
     */
    ArrayList<GiftRecordAuthor> giftRecords = new ArrayList<>();

    public static void startAuthorGift(Activity activity, long authorId)
    {
        // The activity receives the id as the "authorId" extra, the same key newInstance uses for
        // the fragment argument.
        Intent intent = new Intent(activity, AuthorGiftActivity_.class);
        intent.putExtra("authorId", authorId);
        activity.startActivity(intent);
    }

    public static Fragment newInstance(long authorId)
    {
        // Instantiates the binding subclass rather than this class, because that subclass reads
        // the argument and looks up the views.
        Fragment fragment = new AuthorGiftFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("authorId", authorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView()
    {
        // One 8dp value, converted to pixels, sets the left and right list padding and the gap the
        // decoration puts between rows.
        int padding = DensityUtil.dpToPx(8F);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(padding, true));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (giftRecords != null) giftRecords.clear();
        giftRecords = null;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter()
    {
        return new GiftAdapter();
    }

    @Override
    protected void loadData(final String timeline, boolean refresh)
    {
        CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,
                ApiHost.getBaseUrl() + "/userGift/authorList.do");
        // A pull-to-refresh skips the cache so the list shows current data; paging requests keep
        // caching and switch to the alternate listener instead.
        if (refresh) request.setShouldCache(false);
        request.setUseAltListener(!refresh);
        request.addParam("authorId", authorId);
        request.addParam("timeline", timeline);
        request.addParam("count", 40);
        request.execute(new BaseJsonListener<GiftRecordAuthorResponse>()
        {
            @Override
            public void onResult(int code, GiftRecordAuthorResponse response)
            {
                // The reply can arrive after the fragment has left its activity, and the update is
                // dropped then.
                if (getActivity() == null) return;

                // Covers a response that arrives after onDestroy nulled the list, or after a
                // restore that returned no list.
                if (giftRecords == null) giftRecords = new ArrayList<>();

                // The second argument is 1 when response.next equals 1 and 2 for any other value;
                // for example, next of 0 gives 2.
                applyCursor(response.timeline, response.next != 1 ? 2 : 1);
                // a missing or "0" timeline means the first page, which replaces the list
                if (timeline == null || timeline.equals("0"))
                    giftRecords.clear();
                // A missing or empty page leaves the list as it is, so a first page with no
                // records ends with an empty list.
                if (response.records != null && !response.records.isEmpty())
                    giftRecords.addAll(response.records);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private class GiftAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createGiftViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindViewHolder(((GiftViewHolder) holder), position);
        }

        @Override
        public int getItemCount()
        {
            // Reporting zero for a null list keeps the adapter from failing once onDestroy has
            // run.
            return giftRecords == null ? 0 : giftRecords.size();
        }

        public void bindViewHolder(GiftViewHolder holder, int position)
        {
            GiftRecordAuthor item = giftRecords.get(position);
            if (item == null) return;

            // The giver's nickname gets a fixed suffix, and the gift name view is set to empty so
            // a recycled row shows no stale text.
            holder.nameText.setText(item.user.nick + "赠送");
            ImageLoader.getInstance().displayImage(item.giftImgUrl, holder.iconView);
            holder.giftNameText.setText("");
            // For example, a count of 3 shows as "X 3".
            holder.countText.setText("X " + item.count);
            holder.timeText.setText(TimeFormatter.format2(item.createTime));
        }

        public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_history,
                    null);
            return new GiftViewHolder(view);
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView iconView;
        TextView nameText;
        TextView giftNameText;
        TextView countText;
        TextView timeText;

        public GiftViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);

            nameText = (TextView) itemView.findViewById(R.id.to_someone_name_tv);
            iconView = (ImageView) itemView.findViewById(R.id.gift_icon_iv);
            giftNameText = (TextView) itemView.findViewById(R.id.gift_name_tv);
            countText = (TextView) itemView.findViewById(R.id.count_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition returns NO_POSITION while the row is being removed or a data
            // change is not yet laid out, and the click then does nothing; otherwise it opens the
            // giver's personal page from the tapped view.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            GiftRecordAuthor item = giftRecords.get(position);
            if (item != null)
                UserPostActivity.startPersonal(getActivity(), v, item.user);
        }
    }
}
