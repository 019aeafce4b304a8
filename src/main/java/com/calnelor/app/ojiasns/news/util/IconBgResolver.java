/*
 * Maps a numeric icon type to one of fourteen background drawables, falling back to the first one
 * when the type is outside the known range.
 */
package com.calnelor.app.ojiasns.news.util;

import com.calnelor.app.ojiasns.R;

public class IconBgResolver {
    public static int getIconBgRes(int iconType) {
        // This default covers every type outside 1–14, so 0, a negative value or 15 all give
        // icon_bg_v_1; type 1 sets the same value explicitly. Example: 7 gives icon_bg_v_7, and 20
        // gives icon_bg_v_1.
        int bgResId = R.drawable.icon_bg_v_1;
        if (iconType == 1) {
            bgResId = R.drawable.icon_bg_v_1;
        } else if (iconType == 2) {
            bgResId = R.drawable.icon_bg_v_2;
        } else if (iconType == 3) {
            bgResId = R.drawable.icon_bg_v_3;
        } else if (iconType == 4) {
            bgResId = R.drawable.icon_bg_v_4;
        } else if (iconType == 5) {
            bgResId = R.drawable.icon_bg_v_5;
        } else if (iconType == 6) {
            bgResId = R.drawable.icon_bg_v_6;
        } else if (iconType == 7) {
            bgResId = R.drawable.icon_bg_v_7;
        } else if (iconType == 8) {
            bgResId = R.drawable.icon_bg_v_8;
        } else if (iconType == 9) {
            bgResId = R.drawable.icon_bg_v_9;
        } else if (iconType == 10) {
            bgResId = R.drawable.icon_bg_v_10;
        } else if (iconType == 11) {
            bgResId = R.drawable.icon_bg_v_11;
        } else if (iconType == 12) {
            bgResId = R.drawable.icon_bg_v_12;
        } else if (iconType == 13) {
            bgResId = R.drawable.icon_bg_v_13;
        } else if (iconType == 14) {
            bgResId = R.drawable.icon_bg_v_14;
        }
        return bgResId;
    }
}
