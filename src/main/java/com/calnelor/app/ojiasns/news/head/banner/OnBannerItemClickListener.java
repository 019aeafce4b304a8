package com.calnelor.app.ojiasns.news.head.banner;

/**
 * Told the data position of a tapped banner page.
 */
public interface OnBannerItemClickListener {

    void onItemClick(int position);
}
