/*
 * Fills a child row with 30dp square avatar images for a list of users, then adds a count badge
 * for users not shown. avatarLayout is not assigned here; it must be set before setUsers is
 * called, as NobilityUsersView_ does after inflating its layout, or the first line of setUsers
 * throws. Each call clears the row and rebuilds it.
 */
package com.calnelor.app.ojiasns.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.NobilityUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class NobilityAvatarsView extends LinearLayout {
    LinearLayout avatarLayout;

    public NobilityAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NobilityAvatarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsers(ArrayList<NobilityUser> users, long total) {
        avatarLayout.removeAllViews();

        if (users != null && !users.isEmpty()) {
            Context context = getContext();

            int size = DensityUtil.dpToPx(30.0F);

            int userSize = users.size();
            // Narrow screens show at most four avatars
            if (DensityUtil.screenWidth <= 480) {
                userSize = userSize < 4 ? userSize : 4;
            }
            for (int i = 0; i < userSize; ++i) {
                ImageView imageView = new ImageView(context);
                NobilityUser user = users.get(i);
                ImageLoader.getInstance().displayImage(user.head, imageView, OjiaApplication.portraitOptions);
                avatarLayout.addView(imageView, createAvatarParams(size));
            }

            // Remainder after the shown avatars, so with total 10 and 6 users on a wide screen you
            // get 6 avatars and a badge reading 4, while on a narrow screen 4 avatars show and the
            // badge reads 6; total is truncated to int before subtracting.
            int nobilityUserCount = (int)total - userSize;

            if (nobilityUserCount > 0) {
                TextView userCountView = new TextView(context);
                userCountView.setTextColor(0xff999999);
                userCountView.setGravity(Gravity.CENTER);
                userCountView.setSingleLine(true);
                userCountView.setBackgroundResource(R.drawable.bg_nobility_num);
                userCountView.setText(String.valueOf(nobilityUserCount));
                avatarLayout.addView(userCountView, createAvatarParams(size));
            }
        }
    }

    private LinearLayout.LayoutParams createAvatarParams(int size) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Every item, the first avatar and the badge included, gets the same square size and a 7dp
        // left margin.
        params.setMargins(DensityUtil.dpToPx(7.0F), 0, 0, 0);
        return params;
    }
}
