/*
 * The same moderator actions as PostManagerDialog, inflated from a different layout. The inherited
 * initViews wires only the lock, ban and delete views that this layout actually holds.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.view.View;

import com.calnelor.app.ojiasns.R;

public class PostReplyManagerDialog extends PostManagerDialog implements View.OnClickListener {

    public PostReplyManagerDialog(Activity context, long targetUid, long postId) {
        super(context, targetUid, postId);
    }

    public PostReplyManagerDialog(Activity context, long targetUid, long postId, long commentId) {
        super(context, targetUid, postId, commentId);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_post_reply_manager;
    }

}
