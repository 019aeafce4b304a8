/*
 * Shows one bound third-party account and lets the user unbind it. The integer type (1, 2 or 3)
 * selects a channel label, a logo and the UserPreferences entries for nickname and third-party
 * uid. refreshView fills these fields and the views, and onUnbindClick then reads channelName and
 * thirdUid from them, so refreshView must have run first. Unbinding asks for confirmation, checks
 * the platform client through SocialAuthManager, and sends social_type and thirdUid through
 * AccountHelper. On status 0 it clears the cached nickname and finishes the activity.
 */
package com.calnelor.app.ojiasns.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.modules.PageBaseFragment;
import com.brilavia.android.base.modules.PageMatrixActivity;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class UnBindFragment extends PageBaseFragment {

    TextView bindName;

    ImageView logo;

    TextView desc;

    Button unbindButton;

    /**
     * logoResId, channelName, nickName and thirdUid are worked out from type by refreshView, and
     * the subclass saves and restores them with the instance state.
     */
    int logoResId;

    String channelName;

    String nickName;

    String thirdUid;

    /**
     * Channel selector, with values 1, 2 and 3 as in the inline note below. Any other value leaves
     * the derived fields as they were before refreshView ran.
     */
    int type;

    /**
     * A new instance is made on every refreshView call. It stays null until then, which is why the
     * confirm handler checks it for null.
     */
    private SocialAuthManager unbindChecker;

    UserPreferences bindCache;

    /**
     * Starts PageMatrixActivity and passes the generated UnBindFragment_ class name, not this
     * class, as the fragment to host, together with the layout and the type extra.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PageMatrixActivity.class);
        intent.putExtra("frag_class", UnBindFragment_.class.getName());
        intent.putExtra("content_resid", R.layout.activity_frag_matrix);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Builds the checker, then maps type to a channel. For example, type 3 picks ic_bind_weibo,
     * reads weiboNick and weiboId from bindCache, and sets the title to the label followed by 号.
     * The bound views must already be set, because they are dereferenced here.
     */
    void refreshView() {
        unbindChecker = new SocialAuthManager(getActivity());
        if (type == 2) {
            channelName = "QQ";
            logoResId = R.drawable.ic_bind_qq;
            nickName = bindCache.qqNick().get();
            thirdUid = bindCache.qqId().get();
        } else if (type == 3) {
            channelName = "微博";
            logoResId = R.drawable.ic_bind_weibo;
            nickName = bindCache.weiboNick().get();
            thirdUid = bindCache.weiboId().get();
        } else if (type == 1) {
            channelName = "微信";
            logoResId = R.drawable.ic_bind_weixin;
            nickName = bindCache.weixinNick().get();
            thirdUid = bindCache.weixinId().get();
        }
        setTitle(channelName + "号");
        logo.setImageResource(logoResId);
        bindName.setText(String.format("绑定%s: %s", channelName, nickName));
        desc.setText(String.format("你已经绑定%s，现在可以使用%s帐号登录示例社区了。", channelName, channelName));
    }

    void onUnbindClick(final View view) {
        // The type is held in a final local, so the nested listener posts the value it had when
        // the button was pressed. The availability and toast checks inside still read the field.
        final int socialType = this.type;//1：微信 2：qq 3: 新浪微博
        if (this.type == 2) {
            LogEntry.log("releaseqq");
        } else if (this.type == 3) {
            LogEntry.log("releaseweibo");
        } else if (this.type == 1) {
            LogEntry.log("releasewechat");
        }
        // thirdUid is copied into a final local so the anonymous listener can capture it.
        final String uid = thirdUid;
        new DialogHelper(getActivity()).showDialog("解绑提示",
                String.format("解绑后将无法使用%s帐号登录示例社区，请确认。",
                        channelName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button goes on. Any other button closes the dialog and does
                // nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The request is sent only when the checker exists and reports the platform
                    // available for this type. Otherwise a per-channel "client not installed"
                    // toast is shown.
                    if (unbindChecker != null && unbindChecker.isPlatformAvailable(getActivity(), type)) {
                        Bundle params = new Bundle();
                        // The server receives the type as a decimal string, for example "2".
                        params.putString("social_type", String.valueOf(socialType));
                        params.putString("thirdUid", uid);
                        AccountHelper.unbindThirdParty(getActivity(), params, new BaseJsonListener<StateModel>() {
                            @Override
                            public void onResult(int statusCode, StateModel model) {
                                // Status 0 is the only success. Only the channel's nick preference
                                // is removed; the third-uid preference is not touched here.
                                if (statusCode == 0) {
                                    if (UnBindFragment.this.type == 2) {
                                        bindCache.qqNick().remove();
                                    } else if (UnBindFragment.this.type == 3) {
                                        bindCache.weiboNick().remove();
                                    } else if (UnBindFragment.this.type == 1) {
                                        bindCache.weixinNick().remove();
                                    }
                                    DialogHelper.showToast("解绑成功");
                                    // On success the host activity is finished, which closes the
                                    // page. On failure the page stays open, so the user can try
                                    // again.
                                    UnBindFragment.this.getActivity().finish();
                                } else {
                                    DialogHelper.showToast("解绑失败");
                                }
                            }
                        });
                    } else {
                        if (type == 2) {
                            DialogHelper.showToast("您没有安装腾讯QQ客户端");
                        } else if (type == 1) {
                            DialogHelper.showToast("您没有安装微信客户端");
                        } else if (type == 3) {
                            DialogHelper.showToast("您没有安装新浪微博客户端");
                        }
                    }
                }
            }
        });
    }


}
