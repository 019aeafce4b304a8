/*
 * Holds one user's standing in a bar and turns it into a display nickname. getNick builds a
 * SpannableStringBuilder: an optional nobility icon, the nick, then an optional level icon taken
 * from userTitle and an optional VIP icon. Each icon is an ImageSpan laid over one of two appended
 * spaces, so the other space serves as a gap.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

public class BarRightInfo extends BaseModel {

    public String head;
    public String nick;
    public int whetherFollow;
    public int whetherPush;
    public int vipLevel;
    public int nobilityId;
    public String nobilityName;
	public BarUserTitle userTitle;

	/**
	 * Returns null when nick is empty; otherwise returns the built text. Example: with a mapped
	 * nobilityId, nick "ab", no title and vipLevel 0, the result is "  ab" with the icon drawn
	 * over index 0.
	 */
	public SpannableStringBuilder getNick() {
		if (TextUtils.isEmpty(nick)) {
			return null;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (nobilityId != 0) {
			int imgResId = 0;
			try {
				// indexOfKey above -1 means the id is in the map; an unknown id adds neither
				// spaces nor an icon.
				if (OjiaApplication.nobilityIcons.indexOfKey(nobilityId) > -1) {
					builder.append("  ");
					imgResId = OjiaApplication.nobilityIcons.get(nobilityId);
					builder.setSpan(new ImageSpan(AppStore.application,
							imgResId, DynamicDrawableSpan.ALIGN_BOTTOM),
							0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}
		}
		builder.length();
		
		builder.append(nick);
		builder.length();
		if (userTitle != null && userTitle.titleDefine != null) {
			builder.append("  ");
			int start = builder.length();

			int levelIcon = OjiaApplication
					.getLevelIcon(userTitle.titleDefine.level);

			if (levelIcon != 0) {
				// The span covers start-1 to start, which is the second appended space. If
				// getLevelIcon returns 0, the two spaces stay as plain text.
				builder.setSpan(new ImageSpan(AppStore.application,
						levelIcon, DynamicDrawableSpan.ALIGN_BOTTOM),
						start - 1, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if (vipLevel != 0) {
			try {
				builder.append("  ");
				int start = builder.length();

				// vipLevel counts from 1, so level 3 reads index 2. An out-of-range level throws,
				// the exception is caught, and the two spaces already appended stay without an
				// icon.
				int vipIcon = OjiaApplication.vipIcons[vipLevel - 1];

				if (vipIcon != 0) {
					builder.setSpan(new ImageSpan(AppStore.application,
							vipIcon, DynamicDrawableSpan.ALIGN_BASELINE),
							start - 1, start,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			} catch (Exception e) {
			}
		}

		return builder;
	}
}
