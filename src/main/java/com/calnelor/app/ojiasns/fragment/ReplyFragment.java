/*
 * Shows a paged list of replies fetched from the /message/reply endpoint. loadData requests ten at
 * a time from the given timeline cursor, replaces or extends the replies list, hands the next
 * cursor and a has-more flag to applyCursor, and rebinds the adapter. ReplyAdapter sizes itself
 * from replies, and each ReplyHolder renders one entry's author avatar, nickname, time, reply text
 * and main post content.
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
import com.calnelor.app.ojiasns.bar.model.MessageRepliesModel;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.model2.MessageReplyModel;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

/**
 * 回复我的
 */
public class ReplyFragment extends BaseTimelineFragment {

    /**
     * Backing list for ReplyAdapter; row positions index straight into it.
     */
    private ArrayList<MessageRepliesModel> replies = new ArrayList<MessageRepliesModel>();

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(null));
    }

    @Override
    protected void loadData(String timeline, final boolean isUpdate) {
        CallbackRequest request = new CallbackRequest(this, this,
                R.layout.layout_empty_message, ApiHost.getBaseUrl() + "/message/reply");

        // The cursor passed in is sent as timeLine; count fixes the page size at 10.
        request.addParam("timeLine", timeline);
        request.addParam("count", 10);
        request.execute(new BaseJsonListener<MessageReplyModel>() {
            @Override
            public void onResult(int i, MessageReplyModel result) {
                // Skipped when getActivity() returns null, so no list or adapter is touched.
                if (getActivity() == null) return;
                if (replies == null)
                    replies = new ArrayList<MessageRepliesModel>();
                // A refresh replaces the list while a load-more appends: after a 10-item refresh,
                // a load-more of 10 more gives 20 rows.
                if (isUpdate)
                    replies.clear();
                if (!ListUtils.isEmpty(result.replies))
                    replies.addAll(result.replies);

                // The server's timeline becomes the next cursor; hasmore is passed on as 1 or 0.
                applyCursor(result.timeline, result.hasmore ? 1 : 0);

                // The whole list is rebound, since rows may have been cleared as well as added.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    class ReplyHolder extends ClickViewHolder {

        public ImageView userHead;
        public TextView userNick;
        public TextView postTime;
        public TextView replyContent;
        public TextView mainContent;
        public ReplyHolder(View itemView) {
            super(itemView);
            userHead = (ImageView)itemView.findViewById(R.id.user_head);
            userNick = (TextView) itemView.findViewById(R.id.user_nick);
            postTime = (TextView) itemView.findViewById(R.id.post_time);
            replyContent = (TextView) itemView.findViewById(R.id.reply_content);
            mainContent = (TextView) itemView.findViewById(R.id.main_content);
        }

        @Override
        public void onBindPosition(int pos) {
            // pos indexes replies directly; the reply post's user and post and the main post must
            // all be present for the lines below.
            MessageRepliesModel replies1 = replies.get(pos);
            ImageLoader.getInstance().displayImage(replies1.replyPost.user.head, userHead, OjiaApplication.portraitOptions);
            TextViewHelper.setTextIfNotEmpty(userNick, replies1.replyPost.user.nick);
            TextViewHelper.setTextIfNotEmpty(postTime, TimeFormatter.format2(((Post) replies1.replyPost.post).createTime));
            TextViewHelper.setTextIfNotEmpty(replyContent, replies1.replyPost.post.content);
            // A null main-post content shows just the 主题: prefix instead of the text null.
            TextViewHelper.setTextIfNotEmpty(mainContent,
                    new StringBuffer().append("主题:")
                    .append(replies1.mainPost.content == null ? "" : replies1.mainPost.content)
                    .toString());
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new ReplyAdapter();
    }

    private class ReplyAdapter extends RecyclerView.Adapter implements ClickViewHolder.ItemClickCallback {

        @Override
        public void onItemClick2(View view, int pos, long position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
            bindHolder((ReplyHolder) vHolder, i);
        }

        public ReplyHolder createHolder(ViewGroup parent, int type) {
            ReplyHolder holder;

            // Inflated against the parent with attachToRoot false so the row gets the parent's
            // layout params; the adapter itself is set as the click callback.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reply, parent, false);
            holder = new ReplyHolder(view);
            holder.setClickListener(this);
            return holder;
        }

        public void bindHolder(ReplyHolder holder, int pos) {
            holder.onBindPosition(pos);
        }

        @Override
        public int getItemCount() {
            return replies.size();
        }

    }
}
