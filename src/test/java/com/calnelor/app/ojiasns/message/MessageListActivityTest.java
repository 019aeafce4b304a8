/*
 * Robolectric tests of the one-to-one chat screen against the local account server held by
 * AccountServerRule, whose store records what reaches the server. Each test signs a user in
 * through UserPreferences, builds MessageListActivity_ with the peer in the "user" extra, and
 * sends text, voice or a photo. It then waits until the server's "chats" table and the adapter's
 * last Message agree. Two tests follow received chats instead: one signs B in on the same phone
 * and opens the chat from its notification, the other pushes a chat while that chat is open. The
 * static helpers rows, last and lastRow read the RecyclerView's adapter and laid-out views.
 */
package com.calnelor.app.ojiasns.message;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.service.PushConfigFactory;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.push.PushPrefs;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageListActivityTest {

    /** The camera app's store of the photos it took: _id, _display_name, _data of its one photo. */
    public static class CameraPhotos extends ContentProvider {
        /**
         * Static because Robolectric.setupContentProvider creates the provider itself, so the test
         * cannot pass the photo's path through a constructor; it must be set before the provider
         * is queried.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            // Every query returns this single row, whatever the URI, projection or selection, so
            // the activity can resolve any content URI under this authority to the file in _data.
            cursor.addRow(new Object[] {1L, "IMG_0001.jpg", path});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the remaining operations are never needed
         * by the camera flow and return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private UserBase peer;

    private MessageListActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The image loader, the signed-in id and the push server address are written before
        // setup(), so the activity already sees them when it is created and resumed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        new UserPreferences(context).edit().id().put(rule.me).apply();
        context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit()
                .putString("server", rule.server.baseUrl().replaceFirst("^http", "ws")).commit();
        peer = new UserBase();
        // The peer is a real account in the server's store, so the chat row sent to it can be
        // matched by its id in the "receiver" column.
        peer.id = AccountEndpoints.signUp(rule.server.store, "13800000002", "pw", "小明");
        peer.nick = "小明";

        return Robolectric.buildActivity(MessageListActivity_.class,
                new Intent(context, MessageListActivity_.class).putExtra("user", peer)).setup().get();
    }

    @Test
    public void aSentTextShowsInTheChatAndReachesThePeer() throws Exception {
        MessageListActivity activity = open();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());

        activity.inputField.setText("你好");
        activity.sendButton.performClick();
        // Sending is asynchronous; the test waits until the row is stored, the adapter's last
        // message reached STATE_OK and its progress bar is gone, and only then asserts.
        waitUntil(() -> !rule.server.store.table("chats").isEmpty() && last(activity) != null
                && last(activity).state == Message.STATE_OK && lastRow(activity) != null
                && lastRow(activity).findViewById(R.id.progressBar).getVisibility() == View.GONE);

        Map<String, Object> sent = rule.server.store.table("chats").get(0);
        assertEquals("你好", sent.get("content"));
        assertEquals(peer.id, ((Number) sent.get("receiver")).longValue());
        assertEquals("你好", last(activity).content);
        View row = lastRow(activity);
        assertEquals("你好", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        // A successful send leaves the input field empty.
        assertEquals("", activity.inputField.getText().toString());
    }

    /** Binding a voice row stops its animation (AudioPlayer.stopAnimation): the row must carry one. */
    @Test
    public void aSentVoiceShowsAsAVoiceRowAndReachesThePeer() throws Exception {
        MessageListActivity activity = open();
        File voice = new File(activity.getCacheDir(), "voice.amr");
        // The bytes only need to exist on disk for sendAudio to upload a file; their content is
        // not checked.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});

        activity.sendAudio(voice.getPath(), 1600);
        waitUntil(() -> !rule.server.store.table("chats").isEmpty() && last(activity) != null
                && last(activity).state == Message.STATE_OK && lastRow(activity) != null);
        TextView audio = (TextView) lastRow(activity).findViewById(R.id.audio);
        // A 1600 ms recording must show as "2″", not the 1 that truncating to whole seconds would
        // give.
        assertEquals("2″", audio.getText().toString());
        assertTrue(audio.getCompoundDrawables()[0] instanceof AnimationDrawable);
        assertEquals("audio", rule.server.store.table("chats").get(0).get("contentType"));
    }

    @Test
    public void aPhotoTheCameraReturnsAsAContentUriIsSentFromItsFile() throws Exception {
        MessageListActivity activity = open();
        File photo = new File(activity.getCacheDir(), "IMG_0001.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        CameraPhotos.path = photo.getAbsolutePath();
        // The authority matches the content URI delivered at the camera result, so resolving that
        // URI queries CameraPhotos.
        Robolectric.setupContentProvider(CameraPhotos.class, "com.calnelor.camera.photos");

        activity.findViewById(R.id.input_camera).performClick();
        // The camera button's intent is taken from the started-for-result queue so receiveResult
        // can answer that same request.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.calnelor.camera.photos/1")));
        waitUntil(() -> last(activity) != null && last(activity).state == Message.STATE_OK);

        assertEquals("file://" + photo.getAbsolutePath(), last(activity).image);
        assertEquals("image", rule.server.store.table("chats").get(0).get("contentType"));
    }

    @Test
    public void chatsFromAReachBSignedInOnThisPhoneAsANotificationThatOpensTheirReceivedRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // A is rule.me with nick "我"; the notification title and the opened chat's toolbar are
        // later checked against that nick.
        new UserPreferences(context).edit().id().put(rule.me).nick().put("我").apply();
        UserBase b = new UserBase();
        b.id = AccountEndpoints.signUp(rule.server.store, "13800000002", "secret", "小明");
        b.nick = "小明";
        File image = new File(context.getCacheDir(), "photo.jpg");
        File voice = new File(context.getCacheDir(), "voice.amr");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        Files.write(voice.toPath(), new byte[] {4, 5, 6});

        // A sends two texts, an image and a voice message from the chat screen
        ActivityController<MessageListActivity_> chat = Robolectric.buildActivity(MessageListActivity_.class,
                new Intent(context, MessageListActivity_.class).putExtra("user", b)).setup();
        MessageListActivity a = chat.get();
        for (String text : new String[] {"你好", "在吗"}) {
            a.inputField.setText(text);
            a.sendButton.performClick();
        }
        a.onPathSelected(image.getPath());
        a.sendAudio(voice.getPath(), 3000);
        // Four rows: two texts, one image and one voice message, all of which must be stored and
        // marked sent in A's adapter.
        waitUntil(() -> rule.server.store.table("chats").size() == 4 && rows(a, Message.TYPE_TO, Message.STATE_OK) == 4);
        assertEquals("A's app shows them as sent", 4, rows(a, Message.TYPE_TO, Message.STATE_OK));
        // A's chat is destroyed so it is not open when B receives the rows; an open chat takes
        // them without a notification, as the last test shows.
        chat.pause().stop().destroy();

        // B signs in on the same phone: the app polls the push server, stores them and notifies
        AppStore.setUid("");
        AppStore.setToken("");
        Fresco.initialize(context);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // With no uid or token stored, tapping the mine tab starts the login screen, whose intent
        // builds the LoginActivity_ below.
        main.findViewById(R.id.tab_mine).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AccountServerRule.type(login, R.id.account, "13800000002");
        AccountServerRule.type(login, R.id.passwd, "secret");
        login.findViewById(R.id.login).performClick();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1);

        assertEquals("one notification for the chat with A", 1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("我", shadowOf(notification).getContentTitle().toString());
        // The saved intent inside the notification's PendingIntent opens the chat as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MessageListActivity_ opened = Robolectric.buildActivity(MessageListActivity_.class, tap).setup().get();
        waitUntil(() -> rows(opened, Message.TYPE_FROM, Message.STATE_OK) == 4);
        // Preferences now hold B's id, so the login replaced A's session.
        assertEquals(b.id, (long) new UserPreferences(context).id().get());
        assertEquals("我", ((TextView) opened.findViewById(R.id.toolbar_title_name)).getText().toString());
        // each received row (item_message_from) shows its text, image or voice
        Set<String> shown = new HashSet<>();
        RecyclerView.Adapter<?> adapter = opened.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each normal row is bound into a fresh holder, so rows that are not laid out on
            // screen are checked too.
            if (adapter.getItemViewType(i) == Message.M_TYPE_NORMAL) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(opened.recyclerView, Message.M_TYPE_NORMAL);
                ((RecyclerView.Adapter) adapter).bindViewHolder(holder, i);
                View row = holder.itemView;
                // An image row counts as "image" first, then a voice row as "voice", else the
                // row's text; collecting into a set ignores order and duplicates.
                shown.add(row.findViewById(R.id.image).getVisibility() == View.VISIBLE ? "image"
                        : row.findViewById(R.id.audio).getVisibility() == View.VISIBLE ? "voice"
                        : ((TextView) row.findViewById(R.id.content)).getText().toString());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("你好", "在吗", "image", "voice")), shown);
        assertEquals("opening the chat clears its notification", 0, shadowOf(notifications).size());
    }

    @Test
    public void aChatArrivingWhileItsChatIsOpenIsAddedThereWithNoNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        new UserPreferences(context).edit().id().put(rule.me).apply();
        UserBase peer = new UserBase();
        peer.id = AccountEndpoints.signUp(rule.server.store, "13800000002", "pw", "小明");
        peer.nick = "小明";
        MessageListActivity chat = Robolectric.buildActivity(MessageListActivity_.class,
                new Intent(context, MessageListActivity_.class).putExtra("user", peer)).setup().get();
        // The push row is keyed by this device's push id and names rule.me as receiver and the
        // open chat's peer as sender, so the client started next delivers it to this chat.
        rule.server.store.insert("push", row("pushId", PushPrefs.getPushId(context), "custom", "", "content",
                "{\"msgId\":\"m1\",\"receiver\":" + rule.me + ",\"contentType\":\"text\",\"content\":\"晚上好\","
                        + "\"sender\":{\"uid\":" + peer.id + ",\"nick\":\"小明\"}}"));

        PushConfigFactory.getClient(context).start(context);
        waitUntil(() -> rows(chat, Message.TYPE_FROM, Message.STATE_OK) == 1);

        assertEquals(1, rows(chat, Message.TYPE_FROM, Message.STATE_OK));
        assertEquals("晚上好", ((TextView) lastRow(chat).findViewById(R.id.content)).getText().toString());
        // The chat is open when the message arrives, so it is stored already read.
        assertEquals(1, last(chat).isRead);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The chat's rows of this type (sent or received) in this state. */
    private static int rows(MessageListActivity activity, int type, int state) {
        // Counts over the adapter's items rather than laid-out views, so rows off screen are
        // included.
        int count = 0;
        for (Message m : ((MessageListActivity.MessageAdapter) activity.recyclerView.getAdapter()).getItems()) {
            count += m.type == type && m.state == state ? 1 : 0;
        }
        return count;
    }

    private static View lastRow(MessageListActivity activity) {
        // findViewByPosition returns null while the last item has no laid-out view, which is why
        // the wait conditions test lastRow for null first.
        return activity.recyclerView.getLayoutManager().findViewByPosition(activity.recyclerView.getAdapter().getItemCount() - 1);
    }

    private static Message last(MessageListActivity activity) {
        java.util.List<Message> items = ((MessageListActivity.MessageAdapter) activity.recyclerView.getAdapter()).getItems();
        // Null on an empty list, so callers check it before reading state or content.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }
}
