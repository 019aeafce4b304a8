/*
 * Runs SocialActivity under Robolectric with share intents from share() and checks two paths. With
 * no share app installed, each app target shows an install prompt toast, starts nothing and
 * finishes. The SMS target starts an ACTION_SENDTO intent and, once that answers RESULT_OK, posts
 * a ShareResultEvent on the default EventBus. ResultCatcher records that event; it is unregistered
 * after each test because the default bus outlives the test instance.
 */
package com.duowan.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialShareTest {
    /**
     * EventBus 2 finds subscriber methods by the name onEvent and the parameter type, and runs
     * them on the posting thread, so result is set before post returns. Only the latest event is
     * kept.
     */
    public static class ResultCatcher {
        ShareResultEvent result;

        public void onEvent(ShareResultEvent event) {
            result = event;
        }
    }

    private final ResultCatcher catcher = new ResultCatcher();

    /**
     * Unregisters even when a test never registered, so no catcher from an earlier test instance
     * stays on the shared bus.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(catcher);
    }

    /**
     * The jump extra selects the target by its view id. The title, content and URL extras reappear
     * joined in the SMS body checked below.
     */
    private static Intent share(int target) {
        Intent intent = new Intent();
        intent.putExtra("com.duowan.social.args.share_tile", "书名");
        intent.putExtra("com.duowan.social.args.share_content", "简介");
        intent.putExtra("com.duowan.social.args.share_url", "http://127.0.0.1/book");
        intent.putExtra("com.duowan.social.args.jump", target);
        return intent;
    }

    @Test
    public void sharesToAppsNotInstalledAskToInstallAndClose() {
        // Robolectric's package manager has no other apps installed, so every target here takes
        // the not-installed branch. names runs parallel to targets, and both WeChat targets name
        // the same client.
        int[] targets = {R.id.socialize_wechat, R.id.socialize_wxcircle, R.id.socialize_qq,
                R.id.socialize_qzone, R.id.socialize_sina};
        String[] names = {"微信", "微信", "QQ", "QQ空间", "新浪微博"};
        for (int i = 0; i < targets.length; i++) {
            Activity activity = Robolectric.buildActivity(SocialActivity.class, share(targets[i])).setup().get();
            assertEquals("请先安装" + names[i] + "客户端", ShadowToast.getTextOfLatestToast());
            assertTrue(names[i], activity.isFinishing());
            // A null next started activity shows that nothing was launched before finishing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void smsShareAnswersWithResultEvent() {
        EventBus.getDefault().register(catcher);
        Intent intent = share(R.id.socialize_more);
        // The more-type 1 selects the SMS path here. shareType 7 is only checked to come back
        // unchanged in the event.
        intent.putExtra("com.duowan.social.args.social_more_type", 1);
        intent.putExtra("com.duowan.social.args.share_type", 7);
        Activity activity = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The body is title, content and URL concatenated with no separator.
        assertEquals("书名简介http://127.0.0.1/book", sms.getStringExtra("sms_body"));
        // Feeds RESULT_OK back to the activity's onActivityResult, which is what posts the result
        // event.
        shadowOf(activity).receiveResult(sms, Activity.RESULT_OK, null);

        assertEquals(R.id.socialize_more, catcher.result.targetId);
        assertEquals(7, catcher.result.shareType);
        assertTrue(activity.isFinishing());
    }
}
