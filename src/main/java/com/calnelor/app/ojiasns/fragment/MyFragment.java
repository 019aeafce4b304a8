/*
 * Drives the user's own profile screen: avatar, nickname, signature, counters, a message badge and
 * a list of task entries, plus click handlers that open other screens. loadUserInfo fetches
 * "/myData/info" on pull-to-refresh, on becoming visible, on menu visibility, and on resume when
 * type is 1. It writes the result to the views and to the userInfo preferences, which
 * refreshHeader reads back to fill the header before any fetch completes. Tasks come from
 * "/activity/settingItems"; they are stored in taskDao and rendered into taskContainer, and their
 * flags drive the task badge on MainActivity. Unread counts from sessionDao feed the message
 * badge, which is refreshed whenever an EventBus message carrying a session arrives.
 */
package com.calnelor.app.ojiasns.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.activity.BookShelfActivity;
import com.calnelor.app.ojiasns.activity.CollectActivity;
import com.calnelor.app.ojiasns.activity.GetCodeActivity_;
import com.calnelor.app.ojiasns.activity.GiftHistoryActivity;
import com.calnelor.app.ojiasns.activity.MainActivity;
import com.calnelor.app.ojiasns.activity.MessageActivity_;
import com.calnelor.app.ojiasns.activity.ProfileEditActivity;
import com.calnelor.app.ojiasns.activity.SettingActivity_;
import com.calnelor.app.ojiasns.activity.UserPrivilegeActivity;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.CommonDialog;
import com.calnelor.app.ojiasns.dao.ActivityTaskDao;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.model2.GetMyInfoResponse;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.model2.Task;
import com.calnelor.app.ojiasns.model2.TaskResponse;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.wallet.BalanceActivity_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.http.callback.ResponseCallback;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.UiThread;

public class MyFragment extends BaseFragment {

    PtrFrameLayout refreshLayout;
    ImageView headView;
    ImageView avatarView;
    ImageView genderIcon;
    TextView nickText;
    TextView signText;
    BadgeView messageBadge;
    LinearLayout taskContainer;
    ImageView levelIcon;
    TextView postCountText;
    TextView followCountText;
    TextView fansCountText;
    TextView attentionCountText;

    /**
     * Read only in onResume, where the value 1 makes every resume reload user info from the
     * server.
     */
    int type;

    /**
     * Checked for null before use, so refreshBadge does nothing while it is unset.
     */
    SessionDao sessionDao;

    UserPreferences userInfo;
    /**
     * Every use is null-checked, so with no DAO, tasks still render but are neither stored nor
     * counted.
     */
    ActivityTaskDao taskDao;

    /**
     * Set from preferences by refreshHeader and from the server by loadUserInfo. It stays 0 until
     * either has run, and the follow list launches pass it on.
     */
    long userId;

    /**
     * Returns a MyFragment_ instance whose arguments hold the given type under the key "type".
     */
    public static Fragment newInstance(int type) {
        MyFragment fragment = new MyFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered on the main thread through the EventBus registration made in onCreate; only
     * messages with a session trigger a badge refresh.
     */
    public void onEventMainThread(Message message) {
        if (message.session != null) {
            refreshBadge();
        }
    }

    /**
     * Loads tasks once, then installs a handler that starts loadUserInfo on each pull. The spinner
     * is stopped from that request's onFinish.
     */
    void setupPullRefresh() {
        loadTasks();
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadUserInfo();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private boolean visible;

    /**
     * visible mirrors the user-visible hint, so becoming visible reloads user info and the badge.
     */
    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onHidden();
        }
    }

    private void onHidden() {
    }

    private void onVisible() {
        Logger.log("---dev","visible="+visible);
        // On this path visible was just set to true, so the check passes whenever onVisible is
        // reached from setUserVisibleHint.
        if (visible) {
            loadUserInfo();
            refreshBadge();
        }

    }

    void onEditProfileClick(View v) {
        if (getActivity() == null) {
            return;
        }
        ProfileEditActivity.startWithTransition(getActivity(), avatarView);
    }

    void onPrivilegeClick(View v) {
        if (getActivity() == null) {
            return;
        }
        UserPrivilegeActivity.start(getActivity());
        LogEntry.log("privilegecenter");
    }

    void onMessageClick(View v) {
        if (getActivity() == null) {
            return;
        }
        LogEntry.log("messagecenter");
        startActivity(new Intent(getActivity(), MessageActivity_.class));
    }

    void onBookShelfClick(View v) {
        if(getActivity() == null){
            return ;
        }
        BookShelfActivity.start(getActivity());
    }

    void onBarListClick(View v) {
        if (getActivity() == null) {
            return;
        }
        BarListFragment.launch(getActivity());
    }

    void onViewThreadsClick(View v) {
        if (getActivity() == null) {
            return;
        }
        LogEntry.log("viewthreads");
        User user = new User();
        // The User is built from cached preferences, not from a request, and the posts screen
        // opens at tab index 0.
        user.id = userInfo.id().get();
        user.nick = userInfo.nick().get();
        user.head = userInfo.head().get();
        UserPostActivity.startWithTab(getActivity(), null, user, 0);

    }

    void onFollowingClick(View v) {
        // Passes 2 as the last argument, while onFansClick passes 1; both rely on userId, which is
        // 0 until it has been loaded.
        FollowListFragment.launch(getActivity(), true, userId, 2);
    }

    void onFansClick(View v) {
        FollowListFragment.launch(getActivity(), true, userId, 1);
    }

    void onWalletClick(View v) {
        if (getActivity() == null) {
            return;
        }
        // Only a first wallet tap with no mobile number on file opens the code screen with type 2,
        // and it then clears the flag. With a mobile number on file, the first tap goes to the
        // balance screen and the flag stays true.
        if ((Boolean) PrefUtil.get(getActivity(), "isFirst2Wallet", true) && TextUtils.isEmpty(userInfo.mobile().get())) {
            Intent intent = new Intent(getActivity(), GetCodeActivity_.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            PrefUtil.put(getActivity(), "isFirst2Wallet", Boolean.valueOf(false));
        } else {
            startActivity(new Intent(getActivity(), BalanceActivity_.class));
        }
    }

    void onSettingClick(View v) {
        if (getActivity() == null) {
            return;
        }
        LogEntry.log("accountsettings");
        startActivity(new Intent(getActivity(), SettingActivity_.class));
    }

    void onGiftClick(View v) {
        GiftHistoryActivity.start(getActivity());
    }

    void onCollectClick(View v) {
        CollectActivity.start(getActivity());
    }

    void onSignClick(View v) {

        if (getActivity() == null) {
            return;
        }
        // The input is prefilled with the current signature text, and the cancel button closes the
        // dialog.
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("编辑个性签名");
        dialog.setCancelButton(true, dialog);
        dialog.setInputMode(true, signText.getText().toString());
        dialog.setConfirmButtonRes(R.string.duowan_sdk_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // clearing mShowing makes dismiss() a no-op, so the dialog stays open
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(arg0, false);
                    arg0.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after dismiss has been neutralised, so the dialog stays visible during the
                // request; updateSign closes it only on success.
                updateSign("mySign", dialog.getInputText(), dialog);
            }
        });
        dialog.show();
    }

    void updateSign(final String key, final String value, final CommonDialog dialog) {
        // An empty input sends no request, so nothing is saved or closed.
        if (!TextUtils.isEmpty(value)) {
            ApiRequest api = new ApiRequest(ApiHost.getBaseUrl() + "/user/update-sign");
            api.enableDialogWithTheme(getActivity(), R.string.update_user_wait);
            api.addParam(key, String.valueOf(value));
            api.execute(new BaseJsonListener<StateModel>() {

                @Override
                public void onResult(int code, StateModel model) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Code 0 caches the signature, closes the dialog and updates the text. Any
                    // other code shows the failure toast and leaves the dialog as it is.
                    if (code == 0) {
                        // The only caller, onSignClick, passes "mySign", so this check passes for
                        // it.
                        if (!TextUtils.isEmpty(key)) {
                            userInfo.mySign().put(value);
                        }
                        DialogHelper.showToast("修改成功");
                        try {
                            // restore mShowing so that dismiss() really closes the dialog
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        signText.setText(value);
                    } else {
                        DialogHelper.showToast("修改失败");
                    }
                }

            });
        }
    }

    void refreshBadge() {
        if (sessionDao != null) {
            // The unread count is read once and then pushed both to the host activity's badge and
            // to this screen's badge.
            long count = sessionDao.unreadCount(getActivity());

            updateMessageBadge(count);
            setBadgeCount2(count);
        }
    }

    @UiThread
    void setBadgeCount2(long count) {
        // The cast to int keeps only the low 32 bits of a count above the int range.
        messageBadge.setBadgeCount((int) count);
    }

    @UiThread
    void updateMessageBadge(long count) {
        FragmentActivity activity = getActivity();
        // Only a MainActivity host receives the count; any other host is skipped.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity parent = (MainActivity) activity;
            parent.setMessageCount(count);
        }

    }

    @UiThread
    void updateTaskBadge(long count) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity parent = (MainActivity) activity;
            parent.setTaskFlag(count);
        }

    }

    void loadUserInfo() {
        new ApiRequest(ApiHost.getBaseUrl() + "/myData/info").execute(new BaseJsonListener<GetMyInfoResponse>() {

            @Override
            public void onResult(int code, GetMyInfoResponse user) {
                // The response fields go straight into the views. The signature is updated and
                // cached under "sign" only when it is non-empty, so a blank server value keeps the
                // previous text.
                ImageLoader.getInstance().displayImage(user.head, avatarView, OjiaApplication.portraitOptions);
                nickText.setText(user.nick);
                if (!TextUtils.isEmpty(user.sign)) {
                    signText.setText(user.sign);
                    PrefUtil.put(getContext(), "sign", user.sign);
                }
                userId = user.id;
                // Nickname, head and the other fields are saved to userInfo, so refreshHeader and
                // onViewThreadsClick can use them without a request.
                userInfo.edit().nick().put(user.nick).head().put(user.head).reciver().put(user.reciver).mentionExt().put(user.mentionExt).apply();
                postCountText.setText(String.valueOf(user.postCount));
                followCountText.setText(String.valueOf(user.followCount));
                fansCountText.setText(String.valueOf(user.fansCount));
                attentionCountText.setText(String.valueOf(user.attentionBarCount));
            }

            @Override
            public void onFinish() {
                // onFinish ends the pull-to-refresh spinner after the request completes; the null
                // check covers a refresh layout that was never set.
                super.onFinish();
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration lasts from onCreate to onDestroy, so message events reach this fragment
        // across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is filled first from cached preferences, and only type 1 adds a fresh server
        // fetch.
        refreshHeader();
        if (type == 1) {
            loadUserInfo();
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // Tasks are reloaded when the base class reports data ready, in addition to the load in
        // setupPullRefresh.
        loadTasks();
    }

    @Override
    public void setMenuVisibility(boolean flag) {
        super.setMenuVisibility(flag);
        // Only becoming shown (flag true) refreshes the badge and user info; hiding does nothing
        // extra.
        if (flag) {
            refreshBadge();
            loadUserInfo();
        }
    }

    private void loadTasks() {
        if (!TextUtils.isEmpty(AppStore.getEnvironment()) && AppStore.getEnvironment().equals("test")) {
        }

        // The host is read from the "m.host" system property, with a fixed default. Caching is
        // off, so each call goes to the network.
        ApiRequest request = new ApiRequest(System.getProperty("m.host", "https://m.sns.example") + "/activity/settingItems");
        request.setShouldCache(false);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                TaskResponse traceResponse = JSONObject.parseObject(response, TaskResponse.class);
                // A null or empty response leaves the existing task rows and the task badge
                // unchanged.
                if (traceResponse != null && traceResponse.data != null && !traceResponse.data.isEmpty()) {
                    for (Task task : traceResponse.data) {
                        if (taskDao != null) {
                            // Tasks are inserted before rendering, so the countFlag call below
                            // sees the new batch.
                            taskDao.insert(task);
                        }
                    }
                    renderTasks(traceResponse.data);
                    if (taskDao != null) {
                        updateTaskBadge(taskDao.countFlag());
                    }

                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void renderTasks(ArrayList<Task> tasks) {
        if (taskContainer != null) {
            // Old rows are removed first, so repeated loads replace the list instead of adding to
            // it.
            taskContainer.removeAllViews();

            for (Task task : tasks) {
                View view = LayoutInflater.from(taskContainer.getContext()).inflate(R.layout.layout_task, taskContainer, false);
                ImageView icon = (ImageView) view.findViewById(R.id.task_icon);
                TextView name = (TextView) view.findViewById(R.id.task_name);
                BadgeView badge = (BadgeView) view.findViewById(R.id.task_badge);
                ImageLoader.getInstance().displayImage(task.item_icon, icon);
                name.setText(task.item_name);
                // A true flag sets the badge count to 1; a false flag sets it to 0.
                badge.setBadgeCount(task.flag ? 1 : 0);
                // The Task is stored as the view's tag so the click handler can read it back from
                // the clicked view.
                view.setTag(task);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null && getActivity() != null) {
                            Task task = (Task) v.getTag();
                            BadgeView badge = (BadgeView) v.findViewById(R.id.task_badge);
                            // The badge and flag are cleared locally before routing. The item is
                            // then marked in taskDao by item_id and the flags are recounted, so
                            // MainActivity's task flag can drop.
                            badge.setBadgeCount(0);
                            task.flag = false;
                            UrlRouter.route(getActivity(), Uri.parse(task.item_url));
                            if (taskDao != null) {
                                taskDao.update(task.item_id);
                                updateTaskBadge(taskDao.countFlag());
                            }
                        }

                    }
                });
                taskContainer.addView(view);
            }
        }
    }

    void refreshHeader() {
        // Fills the header from cached preferences. The signature falls back to "" when none is
        // cached, in which case setTextIfNotEmpty is handed an empty string.
        ImageLoader.getInstance().displayImage(userInfo.head().get(), avatarView, OjiaApplication.portraitOptions);
        nickText.setText(userInfo.nick().get());
        userId = userInfo.id().get();
        TextViewHelper.setTextIfNotEmpty(signText, (String) PrefUtil.get(getContext(), "sign", ""));
    }

}
