/*
 * Measures how much of a view is visible on screen. A view counts only when it sits under a parent
 * with the given id or under the window's content view.
 */
package com.calnelor.app.ojiasns.common.event;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

/**
 * 通用View类
 */
public class ViewUtils {

    /**
     * 计算目标可见大小
     * @param view 测量View
     * @param stopViewId 向上搜索，到此ID对应View后不再向上搜索。
     * @param temp 临时用Point
     * @param visibleRect   临时用Rect，测试可见性
     * @return  返回view的可见尺寸
     */
    public static Point getVisibleSize(View view, int stopViewId, Point temp, Rect visibleRect) {
        // 检查当前View是否绑定到根内容，未绑定大小为0,不可见则也为0
        if(!hasAncestorWithId(view, stopViewId) || !view.getGlobalVisibleRect(visibleRect)) {
            // Writes into the caller's Point and returns it. A view outside the searched
            // ancestors, or fully off screen, gets (0, 0).
            temp.set(0, 0);
        } else {
            temp.set(visibleRect.width(), visibleRect.height());
        }

        return temp;
    }

    /**
     * 查看是否有id为此内容ID的父View
     */
    public static boolean hasAncestorWithId(View v, int contentId) {
        return findAncestorWithId(v, contentId) != null;
    }

    /**
     * 向上搜索id指定的父View或android.R.id.content，找不到则返回null
     */
    private static View findAncestorWithId(View v, int contentId) {
        ViewParent parent = v.getParent();
        while(parent instanceof View) {
            int id = ((View) parent).getId();
            // The search stops at whichever match comes first, so a view under
            // android.R.id.content passes even when no ancestor has stopViewId.
            if(id == contentId || id == android.R.id.content) {
                return (View) parent;
            } else {
                // 向上查找
                parent = parent.getParent();
            }
        }
        return null;
    }

}
