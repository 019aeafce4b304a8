/*
 * Reports a view's visible size, and that size as a fraction of its full size, to a
 * VisibleSizeListener. As a global layout listener it reports on the first layout where the view
 * has a nonzero size, then removes itself. After that, changes are seen only when check is called,
 * and check reports only if the visible size differs from the last one.
 */
package com.calnelor.app.ojiasns.common.event;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 可见大小监听器
 * <p/>
 * 此类找出所提供View的可见大小，回调可见尺寸与原尺寸的比例
 */
public class VisibleSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 监听器接口
     */
    public interface VisibleSizeListener {
        /**
         * 可见尺寸变化后回调
         *
         * @param target 监听的View
         * @param size   目标View的可见大小
         * @param ratio  目标View可见尺寸的比例
         */
        void onSizeChanged(View target, Point size, PointF ratio);
    }

    /**
     * 目标View
     */
    private View view;
    /**
     * 可见区域
     */
    private Rect visibleRect;
    /**
     * 保存上次可见尺寸
     */
    private Point tempSize;
    private Point lastSize;
    /**
     * 保存上次可见尺寸比例
     */
    private PointF ratio;
    private VisibleSizeListener listener;
    /**
     * 向上查找时停止的父布局viewId
     */
    private int parentId;

    /**
     * 检查目标View的变化
     *
     * @return 检查成功/失败(View未显示)
     */
    public boolean check() {
        return updateSize(false);
    }

    /**
     * 更新视图大小
     *
     * @return 是否已经成功计算出大小
     */
    private boolean updateSize(boolean firstLayout) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // 目标未显示则不检查
            return false;
        }

        Point size = measureVisibleSize();

        // lastSize copies the values because size is the shared tempSize, which the next
        // measurement overwrites. For example, 50×100 visible of a 100×100 view gives a ratio of
        // (0.5, 1.0).
        if (firstLayout || !size.equals(lastSize)) {
            /* 首次布局/大小改变后回调 */
            lastSize.set(size.x, size.y);
            ratio.set(
                    (float) size.x / view.getWidth(),
                    (float) size.y / view.getHeight()
            );
            // 如果为NaN不回调
            if (Float.isNaN(ratio.x) || Float.isNaN(ratio.y)) {
                // lastSize is already updated at this point, so a later check with the same size
                // does not call back.
                return false;
            }
            listener.onSizeChanged(view, lastSize, ratio);
        }
        return true;
    }

    private Point measureVisibleSize() {
        return ViewUtils.getVisibleSize(view, parentId, tempSize, visibleRect);
    }

    @Override
    public void onGlobalLayout() {
        if (updateSize(true)) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }


}
