/*
 * Post model that also builds display text. simpleContent picks a plain one-line summary, while
 * title() and content(referType) build SpannableStringBuilders with icon spans placed in front for
 * essence, pinned and hongbao posts. The icons are loaded from app resources through
 * AppStore.application, so the rich-text methods need that application to be set. Essence and
 * pinned badges go on the title when there is one and otherwise on the content, so each badge
 * appears once per post. getViewType returns viewType for ListItem.
 */
package com.calnelor.app.ojiasns.news.bean;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Comment;
import com.calnelor.app.ojiasns.bar.model.ListItem;
import com.calnelor.app.ojiasns.bar.model.PicSize;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.widget.CenteredImageSpan;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

import java.util.ArrayList;

/**
 * post(帖子)内容
 * 
 */
public class PostV3 extends BaseModel implements ListItem {
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -4369825529812001060L;
	//发布者信息
	public UserBase user;

	//赠送礼物作者信息(有可能为null) 
	public UserBase giveUser;

	//赠送礼物作者ID
	public int giveUserId;

	public int authorIn;

	//帖子标题
	public String title;

	//帖子内容
	public String content;

	//点赞数
	public int supportCount;

	//回复数
	public int commentCount;

	// 楼层ID
	public long floor;

	public long masterId;

	public long uid;

	// 评论
	public ArrayList<Comment> comments;

	// 主题ID
	public int mainPostId;

	// 图片
	public String pics;

	// 大图
	public String bigPics;

	// 锁帖的类型
	public int lockType;

	// 帖子状态
	public int state;

	public int viewType;

	// 帖子种类(2、3为置顶)
	public int type;

	// 精华类型(1为精华)
	public int essenceType;

	// 最新回复时间
	public long lastReplyTime;

	// 章节ID
	public long chapterId;

	// 所在行Id
	public long barId;

	// bar名字
	public String barName;

	// 行回复数
	public long barReplyCount;

	public int orderId;

	// 红包类型
	public int hongbaoType;

	// 语音数据
	public String audio;

	// 语音长度(毫秒)
	public int audioTime;

	public long oPoint;

	// 作品id
	public long bookId;

	// 作品章节地址
	public String bookChapterUrl;

	// 图片尺寸json
	public String bigPicSizeJsonArray;

	// 图片数量
	public int picCount;

	public ArrayList<PicSize> bigPicSizeArray;

	// 礼物数
	public int giftCount;

	/**
	 * Returns the trimmed title if it has text, else the trimmed content, else markers built from
	 * the attachments. Example: no title, no content, audio set and pics "a.jpg" give "[声音][图片]".
	 * When nothing at all is set, it returns "".
	 */
	public String simpleContent() {
		if (TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(content)) {
				String simple = "";
				if (!TextUtils.isEmpty(audio))
					simple += "[声音]";

				if (pics != null && !pics.isEmpty())
					simple += "[图片]";

				// The bigPics marker is added only when pics is empty, so the image marker never
				// appears twice, even when both fields are set.
				if (TextUtils.isEmpty(pics) && bigPics != null && !bigPics.isEmpty())
					simple += "[图片]";

				return simple;
			}

			return content.trim();
		}

		return title.trim();
	}

	/**
	 * Returns null when the title is empty, so callers must handle null. Each badge is two spaces,
	 * and the span covers only the first of them, which leaves one space as a gap before the next
	 * badge or the text. The essence badge always comes before the pinned badge.
	 */
	public SpannableStringBuilder title() {
		if (TextUtils.isEmpty(title)) {
			return null;
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		//精华帖标志
		if (essenceType == 1) {
			ssb.append("  ");
			CenteredImageSpan span = new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_jing));
			// After the append the builder has length n, and the span covers [n-2, n-1). Example:
			// a pinned badge added after an essence badge sees length 4, so it spans 2 to 3.
			ssb.setSpan(span, ssb.length() - 2, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//置顶帖标志
		if (type == 2 || type == 3) {
			ssb.append("  ");
			CenteredImageSpan span = new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_top));
			ssb.setSpan(span, ssb.length() - 2, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		ssb.append(title);

		return ssb;
	}

	/**
	 * Uses the same badge layout as title(), but the essence and pinned badges are added only when
	 * the title is empty, since title() draws them otherwise. referType 1 passes 0 as the span's
	 * second argument and any other value passes 8. Returns null when the content is empty.
	 */
	public SpannableStringBuilder content(int referType) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder();

		//精华帖标志
		if (essenceType == 1 && TextUtils.isEmpty(title)) {
			ssb.append("  ");
			CenteredImageSpan span = new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_jing),
					referType == 1 ? 0 : 8);
			ssb.setSpan(span, ssb.length() - 2, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//置顶帖标志
		if ((type == 2 || type == 3) && TextUtils.isEmpty(title)) {
			ssb.append("  ");
			CenteredImageSpan span = new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_top),
					referType == 1 ? 0 : 8);
			ssb.setSpan(span, ssb.length() - 2, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		//红包标志
		if (hongbaoType == 1) {
			ssb.append("  ");
			CenteredImageSpan span = new CenteredImageSpan(AppStore.application.getResources().getDrawable(R.drawable.icon_post_type_xiaomi),
					referType == 1 ? 0 : 8);
			ssb.setSpan(span, ssb.length() - 2, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		ssb.append(content);

		return ssb;
	}

	@Override
	public int getViewType() {
		return viewType;
	}
}
