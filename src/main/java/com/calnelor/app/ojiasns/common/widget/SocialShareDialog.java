/*
 * Share panel whose grid items are disabled when the SocialAuthManager reports their platform
 * unavailable. A click on any item is forwarded to the caller's listener and then closes the
 * dialog.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.SocialAuthManager;

public class SocialShareDialog extends BaseDialog implements View.OnClickListener {
    private SocialAuthManager platformChecker;
    private View.OnClickListener itemClickListener;

    public SocialShareDialog(Activity activity, SocialAuthManager platformChecker, View.OnClickListener itemClickListener) {
        super(activity);
        this.platformChecker = platformChecker;
        this.itemClickListener = itemClickListener;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_social, null);
        GridLayout group = (GridLayout) view.findViewById(R.id.social_group);
        // The grid must hold at least five children: items 0 and 1 depend on platform 1, item 2 on
        // platform 3, and items 3 and 4 on platform 2.
        if (!platformChecker.isPlatformAvailable(activity, 1)) {
            group.getChildAt(0).setEnabled(false);
            group.getChildAt(1).setEnabled(false);
        }
        if (!platformChecker.isPlatformAvailable(activity, 3)) {
            group.getChildAt(2).setEnabled(false);
        }
        if (!platformChecker.isPlatformAvailable(activity, 2)) {
            group.getChildAt(3).setEnabled(false);
            group.getChildAt(4).setEnabled(false);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setOnClickListener(this);
        }
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        // The listener is optional; the dialog closes after an item click either way.
        if (itemClickListener != null)
            itemClickListener.onClick(view);
        dismiss();
    }

}
