/*
 * Pairs a user's points in a bar with their title definition. get renders the title text followed
 * by one space that carries the level icon.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

public class BarUserTitle extends BaseModel {

	public int userPoint;

	public BarUserTitleDefine titleDefine;

	/**
	 * Returns null without a definition and an empty builder when the title text is empty.
	 */
	public SpannableStringBuilder get() {

		if (titleDefine == null) {
			return null;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String title = titleDefine.title;
		if (title == null || TextUtils.isEmpty(title)) {
			return builder;
		}

		builder.append(titleDefine.title);

		int iconPos = builder.length();
		try {
			builder.append(" ");
			int levelIcon = 0;
			// Levels of 1000 and above index level1000Icons from 0, so 1000 maps to 0. Lower
			// levels index levelIcons from 1, so level 5 maps to 4. An out-of-range index is
			// caught after the space is appended, which leaves a bare trailing space.
			if (titleDefine.level >= 1000) {
				levelIcon = OjiaApplication.level1000Icons[titleDefine.level - 1000];
			} else {
				levelIcon = OjiaApplication.levelIcons[titleDefine.level - 1];
			}

			builder.setSpan(new ImageSpan(AppStore.application, levelIcon),
					iconPos, iconPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception x) {
			x.printStackTrace();
		}

		return builder;
	}
}
