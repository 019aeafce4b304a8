/*
 * Binds a list of feed posts to RecyclerView rows. Each row shows the author, bar name, title or
 * content text, an image grid, comment and approval counts, and the last reply time. The list is
 * shared with the fragment that owns it, so changes appear after that fragment notifies the
 * adapter. A row handles taps by which view was tapped: opening the post, its comments or its bar,
 * or sending an approval. A successful approval is posted on the event bus with the row's
 * position, and the fragment updates the post in place.
 */
package com.calnelor.app.ojiasns.news.head.sug;

import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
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
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.text.TextViewFormatter;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;
import com.calnelor.app.ojiasns.news.event.IntHolder;
import com.calnelor.app.ojiasns.news.head.image.ImageGridAdapter;
import com.calnelor.app.ojiasns.news.holder.BasePostViewHolder;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.utils.Logger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<TieZiV3> posts;
    private Activity activity;

    /**
     * Holds only the most recently created holder; each createHolder call overwrites it.
     */
    private PostViewHolder lastHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast always succeeds because createHolder builds a PostViewHolder for every view
        // type.
        bindHolder((SuggestAdapter.PostViewHolder) viewHolder, position);
    }

    public SuggestAdapter(ArrayList<TieZiV3> posts, Activity activity) {
        this.posts = posts;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public SuggestAdapter.PostViewHolder createHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated whatever viewType is passed.
        lastHolder = new PostViewHolder(inflater.inflate(R.layout.list_first_sug_item, parent, false));
        return lastHolder;
    }


    public void bindHolder(final SuggestAdapter.PostViewHolder holder, final int position) {
        // Binds by adapter position into the shared posts list, so the list must not shrink
        // between notification and binding.
        holder.bindPost(posts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    /**
     * Keeps the bound item and its position so tap handlers and the image grid act on the post
     * currently shown, even after the holder is recycled.
     */
    class PostViewHolder extends BasePostViewHolder {
        private TieZiV3 item;
        PostV3 post;
        SimpleDraweeView headImage;
        TextView userName;
        TextView barName;
        TextView titleText;
        TextView contentText;
        TextView timeText;

        TextView commentCount;
        TextView approveCount;

        LinearLayout commentLayout;
        LinearLayout approveLayout;
        /**
         * Stays -1 until bindPost runs, and is then replaced on every rebind.
         */
        int position = -1;

        /**
         * Each holder has its own grid adapter. Its loadBatch reads this holder's current item, so
         * a tap opens the images of whatever post is bound at that moment.
         */
        private ImageGridAdapter<String> imageLoader = new ImageGridAdapter<String>() {
            @Override
            protected void bindImage(Context context, ImageView imageView, String image) {
                String url;
                if (!TextUtils.isEmpty(image) && image.startsWith("http:")) {
                    url = image.replaceFirst("http:", "https:");
                } else {
                    url = image;
                }
                Picasso.with(context)
                        .load(url).placeholder(R.drawable.ic_default_image).into(imageView);
            }

            @Override
            protected ImageView createImageView(Context context) {
                return super.createImageView(context);
            }

            @Override
            protected void loadBatch(Context context, int index, List<String> images) {
                // Opens the full-screen viewer on the item's bigarr list, starting at the tapped
                // grid index.
                ImageActivity.start(activity, item.postArr.bigarr, index);
            }
        };

        public PostViewHolder(View itemView) {
            super(itemView);
            // imageGrid comes from the base holder and must exist before the grid adapter is
            // attached.
            imageGrid.setAdapter(getImageLoader());
            headImage = (SimpleDraweeView) itemView.findViewById(R.id.bar_head);
            userName = (TextView) itemView.findViewById(R.id.name);
            barName = (TextView) itemView.findViewById(R.id.bar_name);
            titleText = (TextView) itemView.findViewById(R.id.bar_title);
            contentText = (TextView) itemView.findViewById(R.id.bar_content);
            timeText = (TextView) itemView.findViewById(R.id.time);
            approveCount = (TextView) itemView.findViewById(R.id.approve_number);
            commentCount = (TextView) itemView.findViewById(R.id.comment_number);
            approveLayout = (LinearLayout) itemView.findViewById(R.id.ll_approve);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);

            itemView.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            approveLayout.setOnClickListener(this);
            barName.setOnClickListener(this);
        }

        @Override
        public TieZiV3 getItem(int position_) {
            return posts.get(position_);
        }

        public ImageGridAdapter<String> getImageLoader() {
            return imageLoader;
        }

        private void bindPost(TieZiV3 item_, int position_) {
            post = item_.postArr.post;
            item = item_;
            position = position_;

            // Lets the base holder bind its shared parts from the whole item before the
            // row-specific fields are filled in.
            bind(item_);

            UserTokenV3 userInfo = item_.userInfo;
            headImage.setImageURI(UriUtil.parseUriOrNull(userInfo.head));
            userName.setText(userInfo.nick);
            SpannableStringBuilder title = post.title();
            SpannableStringBuilder content = post.content(1);
            // Four cases: both texts, title only, content only, or neither. With only content, the
            // content is shown in the title view, limited to three lines.
            if (title != null && content != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
                titleText.setMaxLines(1);
                contentText.setVisibility(View.VISIBLE);
                // With no audio and no pictures, content gets up to three lines. With pictures it
                // gets two (set just below). With audio but no pictures, the limit the recycled
                // view already had is kept.
                if (TextUtils.isEmpty(post.audio) || (post.audio.length() == 0)) {
                    if (!(post.pics == null || post.pics.isEmpty())) {
                    } else {
                        contentText.setMaxLines(3);
                        contentText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
                if (!(post.pics == null || post.pics.isEmpty())) {
                    contentText.setMaxLines(2);
                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
                // Content whose text contains "oujia" is hidden instead of displayed; the
                // formatter below still runs on the hidden view.
                if (content.toString().contains("oujia")) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(content);
                }
                TextViewFormatter.format(contentText);

            } else if (title != null) { //只有title
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
                titleText.setMaxLines(3);
                TextViewFormatter.format(titleText);
                contentText.setVisibility(View.GONE);
            } else if (content != null) { //只有content
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(content);
                titleText.setMaxLines(3);
                TextViewFormatter.format(titleText);
                contentText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
            }
            if (commentCount != null) {
                commentCount.setText(String.valueOf(post.commentCount));
            }
            if (approveCount != null) {
                approveCount.setText(String.valueOf(post.supportCount));
            }
            if (barName != null) {
                barName.setText(item_.barName);
            }

            Logger.info(SuggestFragment.class.getSimpleName(), "ispoint=" + item_.ispoint + "---content=" + content);
            // An approved post shows the pressed icon and its approve area stops responding to
            // clicks; otherwise the normal icon is shown and the area is clickable again. This
            // reset matters because holders are reused.
            if (item_.ispoint == true) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.approve_press);
                // setCompoundDrawables draws using the drawable's existing bounds, so they are set
                // to the intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                approveCount.setCompoundDrawables(drawable, null, null, null);
                approveLayout.setClickable(false);

            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.approve);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                approveCount.setCompoundDrawables(drawable, null, null, null);
                approveLayout.setClickable(true);
            }

            bindReplyTime(post);
        }

        private void bindReplyTime(PostV3 post) {
            if (timeText != null) {
                timeText.setText(TimeFormatter.format2(post.lastReplyTime));
            }
        }


        /**
         * Runs the base behaviour first, then acts on which view it was given: approve area, whole
         * row, comment area, or bar name. Any other view gets only the base behaviour.
         */
        @Override
        public void playAudio(View view, final PostV3 postData) {
            super.playAudio(view, postData);
            if (view == approveLayout) {
                // Without a stored user id the approval is not sent, and the login screen opens
                // instead.
                if (!new UserPreferences(activity).id().exists()) {
                    Intent intent = new Intent(activity, LoginActivity_.class);
                    activity.startActivity(intent);
                } else {
                    // The position is copied now so the event still names the clicked row, even if
                    // this holder is rebound before the response arrives.
                    final int clickedPosition = position;
                    PostSender.supportPost(postData.id, new BaseJsonListener<Serializable>() {
                        @Override
                        public void onResult(int code, Serializable result) {
                            if (code == 0) {
                                // Only a zero result code is treated as success; the fragment's
                                // IntHolder handler then marks that post approved and raises its
                                // count.
                                de.greenrobot.event.EventBus.getDefault().post(new IntHolder(clickedPosition));
                            }
                        }
                    });
                }

            } else if (view == itemView) {
                PostDetailActivity.start(activity, itemView, postData.id, false, position);
                Logger.debug("---rxy", "clickPosition=" + position);
            } else if (view == commentLayout) {
                // The comment area opens the same detail screen, with the extra flag set and -1 in
                // place of the row position.
                PostDetailActivity.start(activity, itemView, postData.id, false, true, -1);
            } else if (view == barName) {
                // Opens the bar by the post's barId and barName, passing 0L as the last argument.
                BarActivity.start(activity, postData.barId, postData.barName, 0L);
            }

        }

    }
}
