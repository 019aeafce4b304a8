/*
 * Drives the app end to end on Robolectric against an in-process API server, checking at each step
 * which screen comes next. Before each test, startServer starts the server and seeds two posts
 * through send, so the main screen has content to load; stopServer shuts it down after. The test
 * builds each activity from the intent the previous one started, and uses waitFor to run the main
 * looper until expected text appears. show, texts and collect share one walk over visible views,
 * used both to wait and to print each screen, and picture finds a post image to wait on and tap.
 */
package com.calnelor.app.ojiasns;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.GuideActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.activity.SplashActivity;
import com.calnelor.app.ojiasns.news.head.HeadFragment;
import com.calnelor.app.ojiasns.news.head.image.NineGridImageView;
import com.calnelor.app.ojiasns.news.head.sug.ImageActivity_;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: the app as its users start it, on Robolectric. Starts the API server replacement,
 * points the app at it, opens the launcher's guide (three pages, the enter button on the last),
 * follows it to the splash screen, grants the permissions it asks for, lets its delay pass, follows
 * it to the main screen and shows the three tabs and a post's picture; a second open goes straight
 * on to the splash. Each screen is written to target/start/*.png and what it shows is printed.
 * Run: mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * One server per test instance, because JUnit makes a new instance for each test method; the
     * setup, the test and the teardown all use it.
     */
    private final ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        // The seeding below goes over HTTP, so the server has to be running first.
        System.out.println("API server replacement at " + server.startForApp());
        // Other readers of the forum have posted before this user starts the app.
        long reader = AccountEndpoints.signUp(server.store, "13900000002", "secret", "老读者");
        String token = AccountEndpoints.signIn(server.store, reader);
        // Fields are URL-encoded because titles and contents are Chinese text; this post carries
        // the value returned by upload as its image, and is the post the test later waits for and
        // whose picture it taps.
        send(reader, token, "barId=1&title=" + encode("新书求推荐") + "&content=" + encode("最近书荒，大家在看什么？")
                + "&imgUrlArray=" + encode(AccountServerRule.upload(0xFF26A69A)));
        // A second post, to another bar and without images.
        send(reader, token, "barId=3&title=" + encode("纸书还是电子书") + "&content=" + encode("你们更喜欢哪一种？"));
    }

    /** Sends a post as that reader's client does. */
    private void send(long uid, String token, String form) throws Exception {
        // Posts the form to the server's post-adding endpoint with the uid and token headers that
        // the server checks.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/post/addV2").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("uid", String.valueOf(uid));
        connection.setRequestProperty("token", token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response code completes the request; any status other than 200 fails the
        // setup.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Form encoding, so a space becomes '+' and each non-ASCII character becomes its UTF-8 bytes
     * in percent form.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @After
    public void stopServer() {
        // Runs after the test even when it fails.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        show(guide, "0-guide-first-page");
        ViewPager guidePages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, guidePages.getAdapter().getCount());
        // Index 2 is the last of the three pages; false skips the page animation.
        guidePages.setCurrentItem(2, false);
        show(guide, "0-guide-last-page");
        guide.findViewById(R.id.enter).performClick();
        // Each call takes the next started intent off the shadow's queue, so it can be read only
        // once.
        Intent toSplash = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Called twice so that a request made in reply to the first answer is answered too; each
        // call answers whatever request is last at that moment, and does nothing if none was made.
        grantAsked(splash);
        grantAsked(splash);
        // The main looper is paused under Robolectric, so the splash's delayed step runs only when
        // its clock is moved forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        waitFor(main, "聊小说，等更新");
        show(main, "1-head-recommended-bars");

        ViewPager headPager = null;
        // Keeps the last HeadFragment found; if none exists headPager stays null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadFragment) {
                headPager = (ViewPager) fragment.getView().findViewById(R.id.viewpager);
            }
        }
        // Page 1 of the head pager holds the suggested posts, where the seeded post appears.
        headPager.setCurrentItem(1, false);
        waitFor(main, "新书求推荐");
        ImageView picture = picture(main.getWindow().getDecorView());
        // The picture counts as loaded once its drawable is a BitmapDrawable.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue("the post's picture shows", picture.getDrawable() instanceof BitmapDrawable);
        show(main, "2-head-suggested-posts");

        picture.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity_.class.getName(), viewer.getComponent().getClassName());
        Activity image = Robolectric.buildActivity(ImageActivity_.class, viewer).setup().get();
        waitFor(image, "1 / 1");
        show(image, "2-home-image");

        // The tab click switches the main screen in place, so the same activity is searched for
        // the bookshelf text.
        main.findViewById(R.id.tab_stack).performClick();
        waitFor(main, "青山遗梦");
        show(main, "3-book-stack");

        main.findViewById(R.id.tab_mine).performClick();
        // Opening the mine tab without a signed-in user starts the login screen.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        show(loginScreen, "4-mine-login");

        // a second open goes straight on to the splash
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        System.out.println("== second open: " + GuideActivity.class.getSimpleName() + " -> " + SplashActivity.class.getSimpleName());
    }

    /** The first picture of a post's picture grid under root. */
    private static ImageView picture(View root) {
        // Depth first: the first NineGridImageView with children yields child 0, cast to
        // ImageView; null if no such grid exists.
        if (root instanceof NineGridImageView && ((ViewGroup) root).getChildCount() > 0) {
            return (ImageView) ((ViewGroup) root).getChildAt(0);
        }
        // The instanceof test in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ImageView found = picture(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the splash screen's last permission request as a user who allows all does. */
    private static void grantAsked(Activity splash) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                shadowOf(splash).getLastRequestedPermission();
        if (asked == null) {
            return;
        }
        // The grant is recorded on the application so later permission checks pass; the result
        // callback is then called directly, since nothing else delivers it here.
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** Runs the main looper, where the server's answers arrive, until the screen shows the text (10 s at most). */
    private static void waitFor(Activity activity, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Each round runs posted work such as server answers, then sleeps 20 ms so network threads
        // can post more.
        while (!texts(activity.getWindow().getDecorView()).contains(text) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // a second for the pictures that the screen fetches
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("the screen shows " + text, texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** Writes the screen to target/start/NAME.png and prints the texts it shows. */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws no frames by itself: a first frame starts the pictures' fade-in
        root.draw(new Canvas(bitmap));
        // The half second of looper time lets the fade-in finish before the second draw, which is
        // the one saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
        System.out.println("   " + String.join(" | ", texts(root)));
    }

    private static List<String> texts(View view) {
        // Keeps the order texts are first met in and drops repeats.
        Set<String> found = new LinkedHashSet<>();
        collect(view, found);
        return new ArrayList<>(found);
    }

    private static void collect(View view, Set<String> found) {
        // Views not shown or with no visible rectangle are skipped with their whole subtree, so
        // off-screen pager pages add no text.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, with line breaks turned into spaces so that each text prints on one
                // line.
                found.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }
}
