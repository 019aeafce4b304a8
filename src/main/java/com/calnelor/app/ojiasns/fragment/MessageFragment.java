/*
 * Shows a paged list of messages and tracks the newest message id seen. loadData requests a page
 * of up to 20 messages for a timeline cursor; the callback clears the list for the first page,
 * appends the new messages, refreshes the adapter and hands the returned cursor to applyCursor.
 * When the list is empty before appending, the first received message is compared with the id kept
 * in messageStore, which is advanced and reported to MainActivity when the message is newer.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.activity.MainActivity;
import com.calnelor.app.ojiasns.prefs.ReadStateStore;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.TimelineTask;
import com.calnelor.app.ojiasns.model2.Message;
import com.calnelor.app.ojiasns.model2.Messages;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class MessageFragment extends BaseTimelineFragment {

    public static Fragment newInstance() {
        // The subclass creates messageStore, restores a saved message list and binds the views, so
        // instances should come from here.
        return new MessageFragment_();
    }

    /**
     * Assigned by MessageFragment_ at the start of onCreate.
     */
    ReadStateStore messageStore;
    /**
     * Can be replaced in onCreate by a restored list, which may be null.
     */
    ArrayList<Message> messages = new ArrayList<Message>();


    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new MessageAdapter(this);
    }

    @Override
    protected void initView() {
        FragmentActivity activity = getActivity();
        recyclerView.addItemDecoration(new TimelineTask(activity, false, false));
    }

    @Override
    protected void loadData(final String timeline, boolean refresh) {
        CallbackRequest r = new CallbackRequest(this, this, R.layout.test_progress, ApiHost.getBaseUrl() + "/userMessage/view.do");
        r.addParam("timeline", timeline);
        r.addParam("count", 20);
        // setUseAltListener is turned on for every load that is not a refresh.
        r.setUseAltListener(!refresh);
        r.execute(new BaseJsonListener<Messages>() {
            @Override
            public void onResult(int code, Messages result) {
                // messages can be null after a restore without a saved list. Returning here also
                // skips the adapter refresh and applyCursor.
                if (null == messages || null == result.messages) {
                    return;
                }

                // A null or "0" cursor means the first page, so the old list is replaced rather
                // than extended.
                if (null == timeline || timeline.equals("0")) {
                    messages.clear();
                }

                if (null != result.messages && !result.messages.isEmpty()) {
                    // Only the first item of a list that was empty before this page is checked,
                    // which after a first-page clear is the top of that page.
                    if (messages.isEmpty()) {
                        // Remember the newest message id and tell the main screen about it
                        Message message = result.messages.get(0);
                        if (null != message) {
                            long lastReadId = messageStore.lastMessageId().get();
                            // The stored id only moves forward. updateMineTab fires only when the
                            // newest id exceeds it, e.g. 42 after 40, but not 40 again.
                            if (message.id > lastReadId) {
                                messageStore.lastMessageId().put(message.id);
                                FragmentActivity activity = getActivity();
                                if (null != activity && activity instanceof MainActivity) {
                                    ((MainActivity) activity).updateMineTab();
                                }
                            }
                        }
                    }

                    messages.addAll(result.messages);
                }

                recyclerView.getAdapter().notifyDataSetChanged();
                // The response's timeline and next values become the cursor for the following
                // page.
                applyCursor(result.timeline, result.next);
            }
        });
    }

    /**
     * Loads the first page again; MainActivity calls this after a sign-in.
     */
    public void reload() {
        // Goes through the same path as the retry action, passing no view.
        onRetryClick(null);
    }
}
