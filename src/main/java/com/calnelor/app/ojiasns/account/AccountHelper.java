/*
 * Manages the signed-in account: it sends login, registration, verification-code and third-party
 * binding requests, and it stores or wipes the resulting identity. A successful login's UserToken
 * goes to saveUserToken, which writes UserPreferences, PrefUtil, AppStore and WebView cookies.
 * fetchMyData then downloads the user's server data, replacing the local follow, shield and task
 * tables, and starts syncReadingRecords on a background thread. logout and the fetchMyData error
 * path both reset the same stored identity: the preferences, the AppStore uid and token, and two
 * validation values. Every request method shows a themed loading dialog on the given Activity, and
 * most of them add the shared device parameters.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.UploadRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.calnelor.app.ojiasns.model2.GetMyDataResponse;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.model2.Task;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.event.EmptyHolder;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.session.UserPreferences.UserPreferencesEditor;
import com.calnelor.app.ojiasns.model.NameValue;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.calnelor.push.PushPrefs;
import com.brilavia.android.base.util.Md5Util;
import com.brilavia.android.base.util.NetworkUtil;
import com.brilavia.android.base.util.VersionUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields; all shared state lives in UserPreferences, PrefUtil,
 * AppStore, the WebView cookie store and the ORMLite database.
 */
public class AccountHelper {



    /**
     * 登陆
     * (1)拉取个人数据
     */
    public static void onLogin(Activity activity, UserToken userToken) {
        // A null url and isRegister false mean a successful fetch only posts EmptyHolder and
        // finishes the activity.
        fetchMyData(activity, userToken, null, false);
    }


    /**
     * 拉取个人数据
     */
    public static void fetchMyData(final Activity activity,
                                   UserToken userToken,
                                   final String url,
                                   final boolean isRegister) {
        // Saving first means AppStore and the cookies hold the new uid and token before the data
        // request below is built and sent.
        saveUserToken(activity, userToken);
        // EmptyHolder is posted here right away, and again after a successful non-register fetch
        // that opens no url.
        EventBus.getDefault().post(new EmptyHolder());

        // The callbacks and the reading sync below use the application context for preferences and
        // database access.
        final Context appContext = activity.getApplicationContext();
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/myData/data");
        request.enableDialogWithTheme(activity, R.string.load_user_data);
        request.execute(new BaseJsonListener<GetMyDataResponse>() {

            @Override
            public void onResult(int statusCode, GetMyDataResponse data) {
                // Only reciver and mentionExt are taken from the response into preferences; the
                // other fields are stored in database tables below.
                new UserPreferences(appContext).edit()
                        .reciver().put(data.reciver)
                        .mentionExt().put(data.mentionExt)
                        .apply();

                DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
                RuntimeExceptionDao<UserFollow, Long> followDao = helper.getRuntimeExceptionDao(UserFollow.class);
                RuntimeExceptionDao<UserShield, Long> shieldDao = helper.getRuntimeExceptionDao(UserShield.class);
                RuntimeExceptionDao<Task, Long> taskDao = helper.getRuntimeExceptionDao(Task.class);
                // Every row in the follow, shield and task tables is deleted, so the server
                // response fully replaces local data. Tasks are never refilled here. A
                // SQLException is only printed, and the inserts still run on top of whatever was
                // not deleted.
                try {
                    followDao.deleteBuilder().delete();
                    shieldDao.deleteBuilder().delete();
                    taskDao.deleteBuilder().delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // A null or empty followerUids list leaves the follow table empty. Each uid
                // becomes one UserFollow row with only userId set.
                if (data.followerUids != null && !data.followerUids.isEmpty()) {
                    List<UserFollow> entities = new ArrayList<UserFollow>();
                    for (Long uid : data.followerUids) {
                        UserFollow entity = new UserFollow();
                        entity.userId = uid;
                        entities.add(entity);
                    }
                    // Rows are inserted one create call at a time rather than in a batch.
                    for (UserFollow entity : entities) followDao.create(entity);
                }
                // Works like the follower block: a null or empty shieldUids list leaves the shield
                // table empty.
                if (data.shieldUids != null && !data.shieldUids.isEmpty()) {
                    List<UserShield> entities = new ArrayList<UserShield>();
                    for (Long uid : data.shieldUids) {
                        UserShield entity = new UserShield();
                        entity.userId = uid;
                        entities.add(entity);
                    }
                    for (UserShield entity : entities) shieldDao.create(entity);
                }

                // Registration ends by just closing the activity, with no url launch and no second
                // EmptyHolder post.
                if (isRegister) {
                    activity.finish();
                } else {
                    // A non-empty url is parsed as an intent URI with no flags. If parsing works,
                    // that intent is started and the method returns before the EmptyHolder post. A
                    // URISyntaxException is printed and control falls through to the default
                    // finish.
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = Intent.parseUri(url, 0);
                            activity.startActivity(intent);
                            activity.finish();
                            return;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    EventBus.getDefault().post(new EmptyHolder());
                    activity.finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // On failure the identity stored by saveUserToken at the start is wiped from
                // preferences and AppStore, the same way logout resets it, but no broadcast or
                // navigation happens.
                new UserPreferences(appContext).clear();
                AppStore.setUid("");
                AppStore.setToken("");
                AppStore.putValue("GIVE_VALIDATE_DATE", "");
                AppStore.putValue("GIVE_VALIDATE_PWD", "");
            }
        });

        // This call is made right after the request is queued, not from onResult, so reading
        // records are synced whether or not the data fetch succeeds.
        syncReadingRecords(appContext);
    }

    /**
     * 同步阅读记录
     */
    public static void syncReadingRecords(Context context) {
        final Context appContext = context.getApplicationContext();
        // With no network the method returns early and local reading progress is left untouched.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole body runs on a plain new Thread, and any exception, including JSON
                // errors, is only printed.
                try {
                    DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
                    RuntimeExceptionDao<BookReadProgress, Long> dao = helper.getRuntimeExceptionDao(BookReadProgress.class);
                    // All local BookReadProgress rows are deleted before the server is asked. If
                    // the request returns nothing or fails, the table stays empty.
                    dao.deleteBuilder().delete();

                    ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/userReadingRecord/getAll");
                    request.setShouldCache(false);
                    // executeSync blocks this worker thread, and caching is turned off just above
                    // so the data comes from the server. The expected shape is
                    // {"data":{"records":[{"bookId":..,"chapterId":..}]}}; a missing level skips
                    // the rest silently.
                    String resString = request.executeSync();
                    if (!TextUtils.isEmpty(resString)) {
                        JSONObject res = new JSONObject(resString);
                        if (res.has("data")) {
                            JSONObject data = res.getJSONObject("data");
                            if (data.has("records")) {
                                JSONArray arr = data.getJSONArray("records");
                                if (arr.length() > 0) {
                                    List<BookReadProgress> entities = new ArrayList<BookReadProgress>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject json = arr.getJSONObject(i);
                                        BookReadProgress entity = new BookReadProgress();
                                        // optLong yields 0 when a key is missing or not numeric,
                                        // so such a record is stored with bookId or chapterId 0.
                                        entity.bookId = json.optLong("bookId");
                                        entity.chapterId = json.optLong("chapterId");

                                        // A catalog load is started for each record's book, and
                                        // its listener ignores the result. The same book appearing
                                        // in several records triggers one load per record.
                                        BookApi.loadCatalog(appContext, entity.bookId, new BaseJsonListener<BookCatalog>() {
                                            @Override
                                            public void onResult(int statusCode, BookCatalog data) {
                                            }
                                        });
                                        entities.add(entity);
                                    }
                                    for (BookReadProgress entity : entities) dao.create(entity);
                                    // AttentionEvent(0) is posted only when at least one record
                                    // was inserted.
                                    EventBus.getDefault().post(new AttentionEvent(0));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 保存用户数据
     */
    public static void saveUserToken(Context context, UserToken user) {
        // With a null user nothing is written, since the editor is never applied, and AppStore and
        // the cookies are left unchanged.
        UserPreferencesEditor editor = new UserPreferences(context).edit();
        if (user != null) {
            editor.id().put(user.id).nick().put(user.nick)
                    .head().put(user.head)
                    .birthday().put(user.birthday)
                    .gender().put(user.gender).mobile().put(user.mobile)
                    .mySign().put(user.mySign)
                    .weiboId().put(user.weiboId)
                    .weiboNick().put(user.weiboNick)
                    .weixinId().put(user.weixinId)
                    .weixinNick().put(user.weixinNick)
                    .qqId().put(user.qqId)
                    .qqNick().put(user.qqNick);

            // isAuthor is derived, not sent: authorId 12 stores true, while 0 or a negative value
            // stores false.
            editor.authorId().put(user.authorId).isAuthor().put(user.authorId > 0);

            // thirdType and uid are also kept through PrefUtil, separately from UserPreferences.
            PrefUtil.put(context, "thirdType", user.thirdType);
            PrefUtil.put(context, "uid", user.id);

            try{
                // A null or empty manageBarIds array leaves any earlier stored value in place. Any
                // exception in the formatting is swallowed, and the other fields are still
                // applied.
                if(user.manageBarIds != null && user.manageBarIds.length > 0) {
                    String aidsString = Arrays.toString(user.manageBarIds);
                    // Example: {3, 15} gives "[3, 15]" from Arrays.toString, then ",3, 15," after
                    // the brackets are swapped for commas, then ",3,15," after spaces are removed,
                    // so every id is wrapped in commas.
                    aidsString = "," + aidsString.substring(1, aidsString.length() - 1) + ",";
                    aidsString = aidsString.replaceAll(" ", "");
                    editor.manageBarIds().put(aidsString);
                }
            } catch (Exception e){
            }
            editor.apply();

            // AppStore gets the uid as a string, and the stored mobile value is reset to an empty
            // string.
            AppStore.setUid(String.valueOf(user.id));
            AppStore.setToken(user.token);
            AppStore.putValue("mobile","");
            // createInstance must run before CookieSyncManager.getInstance at the end, which
            // throws IllegalStateException when no instance exists.
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Seven cookies are set: uid, token, app id, OS name, push id, version name and
            // version code. They give WebView pages the same identity and client details that
            // AppStore holds.
            setCookie(cookieManager, "ouid", String.valueOf(user.id));
            setCookie(cookieManager, "otoken", user.token);
            setCookie(cookieManager, "appid", String.valueOf(AppStore.getAppId()));
            setCookie(cookieManager, "os", "android");
            setCookie(cookieManager, "device_token", PushPrefs.getPushId(context));
            setCookie(cookieManager, "appver", VersionUtil.getVersionName(context));
            setCookie(cookieManager, "appvercode", String.valueOf(VersionUtil.getVersionCode(context)));
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 设置webView/wv cookie
     */
    private static void setCookie(CookieManager cookieManager, String name, String value) {
        // Each value is written as "name=value" scoped to a fixed domain. Values are inserted as
        // they are, with no escaping, and a null value becomes the text "null".
        cookieManager.setCookie(".ouj.com", String.format("%s=%s; domain=.ouj.com", name, value));
    }

    /**
     * logOut, clear basic data
     */
    public static void logout(Context context) {
        // The uid is read before it is cleared below, so the posted NameValue carries the account
        // that is signing out.
        String uid = AppStore.getUid();

        NameValue idHolder = new NameValue();
        idHolder.name = uid;
        EventBus.getDefault().post(idHolder);

        // Clears the same stores that the fetchMyData error path clears.
        new UserPreferences(context).clear();
        AppStore.setUid("");
        AppStore.setToken("");
        AppStore.putValue("GIVE_VALIDATE_DATE", "");
        AppStore.putValue("GIVE_VALIDATE_PWD", "");

        // 顺便关闭当前游戏
        Intent intent = new Intent("action_kalagame_close");
        // setPackage limits the close broadcast to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        // All of this app's notifications are removed, including those from the signed-out
        // account.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }

        // 跳转到主界面
        Intent loginIntent = new Intent(context, MainActivity_.class);
        //清空任务栈
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK, and NEW_TASK also lets
        // startActivity run from a non-Activity context.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * Adds five device parameters to a request; most of the request builders below call it just
     * before execute.
     */
    public static void addDeviceParams(ApiRequest request) {
        request.addParam("mobileSign", AppStore.getUuid());
        request.addParam("mobileBrand", Build.BRAND);   //手机品牌
        request.addParam("mobileType", Build.MODEL);    //手机型号
        request.addParam("deviceToken", PushPrefs.getPushId(AppStore.application));
        // Release and SDK level are joined as "release: sdk"; for example, release "10" with SDK
        // 29 gives "10: 29".
        request.addParam("osVer",String.format("%s: %s",Build.VERSION.RELEASE,Build.VERSION.SDK_INT)); //操作系统版本
    }

    /**
     * 登陆
     */
    public static void login(Activity activity, String phone, String password, BaseJsonListener<?> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/login");
        request.enableDialogWithTheme(activity, R.string.auth_login);

        try {
            // The server gets only MD5 hashes of the phone number and the password. If hashing
            // throws, the exception is printed and the request is still sent without these two
            // params.
            request.addParam("account", Md5Util.md5(phone));
            request.addParam("pwd", Md5Util.md5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        addDeviceParams(request);

        request.execute(listener);
    }

    /**
     * 三方登陆,根据thirdType判断三方类别
     */
    public static void thirdPartyLogin(Activity activity,
                                       Bundle authResponse,
                                       BaseJsonListener<?> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/tlogin");
        request.enableDialogWithTheme(activity, R.string.auth_login);

        // Bundle keys map to request params as follows: name to nick, portrait to head,
        // social_type to thirdType, and access_token to thirdToken; thirdUid and unionId keep
        // their names. Bundle.getString returns null for a missing key.
        request.addParam("nick", authResponse.getString("name"));
        request.addParam("head", authResponse.getString("portrait"));
        request.addParam("thirdType", authResponse.getString("social_type"));
        request.addParam("thirdUid", authResponse.getString("thirdUid"));
        request.addParam("unionId", authResponse.getString("unionId"));
        request.addParam("thirdToken", authResponse.getString("access_token"));
        addDeviceParams(request);

        request.execute(listener);
    }

    /**
     * 验证验证码
     */
    public static void checkVerifyCode(Activity activity, String phone, String code,
                                       BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/user/check-code");
        request.enableDialogWithTheme(activity, R.string.auth_verify_code_wait);

        // Unlike login and register, the mobile number is sent here in plain form, not as an MD5
        // hash.
        request.addParam("mobile", phone);
        request.addParam("vCode", code);
        addDeviceParams(request);
        request.execute(listener);
    }

    /**
     * 注册用户
     */
    public static void register(Activity activity, String nickname, String avatarPath,
                                int gender, long birthday,
                                String phone, String code,
                                String password, BaseJsonListener<UserToken> listener) {
        // UploadRequest is used so the optional avatar file can be sent along with the form
        // fields.
        UploadRequest request = new UploadRequest(ApiHost.getBaseUrl() + "/auth/regist.do");
        request.enableDialogWithTheme(activity, R.string.auth_register_wait);

        try {
            // Phone and password are MD5-hashed as in login; if hashing fails, the request is sent
            // without them.
            request.addParam("mobile", Md5Util.md5(phone));
            request.addParam("pwd", Md5Util.md5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.addParam("vCode", code);
        request.addParam("nick", nickname);

        // The avatar file is attached only when a non-empty path is given.
        if (!TextUtils.isEmpty(avatarPath)) {
            request.addFile("img", new File(avatarPath));
        }
        request.addParam("gender", gender);
        request.addParam("birthday", birthday);
        addDeviceParams(request);
        request.execute(listener);
    }

    /**
     * 绑定三方账号
     */
    public static void bindThirdParty(Activity activity, Bundle authResponse,
                                      BaseJsonListener<StateModel> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/bindThrift.do");
        request.enableDialogWithTheme(activity, R.string.auth_login);

        // Sends the same Bundle-to-param mapping as thirdPartyLogin, but to the bind endpoint, and
        // the reply is read as a StateModel.
        request.addParam("nick", authResponse.getString("name"));
        request.addParam("head", authResponse.getString("portrait"));
        request.addParam("thirdType", authResponse.getString("social_type"));
        request.addParam("thirdUid", authResponse.getString("thirdUid"));
        request.addParam("unionId", authResponse.getString("unionId"));
        request.addParam("thirdToken", authResponse.getString("access_token"));
        addDeviceParams(request);
        request.execute(listener);
    }


    /**
     * 解绑
     */
    public static void unbindThirdParty(Activity activity, Bundle authResponse,
                                        BaseJsonListener<StateModel> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/unbindThrift.do");
        request.enableDialogWithTheme(activity, R.string.auth_login);

        // Only the third-party type and uid are read from the Bundle to identify which binding to
        // remove.
        request.addParam("thirdType", authResponse.getString("social_type"));
        request.addParam("thirdUid", authResponse.getString("thirdUid"));

        request.addParam("mobileSign", AppStore.getUuid());
        request.addParam("mobileBrand", Build.BRAND);   //手机品牌
        request.addParam("mobileType", Build.MODEL);    //手机型号
        request.addParam("deviceToken", PushPrefs.getPushId(AppStore.application));

        addDeviceParams(request);
        request.execute(listener);
    }

    /**
     * 发送验证码
     */
    public static void sendVerifyCode(Activity activity, String phone, BaseJsonListener<ProtectExist> listener) {
        // Only the mobile number is sent; this request gets no device parameters.
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/user/send-code");
        request.enableDialogWithTheme(activity, R.string.auth_get_code_wait);

        request.addParam("mobile", phone);
        request.execute(listener);
    }

    /**
     * 绑定手机号
     */
    public static void bindMobile(Activity activity, String phone, String code,
                                  BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/user/bindMobile");
        request.enableDialogWithTheme(activity, R.string.bind_mobile_wait);

        request.addParam("mobile", phone);
        request.addParam("vCode", code);

        addDeviceParams(request);
        request.execute(listener);
    }

    /**
     * 修改手机号
     */
    public static void rebindMobile(Activity activity, String phone, String code,
                                    BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/user/reBindMobile");
        request.enableDialogWithTheme(activity, R.string.bind_mobile_wait);

        // The old number's code is read from AppStore under the key TYPE_BIND_MOBILE_NEW_VCODE. It
        // must be stored there before this call, or whatever getValue returns for an unset key is
        // sent.
        request.addParam("newMobile", phone);
        request.addParam("oldMobileVCode", AppStore.getValue("TYPE_BIND_MOBILE_NEW_VCODE"));
        request.addParam("newMobileVCode", code);
        addDeviceParams(request);
        request.execute(listener);
    }

    // 空实现
    public static void handleResult(int code, String message) {}
}
