package com.calnelor.app.ojiasns.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.ApiServer;
import com.calnelor.app.ojiasns.service.PushConfigFactory;
import com.calnelor.push.PushClient;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import java.util.function.BooleanSupplier;

/** The server replacement, started for the app, with a signed-in user. */
public class AccountServerRule extends ExternalResource {

    public final ApiServer server = new ApiServer();
    public long me;

    @Override
    protected void before() throws Throwable {
        unregisterEarlierTests();
        // the database helper of an earlier test's screens (never destroyed) would keep its data,
        // and the message sender (one per process) that test's application and its settings
        OpenHelperManager.setHelper(null);
        // so would PushConfigFactory's store, and its push client would hand messages to that test's app
        for (String name : new String[] {"client", "instance"}) {
            Field field = PushConfigFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof PushClient) {
                ((PushClient) field.get(null)).stop(RuntimeEnvironment.getApplication());
            }
            field.set(null, null);
        }
        server.startForApp();
        me = AccountEndpoints.signUp(server.store, "13800000001", "secret", "我");
        AppStore.setUid(String.valueOf(me));
        AppStore.setToken(AccountEndpoints.signIn(server.store, me));
    }

    /**
     * EventBus.getDefault() outlives a test on Robolectric: screens and applications of earlier
     * tests that were never destroyed would still get this test's events. Its main-thread poster
     * too: an event posted from a background thread as an earlier test ended left the poster
     * waiting on a looper message that Robolectric's reset dropped, and it would deliver no later
     * background event (a sent chat's state) to the main thread again.
     */
    private static void unregisterEarlierTests() throws ReflectiveOperationException {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        Object application = RuntimeEnvironment.getApplication();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber != application) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(EventBus.getDefault());
        Field queueField = poster.getClass().getDeclaredField("queue");
        Field active = poster.getClass().getDeclaredField("handlerActive");
        queueField.setAccessible(true);
        active.setAccessible(true);
        Object queue = queueField.get(poster);
        java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
                // the earlier tests' events go
            }
            active.setBoolean(poster, false);
        }
    }

    @Override
    protected void after() {
        // the app's background tasks (a chapter preload) end against this server: once it stops they
        // would retry for seconds and hold AsyncTask's one queue from the next test
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(30, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop();
    }

    /** Runs the main looper (where Volley answers arrive) until done, at most 10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The screen the activity started (it must be expected), built as the system does. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> expected) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types text into the activity's text field id. */
    public static void type(android.app.Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs a second of frames for a scrolling view (a pager's smooth scroll): Robolectric draws none by itself. */
    public static void frames(android.view.View scrolling) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            scrolling.computeScroll();
        }
    }

    /** Uploads a photo of one colour (ARGB) as the app's post sender does and returns its URL. */
    public static String upload(int colour) throws java.io.IOException {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        java.io.File file = java.io.File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.os.Bundle media = new android.os.Bundle();
        media.putSerializable("img0", file);
        return new MediaUploader().uploadAllMedia(media).getString("imgUrlArray");
    }

    /** Whether the view, drawn as its screen draws it, shows that colour (ARGB) at its middle within 10 s
     *  (native graphics). Robolectric draws no frames by itself: each draw here moves a picture's fade-in on. */
    public static boolean drawsColour(android.view.View view, int colour) throws InterruptedException {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        BooleanSupplier shows = () -> {
            view.draw(new android.graphics.Canvas(drawn));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2) == colour;
        };
        waitUntil(shows);
        return shows.getAsBoolean();
    }

    /** Whether a text view on screen under root (not hidden, not a pager page scrolled away) shows text. */
    public static boolean shows(android.view.View root, String text) {
        if (!root.isShown() || !root.getGlobalVisibleRect(new android.graphics.Rect())) {
            return false;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
