/*
 * Models a user's profile fields and builds the styled nick shown for them. getNick() lays out an
 * optional nobility icon, the nick in its optional color, then bar level and VIP icons.
 * getNickIncludeVip() keeps only the colored nick and the VIP icon. Icons come from lookup tables
 * on OjiaApplication, and both methods return null when the nick is empty.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

import java.util.ArrayList;

public class UserBase extends BaseModel {
	public String head;
	public String nick;
	/**
	 * 用户个性签名
	 */
	public String sign;
	public String nickColor;
	public long uid;
	public long authorId;
	/** 是否是楼主 */
	public boolean louzhu;
	public int nobilityRank;
	public long nobilityCount;
	public int vipLv;
	public int barLv;
	public UserTitle title;
	public ArrayList<NobilityUser> nobilityUsers;

	/**
	 * Each icon takes two spaces, with the icon over one of them. Example: a nobility rank, nick
	 * "ab", barLv and vipLv all set give two spaces, "ab", then four spaces, with icons on
	 * characters 0, 5 and 7.
	 */
	public SpannableStringBuilder getNick() {
		SpannableStringBuilder nickssb = null;
		if (!TextUtils.isEmpty(this.nick)) {
			nickssb = new SpannableStringBuilder();
			if (this.nobilityRank != 0) {
				try {
					// Only ranks present as keys in nobilityIcons add the icon. An exception here
					// is swallowed, and the nick is built without that icon.
					if (OjiaApplication.nobilityIcons.indexOfKey(this.nobilityRank) > -1) {
						nickssb.append("  ");
						nickssb.setSpan(new ImageSpan(AppStore.application, OjiaApplication.nobilityIcons.get(this.nobilityRank),
								ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					// a missing icon only leaves the nick without it
				}
			}
			// start marks where the nick begins, after any nobility icon, so the color covers only
			// the nick text.
			int start = nickssb.length();
			nickssb.append(this.nick);
			int end = nickssb.length();
			if (!TextUtils.isEmpty(this.nickColor)) {
				// nickColor must be hex digits without the leading #, since the # is prefixed
				// here. An unparsable value throws out of getNick, because this call is outside
				// the try blocks.
				nickssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + this.nickColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The two spaces are appended even when getLevelIcon returns 0, which leaves blank
			// padding with no icon.
			if (this.barLv != 0) {
				nickssb.append("  ");
				start = nickssb.length();
				int id = OjiaApplication.getLevelIcon(this.barLv);
				if (id != 0) {
					// The icon sits on the second of the two appended spaces, the character just
					// before start.
					nickssb.setSpan(new ImageSpan(AppStore.application, id, ImageSpan.ALIGN_BOTTOM), start - 1, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (this.vipLv != 0) {
				try {
					nickssb.append("  ");
					start = nickssb.length();
					// vipLv is 1-based, so level 1 reads vipIcons[0]. A level outside the array
					// throws, and the catch absorbs it, but the two spaces have already been
					// appended.
					int id = OjiaApplication.vipIcons[this.vipLv-1];
					if (id != 0) {
						nickssb.setSpan(new ImageSpan(AppStore.application, id, ImageSpan.ALIGN_BASELINE), start - 1, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					// a missing icon only leaves the nick without it
				}
			}
		}
		return nickssb;
	}
	/**
	 * Handles the nick and color the same way as getNick, but adds no nobility or bar level icon;
	 * only the VIP icon can follow the nick.
	 */
	public SpannableStringBuilder getNickIncludeVip() {
		SpannableStringBuilder nickssb = null;
		if (!TextUtils.isEmpty(this.nick)) {
			nickssb = new SpannableStringBuilder();
			int start = nickssb.length();
			nickssb.append(this.nick);
			int end = nickssb.length();
			if (!TextUtils.isEmpty(this.nickColor)) {
				nickssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + this.nickColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (this.vipLv != 0) {
				try {
					nickssb.append("  ");
					start = nickssb.length();
					int id = OjiaApplication.vipIcons[this.vipLv-1];
					if (id != 0) {
						nickssb.setSpan(new ImageSpan(AppStore.application, id, ImageSpan.ALIGN_BASELINE), start - 1, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					// a missing icon only leaves the nick without it
				}
			}
		}
		return nickssb;
	}
}
