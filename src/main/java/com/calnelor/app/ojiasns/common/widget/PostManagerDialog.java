/*
 * A moderator action dialog for a post or a comment: lock, mute the author, or delete. initViews
 * wires whichever of the three action views the layout contains to onClick. Each action opens a
 * CommonAlertDialog to confirm. On confirm it sends an ApiRequest to a /manage endpoint, and on
 * state 1 it shows a toast and calls dismiss. Deletions also post a LongPair of postId and
 * commentId on the default EventBus. With the three-argument constructor commentId stays 0, so
 * delete acts on the post.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model.LongPair;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

public class PostManagerDialog extends CommonDialog implements View.OnClickListener {

    private long targetUid;
    private long postId;
    private long commentId;

    public PostManagerDialog(Activity context, long targetUid, long postId) {
        super(context);
        this.targetUid = targetUid;
        this.postId = postId;
    }

    public PostManagerDialog(Activity context, long targetUid, long postId, long commentId) {
        super(context);
        this.targetUid = targetUid;
        this.postId = postId;
        this.commentId = commentId;
    }


    /**
     * Runs inside the parent constructor before targetUid, postId and commentId are assigned; this
     * is harmless because the listeners read those fields only when clicked. The parent's title
     * and button fields stay unbound here.
     */
    @Override
    protected void initViews(View rootView) {
        TextView lockButton = (TextView) rootView.findViewById(R.id.manager_lock);
        TextView banButton = (TextView) rootView.findViewById(R.id.manager_ban);
        TextView delButton = (TextView) rootView.findViewById(R.id.manager_del);
        if (lockButton != null) {
            lockButton.setOnClickListener(this);
        }

        if (banButton != null) {
            banButton.setOnClickListener(this);
        }

        if (delButton != null) {
            delButton.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_post_manager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager_lock:
                setPostAttr(1);
                break;
            case R.id.manager_ban:
                String[] ss = new String[]{"永久", "24小时", "3天", "7天"};
                // Index 1 is checked initially. Indexes 1 to 3 are sent unchanged as the mute
                // type; for example, the third entry sends type 2.
                new AlertDialog.Builder(getActivity()).setSingleChoiceItems(ss, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("select: %d ", which);
                        dialog.dismiss();
                        // The first choice (permanent) is sent as 999
                        silentUser(which == 0 ? 999 : which);
                    }
                }).show();
                break;
            case R.id.manager_del:
                // When both ids are non-zero, only the comment is deleted, after its own
                // confirmation.
                if (postId != 0 && commentId == 0) {
                    setPostAttr(4);
                }
                if (commentId != 0) {
                    deleteComment();
                }

                break;
        }
    }

    /**
     * attr 1 locks the post and attr 4 deletes it; only 4 triggers the update event after success.
     * Results whose state is not 1 produce no feedback.
     */
    private void setPostAttr(final int attr) {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setMessage("确定吗？？");
        dialog.setConfirmButtonRes(R.string.dialog_btn_comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest api = new ApiRequest(ApiHost.getBaseUrl() + "/manage/setPostAttr.do");
                api.addParam("postId", postId);
                api.addParam("type", attr);
                api.execute(new BaseJsonListener<StateModel>() {
                    @Override
                    public void onResult(int s, StateModel result) {
                        if (result.state == 1) {
                            DialogHelper.showToast("操作成功");
                            if (attr == 4) {
                                postUpdateEvent();
                            }
                            dismiss();

                        }
                    }
                });

            }
        });
        // A null listener means the second button just closes the confirmation.
        dialog.setSecondButton(R.string.dialog_btn_cancel, null);
        dialog.show();
    }


    /**
     * The request sends targetUid with the chosen type: 999 or 1 to 3.
     */
    private void silentUser(final int type) {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setMessage("确定吗？？");
        dialog.setConfirmButtonRes(R.string.dialog_btn_comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest api = new ApiRequest(ApiHost.getBaseUrl() + "/manage/slientUser.do");
                api.addParam("targetUid", targetUid);
                api.addParam("type", type);
                api.execute(new BaseJsonListener<StateModel>() {
                    @Override
                    public void onResult(int s, StateModel result) {
                        if (result.state == 1) {
                            DialogHelper.showToast("操作成功");
                            dismiss();

                        }
                    }
                });
            }
        });
        dialog.setSecondButton(R.string.dialog_btn_cancel, null);
        dialog.show();
    }

    /**
     * Sends only commentId; the post id reaches listeners through the event posted afterwards.
     */
    private void deleteComment() {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setMessage("确定吗？？");
        dialog.setConfirmButtonRes(R.string.dialog_btn_comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest api = new ApiRequest(ApiHost.getBaseUrl() + "/manage/delComment.do");
                api.addParam("commentId", commentId);
                api.execute(new BaseJsonListener<StateModel>() {
                    @Override
                    public void onResult(int s, StateModel result) {
                        if (result.state == 1) {
                            DialogHelper.showToast("操作成功");
                            postUpdateEvent();
                            dismiss();
                        }
                    }
                });
            }
        });
        dialog.setSecondButton(R.string.dialog_btn_cancel, null);
        dialog.show();
    }

    /**
     * For a post deletion, end is 0, which lets subscribers tell it apart from a comment deletion.
     */
    private void postUpdateEvent() {
        LongPair pair = new LongPair();
        pair.start = postId;
        pair.end = commentId;
        EventBus.getDefault().post(pair);
    }
}
