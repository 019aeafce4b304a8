package com.calnelor.app.ojiasns.news.head.banner;

import android.content.Context;
import android.view.View;

/**
 * One page of a ConvenientBanner: makes its view once and fills it with the page's data.
 */
public interface BannerHolder<T> {

    View createView(Context context);

    void bindData(Context context, int position, T data);
}
