/*
 * Fills a row with one 39dp square cell per ranked user. Each cell holds a 35dp avatar aligned to
 * the cell bottom and, for any ranking below 4, a rank badge in the top-right corner. rankLayout
 * must be assigned before setUsers is called, as StarUsersView_ does after inflating. Each call
 * clears the row and rebuilds it.
 */
package com.calnelor.app.ojiasns.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.bar.model.RongyuRank;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.ResourceUtils;

import java.util.ArrayList;

public class RongyuRankView extends LinearLayout {
    LinearLayout rankLayout;

    public RongyuRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RongyuRankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsers(ArrayList<RongyuRank> users) {
        rankLayout.removeAllViews();

        if (users != null && !users.isEmpty()) {
            Context context = getContext();

            int size = DensityUtil.dpToPx(35.0F);
            // The cell is 4dp larger than the avatar, which leaves room at the top and right for
            // the badge to sit over it.
            int itemSize = DensityUtil.dpToPx(39.0F);

            for (int i = 0; i < users.size(); ++i) {
                RelativeLayout layout = new RelativeLayout(context);

                ImageView imageView = new ImageView(context);
                RongyuRank item = users.get(i);
                ImageLoader.getInstance().displayImage(item.user.head, imageView, OjiaApplication.portraitOptions);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                // -1 is RelativeLayout.TRUE, so this switches the rule on.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                layout.addView(imageView, params);

                if (item.ranking < 4) {
                    ImageView tag = new ImageView(context);
                    // The drawable is found by name, so ranking 1 resolves icon_rongyu_rank_1; any
                    // ranking below 4, zero or negative ones included, is looked up this way.
                    tag.setImageResource(ResourceUtils.getDrawableId("icon_rongyu_rank_" + item.ranking));
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    layout.addView(tag, params1);
                }

                LinearLayout.LayoutParams params1 = createItemParams(itemSize);
                // Rankings 2 and 3 get a 6dp left gap; every other ranking, including 1, gets
                // 10dp.
                if (item.ranking > 1 && item.ranking < 4) {
                    params1.setMargins(DensityUtil.dpToPx(6.0F), 0, 0, 0);
                } else {
                    params1.setMargins(DensityUtil.dpToPx(10.0F), 0, 0, 0);
                }
                rankLayout.addView(layout, params1);
            }
        }
    }

    private LinearLayout.LayoutParams createItemParams(int size) {
        return new LinearLayout.LayoutParams(size, size);
    }
}
