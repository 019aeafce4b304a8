package com.calnelor.app.ojiasns.message;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageListActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private UserBase peer;

    private MessageListActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        new UserPreferences(context).edit().id().put(rule.me).apply();
        context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit()
                .putString("server", rule.server.baseUrl().replaceFirst("^http", "ws")).commit();
        peer = new UserBase();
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
        assertEquals("", activity.inputField.getText().toString());
    }

    /** Binding a voice row stops its animation (AudioPlayer.stopAnimation): the row must carry one. */
    @Test
    public void aSentVoiceShowsAsAVoiceRowAndReachesThePeer() throws Exception {
        MessageListActivity activity = open();
        File voice = new File(activity.getCacheDir(), "voice.amr");
        Files.write(voice.toPath(), new byte[] {1, 2, 3});

        activity.sendAudio(voice.getPath(), 1600);
        waitUntil(() -> !rule.server.store.table("chats").isEmpty() && last(activity) != null
                && last(activity).state == Message.STATE_OK && lastRow(activity) != null);
        TextView audio = (TextView) lastRow(activity).findViewById(R.id.audio);
        assertEquals("2″", audio.getText().toString());
        assertTrue(audio.getCompoundDrawables()[0] instanceof AnimationDrawable);
        assertEquals("audio", rule.server.store.table("chats").get(0).get("contentType"));
    }

    private static View lastRow(MessageListActivity activity) {
        return activity.recyclerView.getLayoutManager().findViewByPosition(activity.recyclerView.getAdapter().getItemCount() - 1);
    }

    private static Message last(MessageListActivity activity) {
        java.util.List<Message> items = ((MessageListActivity.MessageAdapter) activity.recyclerView.getAdapter()).getItems();
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }
}
