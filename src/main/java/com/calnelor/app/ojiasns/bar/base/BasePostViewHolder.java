package com.calnelor.app.ojiasns.bar.base;

import android.view.View;

/**
 * A post row whose whole row is its content view: handleClick tells a tap on the row from taps on
 * the avatar, nick or audio badge by comparing with contentView.
 */
public abstract class BasePostViewHolder extends PostViewHolder {

	protected View contentView;

	public BasePostViewHolder(View itemView) {
		super(itemView);
		contentView = itemView;
	}
}
