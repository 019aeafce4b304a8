/*
 * Tests the mine tab of the main screen. openTheMineTab seeds the fake server and then opens the
 * tab. It initialises both image libraries and stores the signed-in id and nick. It signs up a
 * second user, adds follows both ways plus one more, follows a bar, and sends one post, waiting
 * for the response. Then it opens MainActivity_, taps the mine tab and waits until the fragment
 * shows one post. The tests read the counts, load the task rows, follow each menu row to the
 * screen it starts, and edit the sign through its dialog.
 */
package com.calnelor.app.ojiasns.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.activity.CollectActivity_;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.activity.GetCodeActivity_;
import com.calnelor.app.ojiasns.activity.GiftHistoryActivity_;
import com.calnelor.app.ojiasns.activity.MainActivity;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.activity.MessageActivity_;
import com.calnelor.app.ojiasns.activity.SettingActivity_;
import com.calnelor.app.ojiasns.activity.UserPrivilegeActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity_;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mine tab of the main screen for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyFragmentTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    private MainActivity main;
    private Fragment mine;

    @Before
    public void openTheMineTab() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The stored id must match rule.me so that the tab loads this user's data and shows the
        // nick 我.
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).nick().put("我").apply();
        // signUp returns the new user's id, which the follow rows below use.
        long other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        rule.server.store.insert("follows", row("uid", rule.me, "targetUid", other));
        rule.server.store.insert("follows", row("uid", other, "targetUid", rule.me));
        // The signed-in user follows two ids and is followed by one, which gives the follow count
        // 2 and the fans count 1 below.
        rule.server.store.insert("follows", row("uid", rule.me, "targetUid", 900001L));
        rule.server.store.insert("barFans", row("uid", rule.me, "barId", 1L, "time", System.currentTimeMillis()));
        List<Object> sent = new ArrayList<>();
        // Sends one post to bar 1 and waits until the listener gets the response, so the post
        // exists before the tab loads and the posts count reads 1.
        PostSender.sendPost(Robolectric.buildActivity(Activity.class).setup().get(), 1, 0,
                "我的帖子", "正文", null, new BaseJsonListener<SendPostResponse>() {
                    @Override
                    public void onResult(int status, SendPostResponse response) {
                        sent.add(response);
                    }
                });
        waitUntil(() -> !sent.isEmpty());

        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The fragment may not be added yet, so its presence is checked before its text. The posts
        // count reading "1" shows that the data has arrived.
        waitUntil(() -> find() != null && text(R.id.posts_count).equals("1"));
        mine = find();
    }

    /**
     * Scans the activity's fragments for the MyFragment instance and returns null when none is
     * attached.
     */
    private Fragment find() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Re-finds the fragment on each call, so the polling in setup reads the current view.
     */
    private String text(int id) {
        return ((TextView) find().getView().findViewById(id)).getText().toString();
    }

    /**
     * Clicks a menu row and returns the class of the activity it started. getNextStartedActivity
     * removes the intent it returns, so each call sees only its own row's launch.
     */
    private String opens(int row) {
        mine.getView().findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void showsTheUsersCounts() {
        assertEquals("我", text(R.id.name));
        assertEquals("1", text(R.id.posts_count));
        assertEquals("2", text(R.id.follow_count));
        assertEquals("1", text(R.id.fans_count));
        assertEquals("1", text(R.id.bars_count));
    }

    @Test
    public void theTaskRowsLoadWithNoNetworkToastAndLeadToTheirScreens() throws Exception {
        LinearLayout tasks = ((MyFragment) mine).taskContainer;
        // The task rows load asynchronously, so the test polls until both are added.
        waitUntil(() -> tasks.getChildCount() == 2);

        assertEquals("逛逛书吧", ((TextView) tasks.getChildAt(0).findViewById(R.id.task_name)).getText().toString());
        assertEquals("今日好书", ((TextView) tasks.getChildAt(1).findViewById(R.id.task_name)).getText().toString());
        // No toast may appear while the tasks load.
        assertNull(ShadowToast.getTextOfLatestToast());
        tasks.getChildAt(0).performClick();
        assertEquals(BarActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuRowsLeadToTheirScreens() {
        assertEquals(MessageActivity_.class.getName(), opens(R.id.message));
        assertEquals(GiftHistoryActivity_.class.getName(), opens(R.id.gift));
        assertEquals(CollectActivity_.class.getName(), opens(R.id.collect));
        assertEquals(UserPrivilegeActivity_.class.getName(), opens(R.id.privilege));
        assertEquals(SettingActivity_.class.getName(), opens(R.id.setting));
        // The follow row opens the follow list hosted in FragmentActivity_.
        assertEquals(FragmentActivity_.class.getName(), opens(R.id.follow));
        // the wallet asks first for a phone number to bind
        assertEquals(GetCodeActivity_.class.getName(), opens(R.id.wallet));
    }

    @Test
    public void theSignIsEditedOnTheServer() throws Exception {
        mine.getView().findViewById(R.id.sign).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.common_dialog_edit)).setText("新的签名");
        dialog.findViewById(R.id.common_dialog_btn).performClick();
        // The new sign must reach the server's user row first, then the tab's text, and finally
        // the stored preference.
        waitUntil(() -> "新的签名".equals(rule.server.store.byId("users", rule.me).get("mySign")));

        waitUntil(() -> text(R.id.sign).equals("新的签名"));
        assertEquals("新的签名", text(R.id.sign));
        assertEquals("新的签名", new UserPreferences(main).mySign().get());
    }
}
