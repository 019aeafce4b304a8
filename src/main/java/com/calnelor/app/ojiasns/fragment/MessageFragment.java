package com.calnelor.app.ojiasns.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.activity.MainActivity;
import com.calnelor.app.ojiasns.prefs.ReadStateStore;
import com.calnelor.app.ojiasns.common.callback.JsonCallback;
import com.calnelor.app.ojiasns.common.http.HttpRequest;
import com.calnelor.app.ojiasns.common.widget.TimelineTask;
import com.calnelor.app.ojiasns.model2.Message;
import com.calnelor.app.ojiasns.model2.Messages;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class MessageFragment extends BaseTimelineFragment {

    public static Fragment newInstance() {
        return new MessageFragment_();
    }

    ReadStateStore messageStore;
    ArrayList<Message> messages = new ArrayList<Message>();


    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new MessageAdapter(this);
    }

    @Override
    protected void refresh() {
        FragmentActivity activity = i();
        recyclerView.a(new TimelineTask(activity, false, false));
    }

    @Override
    protected void loadTimeline(final String timeline, boolean append) {
        // Pages hold 20 items. The progress view is shown only for a fresh load, not when
        // appending.
        HttpRequest r = new HttpRequest(this, this, R.layout.test_progress, ApiHost.getBaseUrl() + "/userMessage/view.do");
        r.addParam("timeline", timeline);
        r.addParam("count", 20);
        r.setShowProgress(!append);
        r.send(new JsonCallback<Messages>() {
            @Override
            public void onLoaded(int code, Messages result) {
                // messages can be null after a restore without a saved list. Returning here also
                // skips the adapter refresh and updateNext.
                if (null == messages || null == result.messages) {
                    return;
                }

                // A null timeline or "0" asks for the first page, so the old list is dropped.
                if (null == timeline || timeline.equals("0")) {
                    messages.clear();
                }

                if (null != result.messages && !result.messages.isEmpty()) {
                    if (messages.isEmpty()) {
                        // Remember the newest message id and tell the main screen about it
                        Message message = result.messages.get(0);
                        if (null != message) {
                            long lastReadId = messageStore.lastMessageId().get();
                            // The stored id only moves forward. onNewMessage fires only when the
                            // newest id exceeds it, e.g. 42 after 40, but not 40 again.
                            if (message.id > lastReadId) {
                                messageStore.lastMessageId().put(message.id);
                                FragmentActivity activity = i();
                                if (null != activity && activity instanceof MainActivity) {
                                    ((MainActivity) activity).onNewMessage();
                                }
                            }
                        }
                    }

                    // A page is added only if shouldAddPage accepts it.
                    if (shouldAddPage(result.messages, result.next)) {
                        messages.addAll(result.messages);
                    }
                }

                // The adapter is notified and the next cursor updated even when the page was
                // empty.
                recyclerView.getAdapter().c();
                updateNext(result.next);
            }
        });
    }

    /**
     * Loads the first page again; MainActivity calls this after a sign-in.
     */
    public void reload() {
        onRetryClick(null);
    }
}
