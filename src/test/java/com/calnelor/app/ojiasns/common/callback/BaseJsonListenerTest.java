/*
 * Feeds raw response strings straight into BaseJsonListener.onSuccess, with no network, and
 * records which callbacks fire. Recorder collects results and both kinds of failure.
 * LostLoginWatcher receives the TextHolder that a lost-login status posts on the default EventBus.
 */
package com.calnelor.app.ojiasns.common.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.model.TextHolder;
import com.calnelor.app.ojiasns.model2.StateModel;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseJsonListenerTest {

    /** Records what the listener hands on. */
    static class Recorder<T extends Serializable> extends BaseJsonListener<T> {
        final List<Object> results = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onResult(int status, T t) {
            results.add(t);
        }

        @Override
        public void onRequestError(int errorCode, VolleyError error) {
            failures.add("request:" + error.getMessage());
        }

        @Override
        public void onFailure(int errorCode, VolleyError error) {
            failures.add("failure:" + error.getMessage());
        }
    }

    public static class LostLoginWatcher {
        final List<String> texts = new ArrayList<>();

        public void onEvent(TextHolder holder) {
            texts.add(holder.text);
        }
    }

    @Test
    public void status0HandsOnAnObjectNullOrTheRawString() throws Exception {
        // The empty braces make an anonymous subclass whose generic superclass keeps StateModel as
        // a type argument at run time, which a plain new Recorder<StateModel>() would not.
        Recorder<StateModel> objects = new Recorder<StateModel>() { };
        objects.onSuccess("{\"status\":\"0\",\"msg\":\"ok\",\"data\":{\"state\":1}}");
        // Status 0 with an object data gives a parsed StateModel, while an empty-string data and a
        // missing data both give null.
        objects.onSuccess("{\"status\":\"0\",\"msg\":\"ok\",\"data\":\"\"}");
        objects.onSuccess("{\"status\":\"0\",\"msg\":\"ok\"}");
        assertEquals(3, objects.results.size());
        assertEquals(1, ((StateModel) objects.results.get(0)).state);
        assertNull(objects.results.get(1));
        assertNull(objects.results.get(2));

        Recorder<String> strings = new Recorder<String>() { };
        // With String as the type, the data string is handed on as it is.
        strings.onSuccess("{\"status\":\"0\",\"msg\":\"ok\",\"data\":\"http://host/a.png\"}");
        assertEquals("http://host/a.png", strings.results.get(0));
    }

    @Test
    public void status5PostsTheMessageAsLostLoginAndCallsNothingElse() throws Exception {
        LostLoginWatcher watcher = new LostLoginWatcher();
        EventBus.getDefault().register(watcher);
        try {
            Recorder<StateModel> listener = new Recorder<StateModel>() { };
            // Status -5 posts its msg on the bus and calls neither onResult nor any failure
            // callback.
            listener.onSuccess("{\"status\":\"-5\",\"msg\":\"请重新登录\",\"data\":{\"state\":1}}");
            assertEquals("请重新登录", watcher.texts.get(0));
            assertEquals(0, listener.results.size());
            assertEquals(0, listener.failures.size());
        } finally {
            // Unregistering in finally keeps the watcher off the bus even when an assertion fails.
            EventBus.getDefault().unregister(watcher);
        }
    }

    @Test
    public void otherStatusesFailWithTheServerMessageOrAFixedOne() throws Exception {
        Recorder<StateModel> listener = new Recorder<StateModel>() { };
        listener.onSuccess("{\"status\":\"3\",\"msg\":\"余额不足\"}");
        listener.onSuccess("{\"status\":\"500\",\"msg\":\"\"}");
        // Each failing status adds two entries, request first and then failure, so status 3 fills
        // indexes 0 and 1 and status 500 fills 2 and 3.
        assertEquals("request:余额不足", listener.failures.get(0));
        assertEquals("failure:余额不足", listener.failures.get(1));
        assertEquals("failure:服务器出小差了...", listener.failures.get(3));
        // An empty server message is never passed on; the fixed text replaces it.
        assertFalse(listener.failures.contains("failure:"));
        assertEquals(0, listener.results.size());
    }
}
