/*
 * Feeds hand-built WeChat answers to WXEntryActivity.onResp and checks the share events it posts
 * on the default EventBus. ShareBase.shareCount is set beforehand: onResp copies it into the
 * result event's targetId and then resets it to 0. Catcher keeps the last event of each type, so
 * later answers in the same test can be checked separately.
 */
package com.duowan.social.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.social.R;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareCancelEvent;
import com.duowan.social.ShareCompleteEvent;
import com.duowan.social.ShareErrorEvent;
import com.duowan.social.ShareResultEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialWXEntryTest {
    /**
     * One onEvent per event type. EventBus 2 dispatches by parameter type, and each field holds
     * the most recent event of that type.
     */
    public static class Catcher {
        ShareResultEvent result;
        ShareCompleteEvent complete;
        ShareCancelEvent cancel;
        ShareErrorEvent error;

        public void onEvent(ShareResultEvent e) { result = e; }
        public void onEvent(ShareCompleteEvent e) { complete = e; }
        public void onEvent(ShareCancelEvent e) { cancel = e; }
        public void onEvent(ShareErrorEvent e) { error = e; }
    }

    private final Catcher catcher = new Catcher();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(catcher);
    }

    /**
     * BaseResp is abstract, so an empty anonymous subclass stands in for a real answer. Only
     * errCode and errStr are set.
     */
    private static BaseResp resp(int errCode, String errStr) {
        BaseResp resp = new BaseResp() { };
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    public void wechatAnswersBecomeShareEvents() {
        EventBus.getDefault().register(catcher);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        // The target id must be in shareCount before onResp; the first assert shows it is carried
        // into targetId.
        ShareBase.shareCount = R.id.socialize_wechat;
        activity.onResp(resp(BaseResp.ErrCode.ERR_OK, null));
        assertEquals(R.id.socialize_wechat, catcher.result.targetId);
        assertNotNull(catcher.complete);
        assertEquals(0, ShareBase.shareCount);
        // The activity finishes after answering, but later onResp calls on the same instance still
        // post their events.
        assertTrue(activity.isFinishing());

        activity.onResp(resp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertNotNull(catcher.cancel);
        // A failed send carries errStr into the error event's message.
        activity.onResp(resp(BaseResp.ErrCode.ERR_SENT_FAILED, "发送失败"));
        assertEquals("发送失败", catcher.error.message);
    }
}
