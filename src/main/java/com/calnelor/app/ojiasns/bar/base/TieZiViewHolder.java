/*
 * Binds a TieZiV3 row: the author from userInfo, the PostV3 title and body, the creation time, an
 * optional voice clip and a nine-image grid. It also handles avatar, nick and voice clicks. The
 * text and audio logic matches the list-post holder, but the post is read from tieZi.postArr.post
 * and the pictures from postArr.bigarr. onClick maps the holder position back to a TieZiV3 through
 * getTieZi and passes that item's post to handleClick. Clicks on the avatar or nick use post.user,
 * not the userInfo used for display.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.AuthorActivity;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.news.bean.PostArr;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;
import com.calnelor.app.ojiasns.news.head.image.NineGridImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 帖子viewholder
 */
public abstract class TieZiViewHolder extends ClickViewHolder {

	private boolean richText;

	protected ImageView userHead;
	protected TextView userNick;
	protected TextView postTitle;
	protected TextView postContent;
    public  NineGridImageView  imageGrid;
	protected TextView postTime;
	protected TextView postAudio;
	protected View contentView;

	/**
	 * The avatar and nick views must exist in the layout because listeners are set on them without
	 * a null check. The time, voice and grid views are checked before use.
	 */
	public TieZiViewHolder(View itemView) {
		super(itemView);
		this.contentView = itemView;

		this.userHead = (ImageView) this.itemView.findViewById(R.id.user_head);
		this.userNick = (TextView) this.itemView.findViewById(R.id.user_nick);
		this.postTitle = (TextView) this.itemView.findViewById(R.id.post_title);
		this.postContent = (TextView) this.itemView.findViewById(R.id.post_content);
		this.imageGrid = (NineGridImageView) this.itemView.findViewById(R.id.gridImageView);
		this.postTime = (TextView) this.itemView.findViewById(R.id.post_time);
		this.postAudio = (TextView) this.itemView.findViewById(R.id.post_audio);

		if (postAudio != null) {
			postAudio.setOnClickListener(this);
		}

		userHead.setOnClickListener(this);
		userNick.setOnClickListener(this);
	}

	/**
	 * The flag is read on each bindItem call, so it must be set before binding to take effect.
	 */
	public void setRichText(boolean richText) {
		this.richText = richText;
	}

	public void bindItem(TieZiV3 tieZi){
		PostV3 post = tieZi.postArr.post;
		UserTokenV3 user = tieZi.userInfo;
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.head, userHead, OjiaApplication.portraitOptions);
			userNick.setText(user.nick);
		}

		// In rich mode, a title and body together show a one-line title above the body. A title or
		// body alone goes into the title view with up to three lines, and the content view is
		// hidden. If both are missing, both views are hidden.
		if (richText) {
			SpannableStringBuilder title = post.title();
			SpannableStringBuilder content = post.content(richText ? 1 : 0);
			if (title != null && content != null) {
				postTitle.setVisibility(View.VISIBLE);
				postTitle.setText(title);
				postTitle.setMaxLines(1);
				
				postContent.setVisibility(View.VISIBLE);
				// A body containing the marker string hides the content view instead of showing
				// the text.
				if (content.toString().contains("samplebrand")) {
					postContent.setVisibility(View.GONE);
				}else {
					postContent.setText(content);
				}
				AppInitializer.applyStyle(postContent);
				

			} else if (title != null) {
				postTitle.setVisibility(View.VISIBLE);
				postTitle.setText(title);
				postTitle.setMaxLines(3);
				AppInitializer.applyStyle(postTitle);

				postContent.setVisibility(View.GONE);

			} else if (content != null) {
				postTitle.setVisibility(View.VISIBLE);
				postTitle.setText(content);
				postTitle.setMaxLines(3);
				AppInitializer.applyStyle(postTitle);

				postContent.setVisibility(View.GONE);

			} else {
				postTitle.setVisibility(View.GONE);
				postContent.setVisibility(View.GONE);
			}

		} else {
			if (TextUtils.isEmpty(post.title)) {
				postTitle.setVisibility(View.GONE);
			} else {
				postTitle.setVisibility(View.VISIBLE);
				postTitle.setText(post.title);
			}

			if (TextUtils.isEmpty(post.content)) {
				postContent.setVisibility(View.GONE);
			} else {
				postContent.setVisibility(View.VISIBLE);
				// Posts with hongbaoType 1 show the body built by post.content(...) rather than
				// the raw string.
				if (post.hongbaoType == 1){
					SpannableStringBuilder content = post.content(richText ? 1 : 0);
					if (content.toString().contains("samplebrand")) {
						postContent.setVisibility(View.GONE);
					}else {
						postContent.setText(content);
					}		
				} else if (post.content.contains("samplebrand")){
					postContent.setVisibility(View.GONE);
				} else {
					postContent.setText(post.content);
				}
			}
		}

		bindTime(post);

		if (postAudio != null) {
			if (TextUtils.isEmpty(post.audio)) {
				postAudio.setVisibility(View.GONE);
			} else {
				postAudio.setVisibility(View.VISIBLE);
				// The tag and animation are cleared first because a recycled view may still show
				// another clip as playing. They are restored only when this clip is the one
				// playing.
				postAudio.setTag(null);
				AudioPlayer.stopAnimation(postAudio);
				if (AudioPlayer.isPlayingPath(post.audio)) {
					postAudio.setTag(post.audio);
					AudioPlayer.startAnimation(postAudio);
				}
				// Milliseconds are rounded to seconds. For example, 125500 gives 126, shown as
				// 2′6″.
				int sec = Math.round(post.audioTime / 1000.0f);
				if (sec >= 60) {
					postAudio.setText(String.format("%d′%d″", sec / 60, sec % 60));
				} else {
					postAudio.setText(String.format("%d″", sec));
				}
			}
		}

		bindImages(tieZi.postArr);

	}

	/**
	 * An empty or null picture list hides the grid. Otherwise the whole list is handed to the
	 * grid.
	 */
	private void bindImages(PostArr postArr) {
		if (imageGrid != null) {
			if (postArr.bigarr == null || postArr.bigarr.isEmpty()) {
				imageGrid.setVisibility(View.GONE);
			} else {
				imageGrid.setImagesData(postArr.bigarr);
				}
			}
		}

	protected void bindTime(PostV3 post) {
		if (postTime != null) {
			postTime.setText(TimeFormatter.format2(post.createTime));
		}
	}

	/**
	 * Receives the holder position already shifted down by two in onClick, so holder position 2
	 * maps to the first item.
	 */
	public abstract TieZiV3 getTieZi(int position);

	public abstract Activity getActivity();


	/**
	 * A voice tap on an untagged view tags it with the clip path right away and plays it on a new
	 * thread. A tagged view releases the player. Avatar and nick taps open the personal page when
	 * authorId is 0, and otherwise the author page with the author id and head image.
	 */
	public void handleClick(final View view, final PostV3 post) {
		if (view == postAudio) {
			if (postAudio.getTag() == null) {
				view.setTag(post.audio);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AudioPlayer.play((TextView) view, post.audio);
					};
				}).start();
			} else {
				AudioPlayer.release();
			}

		} else if (view == userHead || view == userNick) {
			UserBase user = post.user;
			if (user != null) {
				if (user.authorId == 0) {
					UserPostActivity.startPersonal(getActivity(), view, user);
				} else {
					AuthorActivity.startAuthorPage(getActivity(), view,
							user.authorId, user.head);
				}
			}

		}

	}


	@Override
	public void onClick(View view) {
		// the item position is offset by two
		TieZiV3 tieZi = getTieZi(getPosition() - 2);
		// getTieZi must return a non-null item, because its postArr is read before the null check
		// on the post.
		PostV3 post = tieZi.postArr.post;
		if (post != null) {
			handleClick(view, post);
		}
	}

}
