/*
 * Models one post and builds its display text. title() and content(int) both prepend image-span
 * badges for essence and top posts, but content adds them only when the title is empty, so a post
 * shows them once; content also adds a hongbao badge. simpleContent() picks a plain one-line
 * summary instead. Both span builders return null when their source text is empty.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.CenteredImageSpan;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

import java.util.ArrayList;

public class Post extends BaseModel implements ListItem {
	private static final long serialVersionUID = -4369825529812001060L;
	public long barId;
	public String barName;
	public long postId;
	public long uid;
	public int authorId;
	public long lastReplyTime;
	public UserBase user;
	public UserBase giveUser;
	public int type;
	public int contentType;
	public int lockType;
	public int essenceType;// 精华类型：0 普通帖子 1 精华贴
	public int hongbaoType;// 小米类型：0 普通帖子 1 小米帖
	public int isSupport;
	public boolean support;
	public int commentCount;
	public int supportCount;
	public int giftCount;
	public long floor;
	public long barReplyCount;
	public int audioTime;
	public String title;
	public String content;
	public String audio;
	/**
	 * Returns null for an empty title; otherwise each badge is two spaces, with the icon over the
	 * first space, followed by the title. Example: essenceType 1 and type 2 give four spaces and
	 * then the title, with icons over characters 0 and 2.
	 */
	public SpannableStringBuilder title() {
		SpannableStringBuilder spannable = null;
		if (!TextUtils.isEmpty(this.title)) {
			spannable = new SpannableStringBuilder();
			if (this.essenceType == 1) {
				spannable.append("  ");
				spannable.setSpan(new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_jing)), spannable.length() - 2, spannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Types 2 and 3 both get the same top badge.
			if (this.type == 2 || this.type == 3) {
				spannable.append("  ");
				spannable.setSpan(new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_top)), spannable.length() - 2, spannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			spannable.append(this.title);
		}
		return spannable;
	}

	/**
	 * Uses the same layout as title(). The essence and top badges appear only when the title is
	 * empty, and a hongbao badge follows whenever hongbaoType is 1. The span's second argument is
	 * 0 when viewType is 1 and 8 otherwise. Example: an untitled essence post with hongbaoType 1
	 * gets icons over characters 0 and 2, then the content.
	 */
	public SpannableStringBuilder content(int viewType) {
		SpannableStringBuilder spannable = null;
		if (!TextUtils.isEmpty(this.content)) {
			spannable = new SpannableStringBuilder();
			if (this.essenceType == 1 && TextUtils.isEmpty(this.title)) {
				spannable.append("  ");
				spannable.setSpan(new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_jing), viewType == 1 ? 0 : 8), spannable.length() - 2, spannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if ((this.type == 2 || this.type == 3) && TextUtils.isEmpty(this.title)) {
				spannable.append("  ");
				spannable.setSpan(new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_top), viewType == 1 ? 0 : 8), spannable.length() - 2, spannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (this.hongbaoType == 1) {
				spannable.append("  ");
				spannable.setSpan(new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_xiaomi), viewType == 1 ? 0 : 8), spannable.length() - 2, spannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			spannable.append(this.content);
		}
		return spannable;
	}
	/**
	 * Prefers the trimmed title, then the trimmed content. When both are empty it builds tags: the
	 * audio tag if audio is set, then the picture tag if bigPics has entries. With neither, it
	 * returns an empty string, never null.
	 */
	public String simpleContent(){
		String text = "";
		if (TextUtils.isEmpty(this.title)){
			if (TextUtils.isEmpty(this.content)){
				if (!TextUtils.isEmpty(this.audio)){
					text += "[声音]";
				}
				if (bigPics != null && !bigPics.isEmpty()){
					text += "[图片]";
				}
				return text;
			}else{
				return this.content.trim();
			}
		}else{
			return this.title.trim();
		}
	}
	public ArrayList<String> pics;
	public ArrayList<String> srcPics;
	public ArrayList<String> bigPics;
	public ArrayList<PicSize> bigPicSizeArray;
	public ArrayList<Comment> comments;
	public long bookId;
	public long chapterId;
	public String bookChapterUrl;
	public boolean louzhu;
	/**
	 * Stored from the data and returned as-is by getViewType for ListItem.
	 */
	public int viewType;
	public long oPoint;
	public long masterId;
	@Override
	public int getViewType() {
		return this.viewType;
	}

}
