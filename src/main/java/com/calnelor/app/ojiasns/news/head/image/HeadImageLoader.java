package com.calnelor.app.ojiasns.news.head.image;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * 获取图片并载入的抽象类
 */
public abstract class HeadImageLoader<T> {

  /**
   * Every view is a HeadImageView cropped to fill its bounds, so an image of any aspect ratio
   * fills the slot with no empty bands.
   */
  protected ImageView createImageView(Context context) {
    ImageView iv = new HeadImageView(context);
    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return iv;
  }

  /**
   * 将数据载入到图片view中
   *
   * @param context 应用环境
   * @param imageLoaderView 需要载入图片的view
   * @param id 图片数据
   */
  protected abstract void bindImage(Context context, ImageView imageLoaderView, T id);

  /**
   * 批量初始化，默认不做处理
   *
   * @param context context
   * @param imageLoaderViewsNum 需要载入图片的view个数
   * @param ids 图片数据
   */
  protected void loadBatch(Context context, int imageLoaderViewsNum, List<T> ids) {
  }
}
