package com.calnelor.app.ojiasns.news.head.banner;

/**
 * Makes a new BannerHolder for each page the banner shows.
 */
public interface BannerHolderFactory {

    Object create();
}
