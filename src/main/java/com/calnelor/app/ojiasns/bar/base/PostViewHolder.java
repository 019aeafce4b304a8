/*
 * Binds a post-list row from a Post: the author's avatar and nick, the title and body, the
 * creation time, an optional voice clip and an image strip. It also handles clicks on the avatar,
 * the nick and the voice button. Each click reaches onClick, which fetches the row's Post through
 * the subclass's getPost using the holder position and passes it to handleClick. Subclasses supply
 * that lookup, the host Activity and the image adapter. Playback state lives in the voice view's
 * tag: null means idle, and the clip path means playing.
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
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.bar.fragment.AuthorHomeFragment;
import com.calnelor.app.ojiasns.bar.fragment.UserFragment;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ui.LinearListView;

public abstract class PostViewHolder extends ClickViewHolder {

	private boolean richText;

	protected ImageView userHead;
	protected TextView userNick;
	protected TextView postTitle;
	protected TextView postContent;
	protected LinearListView postImages;
	protected TextView postTime;
	protected TextView postAudio;

	/**
	 * The time, voice and image views may be absent from a layout and are null-checked before use,
	 * but the avatar and nick views must exist because listeners are set on them without a check.
	 */
	public PostViewHolder(View itemView) {
		super(itemView);

		this.userHead = (ImageView) this.itemView.findViewById(R.id.user_head);
		this.userNick = (TextView) this.itemView.findViewById(R.id.user_nick);
		this.postTitle = (TextView) this.itemView.findViewById(R.id.post_title);
		this.postContent = (TextView) this.itemView.findViewById(R.id.post_content);
		this.postImages = (LinearListView) this.itemView.findViewById(R.id.post_images);
		this.postTime = (TextView) this.itemView.findViewById(R.id.post_time);
		this.postAudio = (TextView) this.itemView.findViewById(R.id.post_audio);

		if (postAudio != null) {
			postAudio.setOnClickListener(this);
		}

		userHead.setOnClickListener(this);
		userNick.setOnClickListener(this);
	}

	/**
	 * Holders are reused across posts, so every branch sets visibility explicitly; otherwise a
	 * previous post's title, body or voice button could stay shown.
	 */
	public void bindPost(Post post) {
		UserBase user = post.user;
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.head, userHead, OjiaApplication.portraitOptions);
			userNick.setText(user.getNick());
		}

		if (richText) {
			SpannableStringBuilder title = post.title();
			SpannableStringBuilder content = post.content(richText ? 1 : 0);
			if (title != null && content != null) {
				postTitle.setVisibility(View.VISIBLE);
				postTitle.setText(title);
				postTitle.setMaxLines(1);

				postContent.setVisibility(View.VISIBLE);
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

			// An empty or null body hides the content view. Any body containing the marker string
			// is also hidden instead of shown.
			if (TextUtils.isEmpty(post.content)) {
				postContent.setVisibility(View.GONE);
			} else {
				postContent.setVisibility(View.VISIBLE);
				// Posts with hongbaoType 1 show the body built by post.content(...) rather than
				// the raw content string.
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
				// The tag and animation are cleared first because this view may still carry the
				// previous post's playing state. They are restored only when the player reports
				// that this clip is the one playing.
				postAudio.setTag(null);
				AudioPlayer.stopAnimation(postAudio);
				if (AudioPlayer.isPlayingPath(post.audio)) {
					postAudio.setTag(post.audio);
					AudioPlayer.startAnimation(postAudio);
				}
				// audioTime is in milliseconds and is rounded to whole seconds. For example, 75400
				// gives 75, shown as 1′15″, and 42600 gives 43″.
				int sec = Math.round(post.audioTime / 1000.0f);
				if (sec >= 60) {
					postAudio.setText(String.format("%d′%d″", sec / 60, sec % 60));
				} else {
					postAudio.setText(String.format("%d″", sec));
				}
			}
		}

		bindImages(post);

	}

	/**
	 * The strip shows only when the post has big pictures and images are enabled app-wide.
	 * Otherwise the adapter is set to null so the old images are dropped, and the strip is hidden.
	 * The adapter from createImageAdapter also serves as the item click listener.
	 */
	protected void bindImages(Post post) {
		if (postImages != null) {
			if (post.bigPics == null || post.bigPics.isEmpty()) {
				postImages.setAdapter(null);
				postImages.setVisibility(View.GONE);

			} else {
				if (OjiaApplication.imageEnabled) {
					PostImageBaseAdapter adapter = createImageAdapter(post);
					postImages.setAdapter(adapter);
					postImages.setOnItemClickListener(adapter);
					postImages.setVisibility(View.VISIBLE);

				} else {
					postImages.setAdapter(null);
					postImages.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void bindTime(Post post) {
		if (postTime != null) {
			postTime.setText(TimeFormatter.format2(post.createTime));
		}
	}

	/**
	 * Returns the post at an adapter position. A null result makes onClick ignore the click.
	 */
	public abstract Post getPost(int position);

	public abstract Activity getActivity();

	public abstract PostImageBaseAdapter createImageAdapter(Post post);

	/**
	 * A voice tap on an untagged view starts playback. The tag is set to the clip path at once, so
	 * a second tap releases the player instead of starting a second play. A tagged view is treated
	 * as playing and releases the player. Avatar and nick taps open the user page when authorId is
	 * 0, and the author home page otherwise.
	 */
	public void handleClick(final View view, final Post post) {
		if (view == postAudio) {
			if (postAudio.getTag() == null) {
				LogEntry.log("playvoice", "voice=" + post.audio, "thread="
						+ post.id);
				view.setTag(post.audio);
				// Playback is started on a new thread, off the UI thread.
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
					UserFragment.open(getActivity(),user.uid);
					LogEntry.log("viewthreads", "userid=" + user.id);

				} else {
					AuthorHomeFragment.start(getActivity(), user.uid);
				}
			}

		}

	}

	@Override
	public void onClick(View view) {
		// getPosition gives the holder's current adapter position, which is mapped to the bound
		// post.
		Post post = getPost(getPosition());
		if (post != null) {
			handleClick(view, post);
		}
	}

}
