/*
 * Shows a paged timeline of message trends fetched from the /message/trends endpoint, and draws
 * each entry with one of four row layouts chosen by its type. loadData is driven by the base
 * timeline fragment with a cursor. It replaces or appends results in the shared trends list, hands
 * the server's timeline value and has-more flag to applyCursor, and refreshes the adapter.
 * TrendsAdapter reads trends for its count and view types and passes binding to PostViewHolder,
 * CommentViewHolder, FavourViewHolder or GiftViewHolder. Comment rows also fill a nested list of
 * reply histories through ReplyAdapter.
 */
package com.calnelor.app.ojiasns.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.bar.base.BaseListAdapter;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.model2.ChatDetailModel;
import com.calnelor.app.ojiasns.model2.HistoriesPost;
import com.calnelor.app.ojiasns.model2.MainPostModel;
import com.calnelor.app.ojiasns.model2.TrendsModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.ui.LinearListView;

import java.util.ArrayList;

public class ChatDetailFragment extends BaseTimelineFragment {

    /**
     * Backing list read by TrendsAdapter for count, type and binding; loadData's callback clears
     * it or appends to it.
     */
    private ArrayList<TrendsModel> trends = new ArrayList<TrendsModel>();

    /**
     * Starts FragmentActivity hosting ChatDetailFragment_ with a fixed title and an empty bundle;
     * a null context does nothing.
     */
    public static void open(Activity context, long uid) {
        if (context != null) {
            Bundle bundle = new Bundle();
            FragmentActivity.start(context, "动态消息", ChatDetailFragment_.class.getName(), bundle, true);
        }
    }

    @Override
    protected void initView() {
        // Separates rows with the shape_decoration drawable.
        recyclerView.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.shape_decoration),false, false));
    }

    @Override
    protected void loadData(String cursor, final boolean refresh) {
        // Builds the request against the API host's /message/trends path; the paging cursor is
        // sent as the timeLine parameter.
        CallbackRequest request = new CallbackRequest(this,this, R.layout.layout_empty_message, ApiHost.getBaseUrl() + "/message/trends");
        request.addParam("timeLine", cursor);
        request.execute(new BaseJsonListener<ChatDetailModel>() {

            @Override
            public void onResult(int statusCode, ChatDetailModel result) {
                // Returning here keeps the callback from touching recyclerView once the fragment
                // has left its activity.
                if(getActivity() == null) { //fragment is dead.
                    return;
                }
                // Recreates the list if it was nulled, so the clear and addAll below always have a
                // target.
                if(trends == null){
                    trends = new ArrayList<TrendsModel>();
                }
                // A refresh replaces the list and a paging load appends: with 10 entries held and
                // 5 returned, a refresh leaves 5 and a non-refresh load leaves 15.
                if (refresh) {
                    trends.clear();
                }
                if (result.trends!= null && !result.trends.isEmpty()) {
                    trends.addAll(result.trends);
                }
                // Passes the server's timeline value and the hasmore flag, as 1 for true and 0 for
                // false, to the base class's applyCursor.
                applyCursor(result.timeline, result.hasmore ? 1 : 0);
                // A full notify is used because either a clear or an append may have happened.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter reads the fragment's trends list directly rather than holding a copy.
        return new TrendsAdapter();
    }

    /**
     * Row holder for type 1 entries, laid out by item_chat_detail_post; its views are looked up
     * once here and reused across binds.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView head;
        ImageView headRectangle;
        TextView name;
        TextView nick;
        TextView time;
        TextView content;


        public PostViewHolder(View itemView) {
            super(itemView);

            head = (ImageView) itemView.findViewById(R.id.head);
            headRectangle = (ImageView) itemView.findViewById(R.id.head_rectangle);
            nick = (TextView) itemView.findViewById(R.id.nick);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);

        }

        /**
         * Fills the name, title and square image from mainPost and the avatar, nick, content and
         * time from trendsPost. A null part leaves its views showing whatever this recycled holder
         * last bound.
         */
        public void bind(TrendsModel trendsModel) {
            if (trendsModel != null) {
                if (trendsModel.mainPost != null) {
                    MainPostModel mainPost = trendsModel.mainPost;
                    // Loads the author's head into headRectangle first; when the post has
                    // pictures, the later request for the same view shows the first picture
                    // instead.
                    ImageLoader.getInstance().displayImage(mainPost.user.head, headRectangle);
                    // A nick of Ann is shown as Ann:.
                    name.setText(mainPost.user.nick + ":");
                    title.setText(mainPost.post.title);
                    if (mainPost.post.pics != null && !mainPost.post.pics.isEmpty()) {
                        ImageLoader.getInstance().displayImage(mainPost.post.pics.get(0), headRectangle);
                    }
                }
                if (trendsModel.trendsPost != null) {
                    MainPostModel trendsPost = trendsModel.trendsPost;
                    // The time comes from the inner post's createTime, read through a cast to
                    // Post, and is formatted by TimeFormatter.format2.
                    time.setText(TimeFormatter.format2(((Post) trendsPost.post).createTime));
                    // The avatar uses the application's portraitOptions, unlike the headRectangle
                    // loads, which use the loader's defaults.
                    ImageLoader.getInstance().displayImage(trendsPost.user.head, head, OjiaApplication.portraitOptions);
                    nick.setText(trendsPost.user.nick);
                    content.setText(trendsPost.post.content);
                    TimeFormatter.format2(trendsPost.createTime);
                }
            }
        }
    }

    /**
     * Row holder for type 2 entries, laid out by item_chat_detail_comment; it has the same views
     * as PostViewHolder plus replyLayout for the reply histories.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView head;
        ImageView headRectangle;
        TextView name;
        TextView nick;
        TextView time;
        TextView content;
        LinearListView replyLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            headRectangle = (ImageView) itemView.findViewById(R.id.head_rectangle);
            nick = (TextView) itemView.findViewById(R.id.nick);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);
            replyLayout = (LinearListView) itemView.findViewById(R.id.reply_layout);
        }

        /**
         * Unlike PostViewHolder.bind, this expects a non-null trendsModel; the main and trends
         * parts are filled the same way as there.
         */
        public void bind(TrendsModel trendsModel) {
            if (trendsModel.mainPost != null) {
                MainPostModel mainPost = trendsModel.mainPost;
                ImageLoader.getInstance().displayImage(mainPost.user.head, headRectangle);
                name.setText(mainPost.user.nick + ":");
                title.setText(mainPost.post.title);
                if (mainPost.post.pics != null && !mainPost.post.pics.isEmpty()) {
                    ImageLoader.getInstance().displayImage(mainPost.post.pics.get(0), headRectangle);
                }
            }
            if (trendsModel.trendsPost != null) {
                MainPostModel trendsPost = trendsModel.trendsPost;
                ImageLoader.getInstance().displayImage(trendsPost.user.head, head, OjiaApplication.portraitOptions);
                nick.setText(trendsPost.user.nick);
                content.setText(trendsPost.post.content);
                time.setText(TimeFormatter.format2(((Post) trendsPost.post).createTime));
                TimeFormatter.format2(trendsPost.createTime);

            }
            // A fresh ReplyAdapter is built on every bind. With null or empty histories,
            // replyLayout gets an adapter with no rows.
            if (trendsModel.histories != null && !trendsModel.histories.isEmpty()) {
                ReplyAdapter replyAdapter = new ReplyAdapter(trendsModel.histories);
                replyLayout.setAdapter(replyAdapter);
            } else {
                replyLayout.setAdapter(new ReplyAdapter(null));
            }
        }
    }

    /**
     * Adapter for the LinearListView of replies in a comment row; it holds the histories list as
     * given, and a null list counts as no rows.
     */
    private class ReplyAdapter extends BaseListAdapter implements View.OnClickListener {

        ArrayList<HistoriesPost> histories;

        public ReplyAdapter(ArrayList<HistoriesPost> histories) {
            this.histories = histories;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public int getCount() {
            return histories == null ? 0 : histories.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, without reuse of convertView, and its text view
            // is filled from histories at position.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_reply_comment, parent, false);
            TextView content = (TextView) root.findViewById(R.id.content);
            HistoriesPost replyPost = histories.get(position);
            if (replyPost != null) {
                if (replyPost.replyUser != null) {
                    // With a replyUser, the line joins the user nick, the fixed reply word and the
                    // target nick with two spaces on each side of the word, then a full-width
                    // colon and the content; a null target nick becomes empty, so only the colon
                    // follows the word.
                    content.setText(replyPost.user.nick + "  " + "回复" + "  " + (replyPost.replyUser.nick == null ? "" : replyPost.replyUser.nick) + "：" + replyPost.post.content);
                } else {
                    // Without a replyUser the line is just nick, full-width colon and content,
                    // e.g. Ann：hi.
                    content.setText(replyPost.user.nick + "：" + replyPost.post.content);
                }
                content.setTag(position);
            }
            return root;
        }
    }

    /**
     * Row holder for type 3 entries, laid out by item_chat_detail_favour; it has no content view,
     * so the content is shown inside the nick line.
     */
    class FavourViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView head;
        ImageView headRectangle;
        TextView name;
        TextView nick;
        TextView time;

        public FavourViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            headRectangle = (ImageView) itemView.findViewById(R.id.head_rectangle);
            nick = (TextView) itemView.findViewById(R.id.nick);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(TrendsModel trendsModel) {
            if (trendsModel.mainPost != null) {
                MainPostModel mainPost = trendsModel.mainPost;
                ImageLoader.getInstance().displayImage(mainPost.user.head, headRectangle);
                name.setText(mainPost.user.nick + ":");
                title.setText(mainPost.post.title);
            }
            if (trendsModel.trendsPost != null) {
                MainPostModel trendsPost = trendsModel.trendsPost;
                ImageLoader.getInstance().displayImage(trendsPost.user.head, head, OjiaApplication.portraitOptions);
                // Nick and content share one view, separated by three spaces: Ann and hi give Ann
                // hi.
                nick.setText(trendsPost.user.nick + "   " + trendsPost.post.content);
                time.setText(TimeFormatter.format2(((Post) trendsPost.post).createTime));
                TimeFormatter.format2(trendsPost.createTime);
            }
        }
    }

    /**
     * Row holder for type 4 entries, laid out by item_chat_detail_gift; its binding matches
     * FavourViewHolder field for field.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView head;
        ImageView headRectangle;
        TextView name;
        TextView nick;
        TextView time;

        public GiftViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            headRectangle = (ImageView) itemView.findViewById(R.id.head_rectangle);
            nick = (TextView) itemView.findViewById(R.id.nick);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(TrendsModel trendsModel) {
            if (trendsModel.mainPost != null) {
                MainPostModel mainPost = trendsModel.mainPost;
                ImageLoader.getInstance().displayImage(mainPost.user.head, headRectangle);
                name.setText(mainPost.user.nick + ":");
                title.setText(mainPost.post.title);
            }
            if (trendsModel.trendsPost != null) {
                MainPostModel trendsPost = trendsModel.trendsPost;
                ImageLoader.getInstance().displayImage(trendsPost.user.head, head, OjiaApplication.portraitOptions);
                nick.setText(trendsPost.user.nick + "   " + trendsPost.post.content);
                TimeFormatter.format2(trendsPost.createTime);
                time.setText(TimeFormatter.format2(((Post) trendsPost.post).createTime));
            }
        }
    }

    // view types: 1 post, 2 comment, 3 favour, 4 gift
    private class TrendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickViewHolder.ItemClickCallback{

        /**
         * Inflates the layout and builds the holder that match the type returned by
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder v = null;
            if (viewType == 1) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_detail_post, parent, false);
                v = new PostViewHolder(root);
            } else if (viewType == 2) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_detail_comment, parent, false);
                v = new ChatDetailFragment.CommentViewHolder(root);
            } else if (viewType == 3) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_detail_favour, parent, false);
                v = new FavourViewHolder(root);
            } else if (viewType == 4) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_detail_gift, parent, false);
                v = new GiftViewHolder(root);
            }
            return v;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is read again from trends, so each holder is cast to the class that
            // onCreateViewHolder made for that type.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 1) {
                ((PostViewHolder) holder).bind(trends.get(position));
            }
            if (itemViewType == 2) {
                ((ChatDetailFragment.CommentViewHolder) holder).bind(trends.get(position));
            }
            if (itemViewType == 3) {
                ((ChatDetailFragment.FavourViewHolder) holder).bind(trends.get(position));
            }
            if (itemViewType == 4) {
                ((ChatDetailFragment.GiftViewHolder) holder).bind(trends.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Returns trends.size(); an empty list gives 0, so no position is requested while the
            // list is empty.
            return trends.isEmpty()?0:trends.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is the type field of the entry at position, which must be 1 to 4 for
            // onCreateViewHolder to build a holder.
            return trends.isEmpty()?0:trends.get(position).type;
        }

        @Override
        public void onItemClick2(View view, int position, long id) {

        }
    }
}
