package com.calnelor.app.ojiasns.news.head.image;

/**
 * Loader of the images of a NineGridImageView (see HeadImageLoader).
 */
public abstract class ImageGridAdapter<T> extends HeadImageLoader<T> {
}
