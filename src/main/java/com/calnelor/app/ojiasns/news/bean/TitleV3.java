/*
 * User title model whose get() turns the nested TitleDefine into display text: the title string
 * followed by a level icon span. The icons are looked up in OjiaApplication's icon arrays, and
 * levels of 1000 and above use a separate array.
 */
package com.calnelor.app.ojiasns.news.bean;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;

/**
 * 用户头衔
 * 
 */
public class TitleV3 extends BaseModel {

	// 头衔
	public TitleDefine titleDefine;

	// 分
	public long userPoint;

	/**
	 * 获得头衔span
	 */
	public SpannableStringBuilder get() {
		// Null means there is no definition; an empty builder means a definition exists but its
		// title is empty.
		if (titleDefine == null)
			return null;

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String title = titleDefine.title;
		if (title == null || TextUtils.isEmpty(title)) {
			return ssb;
		} else {
			ssb.append(titleDefine.title);
			// Index of the space appended next; the icon span covers exactly that one character.
			int adjest = ssb.length();

			try {
				ssb.append(" ");
				int icon;
				// Levels of 1000 and above index level1000Icons from 0, so 1000 maps to 0 and 1001
				// to 1. Lower levels index levelIcons from 1, so level 1 maps to 0. An index out
				// of range throws, the catch takes it, and the title keeps a trailing space with
				// no icon.
				if (titleDefine.level >= 1000) {
					icon = OjiaApplication.level1000Icons[titleDefine.level - 1000];
				} else {
					icon = OjiaApplication.levelIcons[titleDefine.level - 1];
				}
				ImageSpan objectSpan = new ImageSpan(AppStore.application, icon);
				ssb.setSpan(objectSpan, adjest, adjest + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ssb;
		}
	}

	/**
	 * 用户头衔定义
	 * 
	 */
	public class TitleDefine extends BaseModel {

		public String title;
		public int level;
		public int seqNum;
		public long upperLimit;
		public long lowerLimit;

	}
}
