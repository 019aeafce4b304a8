/*
 * Two nested suites run under Enclosed, each with an AccountServerRule that gives a signed-in user
 * on a local server. Screens is parameterized: each row pairs an activity class with a Caller that
 * starts it the way app code does, and a Check. The test runs the caller from a plain activity and
 * takes the intent it started. It then resolves that intent through the manifest to exactly that
 * class, builds the activity from the intent, lets the server's answers arrive, and applies the
 * check. ServicesAndReceivers resolves broadcast and service intents through the manifest and
 * drives the push bind and the chapter download service.
 */
package com.calnelor.app.ojiasns;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilavia.android.base.modules.PageMatrixActivity;
import com.brilavia.android.base.webview.ui.NormalActivity;
import com.brilavia.android.base.webview.ui.UrlActivity;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.*;
import com.calnelor.app.ojiasns.bar.*;
import com.calnelor.app.ojiasns.bar.fragment.AuthorGiftFragment;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.filebrowser.FileBrowserActivity_;
import com.calnelor.app.ojiasns.fragment.BarListFragment;
import com.calnelor.app.ojiasns.fragment.BarListFragment_;
import com.calnelor.app.ojiasns.message.MessageListActivity;
import com.calnelor.app.ojiasns.message.MessageListActivity_;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.news.head.category.CategoryActivity;
import com.calnelor.app.ojiasns.news.head.category.CategoryActivity_;
import com.calnelor.app.ojiasns.news.head.search.SearchActivity_;
import com.calnelor.app.ojiasns.news.head.sug.ImageActivity;
import com.calnelor.app.ojiasns.news.head.sug.ImageActivity_;
import com.calnelor.app.ojiasns.news.login.PassForgetActivity_;
import com.calnelor.app.ojiasns.news.login.PassProtectActivity_;
import com.calnelor.app.ojiasns.news.login.RegisterActivity_;
import com.calnelor.app.ojiasns.photoselector.*;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.receiver.PushMessageReceiver_;
import com.calnelor.app.ojiasns.receiver.PushReceiver;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.service.OjiaService;
import com.calnelor.app.ojiasns.viewer.*;
import com.calnelor.app.ojiasns.wallet.*;
import com.calnelor.app.ojiasns.wallet.fragment.PasswdManagerFragment;
import com.calnelor.push.PushPrefs;
import com.duowan.social.SocialActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every Activity, Service and Receiver of the code is in the manifest and starts as its callers
 * start it: each screen shows its layout and stays, or, where it only hands on, hands on. Screens
 * that nothing in the code starts yet (Landscape, My, Retroactive,
 * MoreSetting, ListDetail, FragmentActivity2SystemWindow, FileBrowser, Normal, Url, Read) get the
 * extras they read.
 */
@RunWith(Enclosed.class)
public class ScreensStartTest {

    /**
     * A way to start a screen from a given activity. The test reads only the first activity the
     * caller starts, so the screen under test must be that first one.
     */
    interface Caller {
        void start(Activity from) throws Exception;
    }

    /** The user signed in, a thread with one floor in bar 1, another user, and a photo on disk. */
    static long me, thread, floor, other;
    static String photo;

    static void prepare(AccountServerRule rule) throws Exception {
        // A plain activity with no layout gives the context for sending posts and the cache dir
        // for the photo.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        me = rule.me;
        // The thread is sent with 0 as its main post id, and the floor is then sent with the
        // thread's id, so the floor belongs to the thread.
        thread = send(from, 0, "主帖");
        floor = send(from, thread, "一楼");
        // A second account is written straight into the server store, for the screens that show or
        // message a user other than the signed-in one.
        other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        File file = new File(from.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect on PNG, which is lossless.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = file.getAbsolutePath();
    }

    /** Lets the server's answers to what the screen asked at its start arrive. */
    static void settle() throws InterruptedException {
        // Forty rounds of idling with 10 ms sleeps give about 400 ms of wall time for background
        // answers to be posted and run on the main thread. There is no condition to wait for, so
        // answers later than that are not seen by the check.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Sends a post to bar 1 through PostSender and blocks until the listener has the new id. The
     * list exists only so the anonymous listener can hand the id out. ids.get(0) throws if
     * waitUntil returns while the list is still empty.
     */
    private static long send(Activity from, long mainPostId, String content) throws Exception {
        List<Long> ids = new ArrayList<>();
        PostSender.sendPostWithMedia(from, "/post/addV2", 1, mainPostId, 0, "", content, null,
                new BaseJsonListener<SendPostResponse>() {
                    @Override
                    public void onResult(int status, SendPostResponse response) {
                        ids.add(response.postId);
                    }
                });
        waitUntil(() -> !ids.isEmpty());
        return ids.get(0);
    }

    /**
     * Each row of screens() becomes one test, named by the class's simple name, and the
     * constructor takes the row's four values in order. Every test gets its own rule and runs
     * prepare first, so the thread, floor, other user and photo exist before the caller runs.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Screens {

        @Rule
        public AccountServerRule rule = new AccountServerRule();

        /**
         * Applied to the built activity once settle has run.
         */
        interface Check {
            void check(Activity screen) throws Exception;
        }

        /** Shows its layout and stays. */
        private static final Check SHOWS = screen -> {
            // The content view has children only if the activity set a layout, directly or through
            // a fragment.
            ViewGroup content = screen.findViewById(android.R.id.content);
            assertTrue("shows its layout", content.getChildCount() > 0);
            assertFalse("stays", screen.isFinishing());
        };
        /** Hands on (routes a link, shares) and ends. */
        private static final Check HANDS_ON = screen -> assertTrue("hands on and ends", screen.isFinishing());
        /** WeChat's entry: has no layout, waits for WeChat's answer, then ends. */
        private static final Check ANSWERS_WECHAT = screen -> {
            assertFalse(screen.isFinishing());
            // A user-cancel answer is enough here. The check only tests that the screen ends on an
            // answer, not how it handles each error code.
            BaseResp cancelled = new SendAuth.Resp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            ((IWXAPIEventHandler) screen).onResp(cancelled);
            assertTrue("ends on the answer", screen.isFinishing());
        };
        /** Has no layout of its own (the class declares nothing) and stays. */
        private static final Check STAYS = screen -> assertFalse("stays", screen.isFinishing());

        @Parameters(name = "{0}")
        public static List<Object[]> screens() {
            // Rows are grouped by area. screen() applies SHOWS and handsOn() applies HANDS_ON,
            // while row() names the check for the few rows that differ. A row whose caller starts
            // an activity of another class fails at the manifest comparison, not at the check.
            return Arrays.asList(
                    // start and home
                    screen(GuideActivity.class, from -> from.startActivity(
                            from.getPackageManager().getLaunchIntentForPackage(from.getPackageName()))),
                    screen(SplashActivity.class, from -> from.startActivity(new Intent(from, SplashActivity.class))),
                    handsOn(RedirectActivity.class, from -> from.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("ouj://toBarIndex?barId=1")))),
                    screen(MainActivity_.class, from -> from.startActivity(new Intent(from, MainActivity_.class))),
                    screen(FragmentActivity_.class, BarListFragment::launch),
                    screen(FragmentActivity2SystemWindow_.class, from -> from.startActivity(
                            new Intent(from, FragmentActivity2SystemWindow_.class).putExtra("title", "关注的吧")
                                    .putExtra("fragmentClassName", BarListFragment_.class.getName()))),
                    screen(SearchActivity_.class, from -> from.startActivity(new Intent(from, SearchActivity_.class))),
                    screen(CategoryActivity_.class, from -> CategoryActivity.launch(from, 0)),
                    screen(ImageActivity_.class, from -> ImageActivity.start(from,
                            new ArrayList<>(Arrays.asList("file://" + photo)), 0)),
                    screen(WebActivity_.class, from -> WebActivity.startWithUrl(from, "file:///android_asset/none.html")),
                    screen(LandscapeActivity_.class, from -> from.startActivity(new Intent(from, LandscapeActivity_.class)
                            .putExtra("title", "视频").putExtra("url", "file://" + photo))),
                    screen(NormalActivity.class, from -> from.startActivity(new Intent(from, NormalActivity.class)
                            .putExtra("title", "活动").putExtra("param", "id=10"))),
                    screen(UrlActivity.class, from -> from.startActivity(new Intent(from, UrlActivity.class)
                            .putExtra("title", "活动").putExtra("url", "file:///android_asset/none.html"))),
                    // account
                    screen(LoginActivity_.class, from -> from.startActivity(new Intent(from, LoginActivity_.class))),
                    screen(RegisterActivity_.class, from -> from.startActivity(new Intent(from, RegisterActivity_.class))),
                    screen(GetCodeActivity_.class, from -> from.startActivity(new Intent(from, GetCodeActivity_.class)
                            .putExtra("type", 2))),
                    screen(VerifyCodeActivity_.class, from -> {
                        // The third-party values travel as a Bundle extra next to the mobile
                        // number and fromType.
                        Bundle third = new Bundle();
                        third.putString("social_type", "bind");
                        from.startActivity(new Intent(from, VerifyCodeActivity_.class).putExtra("mobileNo", "13800000009")
                                .putExtra("fromType", 2).putExtra("thirdValues", third));
                    }),
                    screen(ForgetPwdActivity_.class, from -> from.startActivity(new Intent(from, ForgetPwdActivity_.class)
                            .putExtra("mobileNo", "13800000001").putExtra("vCode", "12345"))),
                    screen(RegisterPasswdActivity_.class, from -> from.startActivity(new Intent(from, RegisterPasswdActivity_.class)
                            .putExtra("mobileNo", "13800000009").putExtra("vCode", "12345"))),
                    screen(ProfileFillActivity_.class, from -> from.startActivity(new Intent(from, ProfileFillActivity_.class)
                            .putExtra("mobileNo", "13800000009").putExtra("vCode", "12345").putExtra("pwd", "secret1"))),
                    screen(ProfileEditActivity_.class, from -> ProfileEditActivity.startWithTransition(from, new View(from))),
                    screen(UserEditActivity_.class, from -> UserEditActivity.start(from, "修改昵称", "nick")),
                    screen(AccountActivity_.class, from -> from.startActivity(new Intent(from, AccountActivity_.class))),
                    screen(PassForgetActivity_.class, from -> from.startActivity(new Intent(from, PassForgetActivity_.class)
                            .putExtra("type", 0).putExtra("account", "13800000001"))),
                    screen(PassProtectActivity_.class, from -> from.startActivity(new Intent(from, PassProtectActivity_.class)
                            .putExtra("type", 2))),
                    row(com.calnelor.app.ojiasns.wxapi.WXEntryActivity.class, from -> from.startActivity(
                            new Intent(from, com.calnelor.app.ojiasns.wxapi.WXEntryActivity.class)), ANSWERS_WECHAT),
                    row(com.duowan.social.wxapi.WXEntryActivity.class, from -> from.startActivity(
                            new Intent(from, com.duowan.social.wxapi.WXEntryActivity.class)), ANSWERS_WECHAT),
                    handsOn(SocialActivity.class, from -> from.startActivity(new Intent(from, SocialActivity.class)
                            .putExtra("com.duowan.social.args.share_tile", "青山遗梦")
                            .putExtra("com.duowan.social.args.share_content", "青山遗梦的简介")
                            .putExtra("com.duowan.social.args.share_url", "file:///android_asset/none.html")
                            .putExtra("com.duowan.social.args.social_toast", false)
                            .putExtra("com.duowan.social.args.jump", R.id.socialize_wechat))),
                    // mine
                    screen(MyActivity_.class, from -> from.startActivity(new Intent(from, MyActivity_.class))),
                    screen(SettingActivity_.class, from -> from.startActivity(new Intent(from, SettingActivity_.class))),
                    screen(SettingMessageActivity_.class, from -> from.startActivity(new Intent(from, SettingMessageActivity_.class))),
                    screen(AboutActivity_.class, from -> from.startActivity(new Intent(from, AboutActivity_.class))),
                    screen(FeedbackActivity_.class, from -> from.startActivity(new Intent(from, FeedbackActivity_.class))),
                    screen(MessageActivity_.class, from -> from.startActivity(new Intent(from, MessageActivity_.class))),
                    screen(MessageListActivity_.class, from -> {
                        // Uses the second account from prepare, so the message list opens on a
                        // user who exists on the server.
                        UserBase user = new UserBase();
                        user.id = other;
                        user.nick = "书友";
                        MessageListActivity.startWithUser(from, user);
                    }),
                    screen(CollectActivity_.class, CollectActivity::start),
                    screen(GiftHistoryActivity_.class, GiftHistoryActivity::start),
                    screen(UserPrivilegeActivity_.class, UserPrivilegeActivity::start),
                    screen(BookShelfActivity_.class, BookShelfActivity::start),
                    screen(StackActivity_.class, StackActivity::start),
                    screen(FileBrowserActivity_.class, from -> from.startActivity(new Intent(from, FileBrowserActivity_.class))),
                    screen(PhotoSelectorActivity_.class, from -> PhotoSelectorActivity.start(from, 9, false, null)),
                    screen(PhotoSingleSelectorActivity.class, PhotoSingleSelectorActivity::start),
                    screen(PhotoViewActivity_.class, from -> {
                        PhotoModel model = new PhotoModel();
                        model.originalPath = photo;
                        PhotoViewActivity.launch(from, new View(from), new ArrayList<>(Arrays.asList(model)), 0);
                    }),
                    screen(PhotoClipActivity_.class, from -> PhotoClipActivity.startPhotoClip(from, "file://" + photo)),
                    // bars, posts, authors, gifts
                    screen(BarActivity_.class, from -> BarActivity.start(from, 1L, null, 0L)),
                    screen(BarMoreActivity_.class, from -> BarMoreActivity.start(from, "小说", 1, 1)),
                    screen(BarRankWebActivity_.class, from -> BarRankWebActivity.start(from, 1L)),
                    screen(PostActivity_.class, from -> from.startActivity(new Intent(from, PostActivity_.class)
                            .putExtra("barId", 1L))),
                    screen(PostDetailActivity_.class, from -> PostDetailActivity.start(from, null, thread)),
                    screen(CommentActivity_.class, from -> CommentActivity.start(from, floor, thread)),
                    screen(UserActivity_.class, from -> {
                        // The two UserPostActivity starters are expected to open UserActivity_ for
                        // another user and UserPersonalActivity_ for the signed-in one, as these
                        // rows check.
                        User user = new User();
                        user.id = other;
                        user.nick = "书友";
                        UserPostActivity.startPersonal(from, null, user);
                    }),
                    screen(UserPersonalActivity_.class, from -> {
                        User user = new User();
                        user.id = me;
                        UserPostActivity.startWithTab(from, null, user, 0);
                    }),
                    screen(AuthorActivity_.class, from -> AuthorActivity.startAuthorPage(from, null, 1L, "")),
                    screen(AuthorGiftActivity_.class, from -> AuthorGiftFragment.startAuthorGift(from, 1L)),
                    screen(GiftGiveActivity_.class, from -> GiftGiveActivity.open(from, thread, 1L, "墨言")),
                    screen(GiftRankMainActivity_.class, from -> GiftRankMainActivity.start(from, 1L, 2L)),
                    screen(MainRankActivity_.class, from -> MainRankActivity.start(from, 1L)),
                    screen(SignRankActivity_.class, from -> SignRankActivity.start(from, 1L, 1L)),
                    screen(RetroactiveActivity_.class, from -> from.startActivity(new Intent(from, RetroactiveActivity_.class)
                            .putExtra("barId", 1L).putExtra("authorId", 1L))),
                    screen(BuyNobleActivity_.class, from -> BuyNobleActivity.startByBar(from, 1L)),
                    // books and the reader
                    screen(BookDetailActivity_.class, from -> BookDetailActivity.start(from, 1L, 1L)),
                    screen(CatalogActivity_.class, from -> CatalogActivity.startWithMode(from, 1L, -1L, 1L, 0)),
                    screen(ReadV2Activity_.class, from -> ReadV2Activity.startWithBar(from, 1L, -1L, 1L)),
                    screen(ReadActivity_.class, from -> ReadActivity.launchWithBar(from, 1L, 101L, 1L)),
                    row(MoreSettingActivity.class, from -> from.startActivity(new Intent(from, MoreSettingActivity.class)), STAYS),
                    // wallet
                    screen(BalanceActivity_.class, from -> from.startActivity(new Intent(from, BalanceActivity_.class))),
                    screen(ListDetailActivity_.class, from -> from.startActivity(new Intent(from, ListDetailActivity_.class))),
                    screen(ObRechargeActivity_.class, from -> from.startActivity(new Intent(from, ObRechargeActivity_.class))),
                    screen(PageMatrixActivity.class, PasswdManagerFragment::start),
                    screen(PasswdGetCodeActivity_.class, from -> PasswdGetCodeActivity.start(from, 2,
                            new Intent(from, BalanceActivity_.class).toUri(0))),
                    screen(PasswdInputActivity_.class, from -> PasswdInputActivity.start(from, 1, null,
                            new Intent(from, BalanceActivity_.class).toUri(0))));
        }

        private static Object[] screen(Class<? extends Activity> screen, Caller caller) {
            return row(screen, caller, SHOWS);
        }

        private static Object[] handsOn(Class<? extends Activity> screen, Caller caller) {
            return row(screen, caller, HANDS_ON);
        }

        /**
         * The first element is only the {0} label that names the test; the constructor does not
         * keep it.
         */
        private static Object[] row(Class<? extends Activity> screen, Caller caller, Check check) {
            return new Object[] {screen.getSimpleName(), screen, caller, check};
        }

        private final Class<? extends Activity> screen;
        private final Caller caller;
        private final Check check;

        public Screens(String name, Class<? extends Activity> screen, Caller caller, Check check) {
            this.screen = screen;
            this.caller = caller;
            this.check = check;
        }

        @Before
        public void prepare() throws Exception {
            ScreensStartTest.prepare(rule);
        }

        @Test
        public void startsAsItsCallersStartIt() throws Exception {
            // Callers need an Activity to start from; this one has no layout of its own.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            caller.start(from);
            // Waits instead of reading at once, so a caller that starts the screen asynchronously
            // is still caught.
            waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent intent = shadowOf(from).getNextStartedActivity();
            List<ResolveInfo> found = from.getPackageManager().queryIntentActivities(intent, 0);
            assertEquals("the manifest names " + screen.getName(), 1, found.size());
            assertEquals(screen.getName(), found.get(0).activityInfo.name);
            // Makes the intent explicit for the built activity, since an implicit intent such as
            // the launcher's carries no component.
            intent.setClassName(from, screen.getName());

            // setup runs create, start, postCreate, resume and visible, so the work started in the
            // lifecycle has begun before settle.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            check.check(activity);
        }
    }

    /**
     * Not parameterized, but each test still gets its own AccountServerRule and server.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class ServicesAndReceivers {

        @Rule
        public AccountServerRule rule = new AccountServerRule();

        private final Context app = RuntimeEnvironment.getApplication();

        /**
         * Takes the first receiver the manifest gives for the broadcast; an empty result throws.
         */
        private String receiverOf(Intent broadcast) {
            return app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
        }

        @Test
        public void pushStartsWhenTheNetworkComesAndBindsThisDevice() throws Exception {
            // Points the OJIA_PUSH preferences at the rule's server with appId ojia. commit writes
            // them synchronously, before the broadcast is sent.
            app.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit()
                    .putString("server", rule.server.baseUrl()).putString("appId", "ojia").commit();
            Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            // The manifest must route the connectivity broadcast to PushReceiver.
            assertEquals(PushReceiver.class.getName(), receiverOf(connected));
            app.sendBroadcast(connected);
            // PushReceiver must react by starting a service, and that intent must resolve to
            // OjiaService.
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(OjiaService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

            // The service is created and started by hand, because Robolectric only records
            // startService calls and does not run the service.
            Robolectric.buildService(OjiaService.class, start).create().startCommand(0, 1);
            // A row appears in pushDevices once the bind request reaches the server, and its
            // pushId must be this device's.
            waitUntil(() -> !rule.server.store.table("pushDevices").isEmpty());
            assertEquals(PushPrefs.getPushId(app), rule.server.store.table("pushDevices").get(0).get("pushId"));
            // the bind receipt and the messages go to the app's push receiver
            assertEquals(PushMessageReceiver_.class.getName(),
                    receiverOf(new Intent("com.calnelor.push.AbstractPushMessageReceiver.RECEIVE")));
            assertEquals(PushMessageReceiver_.class.getName(),
                    receiverOf(new Intent("com.calnelor.push.AbstractPushMessageReceiver.MESSAGE")));
        }

        @Test
        public void chapterDownloadStartsWithTheBookToStop() {
            // The intent must resolve to the service in the manifest. The service is then created,
            // started with these extras and destroyed in one chain, so the test passes when none
            // of those calls throws.
            Intent cancel = new Intent(app, ChapterDownloadService.class).putExtra("option", 1).putExtra("bookId", 1L);
            assertEquals(ChapterDownloadService.class.getName(),
                    app.getPackageManager().resolveService(cancel, 0).serviceInfo.name);
            Robolectric.buildService(ChapterDownloadService.class, cancel).create().startCommand(0, 1).destroy();
        }
    }
}
