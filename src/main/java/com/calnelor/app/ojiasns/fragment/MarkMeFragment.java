/*
 * Shows a paged list of tick messages in a recycler view, built on the timeline base fragment.
 * loadData asks the "/message/tick" endpoint for one page at the current timeline cursor. It
 * appends the returned ticks to the shared ticks list, clearing the list first on refresh, then
 * passes the response cursor and has-more flag to applyCursor and tells the adapter to redraw.
 * TickAdapter reads the same list for its count, and each TickViewHolder binds one entry's avatar,
 * nickname, formatted post time and post content.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.model2.MessageMarkModel;
import com.calnelor.app.ojiasns.model2.MessageTicksModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class MarkMeFragment extends BaseTimelineFragment{
	/**
	 * Backing list shared by loadData, which fills it, and by the adapter and view holders, which
	 * read it by position. It starts empty, so getItemCount returns 0 before the first response.
	 */
	private ArrayList<MessageTicksModel> ticks = new ArrayList<MessageTicksModel>();
	

	
	@Override
	protected void initView() {
		// Adds a single divider decoration when the view is set up; both false flags are passed to
		// DividerDecoration as they stand.
		recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
	}
	
	@Override
	protected void loadData(final String timeline, final boolean refresh) {
		CallbackRequest api = new CallbackRequest(this, this,
				R.layout.layout_empty_message, ApiHost.getBaseUrl() + "/message/tick");

		// Pages are requested ten entries at a time, keyed by the timeline cursor supplied by the
		// base class.
		api.addParam("timeLine", timeline);
		api.addParam("count", Integer.valueOf(10));
		api.execute(new BaseJsonListener<MessageMarkModel>() {

			@Override
			public void onResult(int code, MessageMarkModel model) {
				// The response can arrive after the fragment has left its activity; returning
				// early keeps the list and adapter untouched in that case.
				if (getActivity() == null) {
					return;
				}
				if (ticks == null) {
					ticks = new ArrayList<MessageTicksModel>();
				}
				// A refresh starts again from the first page, so old entries are dropped.
				// Otherwise the page is appended: 10 rows shown plus 10 received gives 20.
				if(refresh){
					ticks.clear();
				}
				if (model.ticks != null && !model.ticks.isEmpty()) {
					ticks.addAll(model.ticks);
				}
				// applyCursor takes the flag as an int, so true becomes 1 and false becomes 0.
				int hasmore = model.hasmore ? 1 : 0;
				applyCursor(model.timeline, hasmore);

				// A full data-set notification is used because a refresh may have removed rows as
				// well as added them.
				recyclerView.getAdapter().notifyDataSetChanged();
			}

		});
	}

	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		return new TickAdapter();
	}

	class TickViewHolder extends ClickViewHolder {
		public ImageView avatarView;
		public TextView nickText, timeText, contentText;

		public TickViewHolder(View v) {
			super(v);
			avatarView = (ImageView) v.findViewById(R.id.user_head);
			nickText = (TextView) v.findViewById(R.id.user_nick);
			timeText = (TextView) v.findViewById(R.id.post_time);
			contentText = (TextView) v.findViewById(R.id.reply_content);
		}

		@Override
		public void onBindPosition(int pos) {
			// pos indexes straight into ticks, so it must be below ticks.size(), which is the
			// count getItemCount reports.
			MessageTicksModel model = ticks.get(pos);
			ImageLoader.getInstance().displayImage(model.user.head, avatarView, OjiaApplication.portraitOptions);
			nickText.setText(model.user.nick);
			timeText.setText(TimeFormatter.format2(((Post) model.post).createTime));
			contentText.setText(model.post.content);
		}
	}

	private class TickAdapter extends RecyclerView.Adapter<TickViewHolder> implements ClickViewHolder.ItemClickCallback {
		public TickAdapter() {
		}

		@Override
		public TickViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			TickViewHolder holder = new TickViewHolder(LayoutInflater.from(
					parent.getContext()).inflate(R.layout.layout_markme, parent,
					false));
			holder.setClickListener(this);
			return holder;
		}

		@Override
		public void onBindViewHolder(TickViewHolder view, int position) {
			view.onBindPosition(position);
		}

		@Override
		public int getItemCount() {
			return ticks.size();
		}

		/**
		 * Item clicks are routed here by the view holders but have no effect.
		 */
		@Override
		public void onItemClick2(View childView, int position, long itemId) {

		}
	}


}
