/*
 * Shows one chat conversation. It loads the stored messages of a single session from the local
 * ORMLite database in pages of 50, inserts time-separator rows and renders everything in a
 * RecyclerView, choosing a view-holder type from each message's type. Live messages, connection
 * state and audio-stop events arrive over EventBus and are either appended or applied to rows
 * already shown. Text, images, photos and audio are sent through PushConfigFactory, and the typed
 * draft is saved on pause and restored on init. The shared firstMessageTime and lastMessageTime
 * bound what has been loaded, and the loading flag keeps page loads from overlapping.
 */
package com.calnelor.app.ojiasns.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.model.TextValue;
import com.calnelor.app.ojiasns.model.ToggleFlag;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.ActivityResultHandler;
import com.calnelor.app.ojiasns.common.ChatController;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.BaseListAdapter;
import com.calnelor.app.ojiasns.common.event.ItemViewHolder;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.ChatView;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.PhotoMenuDialog;
import com.calnelor.app.ojiasns.dao.PostDraftDao;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.dao.UserShieldDao;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.message.model.GiftCost;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.photoselector.PhotoSelectorActivity;
import com.calnelor.app.ojiasns.photoselector.PhotoViewActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.service.NotificationHelper;
import com.calnelor.app.ojiasns.service.PushConfigFactory;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.UiThread;

/**
 * Implements the media-picker callbacks for chosen paths and photos and the ChatView callbacks for
 * recorded audio and layout changes, so every kind of outgoing content is sent from this activity.
 */
public class MessageListActivity extends BaseToolBarActivity implements ActivityResultHandler.PathCallback, ActivityResultHandler.PhotoCallback, ChatView.OnVoiceListener, ChatView.OnLayoutChangeListener {

    /**
     * Other participant of the conversation; once a session is found, initView replaces it with
     * the session's user.
     */
    UserBase targetUser;
    /**
     * Zero means no stored session is known yet, and initView then creates one for targetUser and
     * stores its id here. Incoming Message events for any other session id are ignored.
     */
    long sessionId;

    ChatController chatController;
    Session session;
    /**
     * Built from UserPreferences in initView; ToViewHolder shows its head as the avatar on every
     * outgoing row.
     */
    UserBase selfUser;

    ChatView chatView;

    RecyclerView recyclerView;

    /**
     * Hidden by initView.
     */
    View placeholderView;

    /**
     * Hidden in initView for sessions whose sId is below 10000.
     */
    ViewGroup bottomBar;

    EditText inputField;

    Button sendButton;

    /**
     * Visible only while the last ToggleFlag received was disabled.
     */
    TextView networkTipView;

    SessionDao sessionDao;
    RuntimeExceptionDao<Message, Long> messageDao;
    UserShieldDao shieldDao;
    PostDraftDao postDraftDao;

    /**
     * Pixel bounds for image bubbles: the longer side is scaled down to maxImageSize, then each
     * side is raised to at least minImageSize.
     */
    int maxImageSize = DensityUtil.dp2px(150);
    int minImageSize = DensityUtil.dp2px(100);

    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ActivityResultHandler mediaPicker;

    private long lastViewId;
    /**
     * createTime of the oldest and newest loaded messages, where zero means nothing is loaded yet.
     * Older pages are queried below firstMessageTime and newer rows above lastMessageTime.
     */
    private long firstMessageTime, lastMessageTime;

    /**
     * Set when a page load starts and cleared when it ends with no rows or once showMessages has
     * applied them, so scroll events cannot start a second load meanwhile.
     */
    private boolean loading;
    private final long pageSize = 50;
    /**
     * Used by TimeViewHolder to label the separator rows.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Rounded corners with radius 10 and memory and disk caching, used for incoming and system
     * avatars.
     */
    private final DisplayImageOptions avatarOptions =
            new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(10))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
    /**
     * Resetting before loading keeps a recycled ImageView from briefly showing the previous row's
     * picture; EXIF parameters are honoured so photos keep their orientation.
     */
    private final DisplayImageOptions imageOptions =
            new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

    /**
     * Opens the chat for a user when no session id is known; initView then creates the session.
     */
    public static void startWithUser(Activity activity, UserBase user) {
        Intent intent = new Intent(activity, MessageListActivity_.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    /**
     * Opens an existing session by id; initView loads it and its user from the database.
     */
    public static void startWithSession(Activity activity, long sessionId) {
        Intent intent = new Intent(activity, MessageListActivity_.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // live messages, the network state and audio stops arrive on the EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so no event handler runs against a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * onResume posts a ToggleFlag with the current connection state, so the tip reflects the
     * connection each time the screen comes back.
     */
    public void onEventMainThread(ToggleFlag flag) {
        networkTipView.setVisibility(flag.enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops the playback animation of the matching audio row; if no laid-out view carries that
     * tag, nothing happens.
     */
    public void onEventMainThread(TextValue textvalue) {
        if (recyclerView != null) {
            // Audio rows carry their audio path as tag, so this finds the row whose tag equals the
            // text and stops its animation.
            TextView view = (TextView) recyclerView.findViewWithTag(textvalue.text);
            if (view != null) {
                AudioPlayer.stopAnimation(view);
            }
        }
    }

    /**
     * Handles a message for this session. An outgoing message (type 2) whose state is not 1
     * replaces the item with the same id and refreshes only its sent or failed markers. If no item
     * matches, or its state is 1, it falls through and is appended like a new message. Incoming
     * messages are marked read in the database before they are appended.
     */
    public void onEventMainThread(Message message) {
        // Events can arrive before initView has built the adapter; they are dropped then.
        if (adapter == null) {
            return;
        }
        Session session = message.session;
        if (session == null || session.id != sessionId) {
            return;
        }
        if (message.type == 2) {
            // outgoing message: update the existing item in place
            if (message.state != 1) {
                ArrayList<Message> items = adapter.getItems();
                if (items == null) {
                    return;
                }
                // Searches from the end, since messages still in flight sit near the tail.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Message m = items.get(i);
                    if (message.id == m.id) {
                        items.set(i, message);
                        // For an on-screen row the holder is updated directly without a rebind;
                        // otherwise notifyItemChanged rebinds the row when it next appears.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder instanceof ToViewHolder) {
                            if (message.state == -1) {
                                ((ToViewHolder) holder).showFailed();
                            } else {
                                ((ToViewHolder) holder).showSent();
                            }
                        } else {
                            adapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        } else {
            // The message is being shown on an open screen, so it is stored as read. A failed
            // update is ignored and the message is still displayed.
            message.isRead = 1;
            try {
                messageDao.update(message);
            } catch (Exception e) {
                // no-op
            }
        }
        List<Message> tmp = new ArrayList<>();
        tmp.add(message);
        // Wrapping the message in a one-item list reuses the paging helpers: updateTimeRange
        // advances lastMessageTime, and buildItems adds a time row first when more than 60 seconds
        // passed since the last item.
        updateTimeRange(tmp, false);
        ArrayList<Message> items = buildItems(tmp, false);

        // The size difference before and after the append is the inserted range, which is one or
        // two rows.
        int oldSize = adapter.getItemCount();
        adapter.getItems().addAll(items);
        int newSize = adapter.getItemCount();
        adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);

        // Auto-scrolls only when the user sent the message or the previous last item was visible,
        // so reading older history is not interrupted.
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        Logger.log("last: " + lastVisible + ", old: " + oldSize);
        // scroll to end
        if (message.type == 2 || lastVisible == oldSize - 1) {
            // Targets the message itself, which sits one past oldSize when a time row was added
            // first. For example, with oldSize 10 and a time row, rows 10 and 11 were added and
            // position 11 is scrolled to.
            int last = oldSize + (!items.isEmpty() && items.get(0).type == 1 ? 1 : 0);
            recyclerView.scrollToPosition(last);
        }
    }

    /**
     * Sets up the list, builds selfUser from stored preferences, resolves or creates the session,
     * marks its messages read, sets up or hides the input bar and loads the newest page. The views
     * and DAOs must already be assigned when this runs.
     */
    void initView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(15), true));
        // With no item animator, inserts and in-place send-state updates are applied without
        // animation.
        recyclerView.setItemAnimator(null);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops with the first row visible, an older page is loaded; when
                // it stops with the last row visible, newer rows since lastMessageTime are loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (first == 0) {
                        loadMessages(true);
                    } else if (last >= (adapter.getItemCount() - 1)) {
                        loadMessages(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // no-op
            }
        });

        placeholderView.setVisibility(View.GONE);

        selfUser = new UserBase();
        UserPreferences preferences = new UserPreferences(getApplicationContext());
        selfUser.id = preferences.id().get();
        selfUser.nick = preferences.nick().get();
        selfUser.head = preferences.head().get();

        // A known sessionId takes priority; otherwise a session is created for targetUser. With
        // neither, session stays null and the later query runs with session id 0.
        if (sessionId != 0) {
            session = sessionDao.queryForId(sessionId);
        } else if (targetUser != null) {
            session = sessionDao.createSession(AppStore.application, targetUser);
            sessionId = session.id;
        }
        if (session != null) {
            // From here the session decides which user the chat is with, overriding any user
            // passed in the intent.
            targetUser = session.getUser();
            lastViewId = session.last_view_id;
            setToolbarTitle((CharSequence) session.name);

            // mark all messages of this session as read
            try {
                // Sets is_read on every row of the session in one UPDATE; a failure is only
                // printed.
                UpdateBuilder<Message, Long> builder = messageDao.updateBuilder();
                builder.updateColumnValue("is_read", 1);
                builder.where().eq("session_id", session.id);
                builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // low session ids belong to system sessions, which get no input bar
            if (session.sId >= 10000) {
                // The menu button's tag holds the current shield state. The click handler passes
                // it to setUserShield, which flips the tag only after the server answers.
                boolean shielded = shieldDao.isUserShield(targetUser.id);
                addMenuButton(shielded ? R.string.user_shielding : R.string.user_shield, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            setUserShield(view, (Boolean) view.getTag());
                        }
                    }
                }).setTag(shielded);

                chatView.setChatController(chatController);
                chatView.setOnVoiceListener(this);
                chatView.setOnLayoutChangeListener(this);

                // Restores the draft that onPause saved under the key (0, target user id).
                if (targetUser != null && postDraftDao != null) {
                    PostDraft draft = postDraftDao.getPostDraft(0, targetUser.id);
                    if (draft != null) inputField.setText(draft.content);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }

        // With lastMessageTime still zero this fetches the newest page.
        loadMessages(false);
    }

    /**
     * Ignores empty input. Otherwise it clears the field and the stored draft and hands the text
     * to PushConfigFactory. No row is added here; rows are added only by onEventMainThread when a
     * Message for this session arrives.
     */
    void sendText(View view) {
        String content = inputField.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            inputField.setText("");
            if (targetUser != null && postDraftDao != null) {
                postDraftDao.delPostDraft(0, targetUser.id);
            }
            PushConfigFactory.getInstance(getApplicationContext()).sendMessage(targetUser, content, "text", null);
        }
    }

    /**
     * Creates the result handler on first use, so that onActivityResult has something to forward
     * the selection to, then opens the photo selector.
     */
    void pickImage(View view) {
        if (getActivity() != null) {
            if (mediaPicker == null) {
                mediaPicker = new ActivityResultHandler();
                mediaPicker.setPathListener(this);
                mediaPicker.setPhotoListener(this);
            }
            PhotoSelectorActivity.start(getActivity(), 9, false, null);
        }
    }

    /**
     * The file name comes from the current time in milliseconds and is kept in
     * PhotoMenuDialog.captureFileName. The camera writes to that file in the temp directory, and
     * the result returns through onActivityResult with request code 50002.
     */
    void takePhoto(View view) {
        if (getActivity() != null) {
            if (mediaPicker == null) {
                mediaPicker = new ActivityResultHandler();
                mediaPicker.setPathListener(this);
                mediaPicker.setPhotoListener(this);
            }
            try {
                PhotoMenuDialog.captureFileName = System.currentTimeMillis() + ".jpg";
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File captureFile = new File(FileUtil.getDir(getActivity(),
                        "temp", true), PhotoMenuDialog.captureFileName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivityForResult(intent, 50002);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries up to pageSize rows of this session, newest first. With previous set it takes rows
     * older than firstMessageTime; otherwise it takes rows newer than lastMessageTime, or the
     * newest page when nothing is loaded yet. An empty result clears the loading flag and returns.
     */
    void loadMessages(boolean previous) {
        if (loading) {
            return;
        }
        loading = true;
        List<Message> result = null;
        try {
            Where<Message, Long> builder = messageDao.queryBuilder().orderBy("create_time", false).limit(Long.valueOf(pageSize)).where()
                    .eq("session_id", sessionId);
            if (previous) {
                builder.and().lt("create_time", firstMessageTime);
            } else if (lastMessageTime != 0) {
                builder.and().gt("create_time", lastMessageTime);
            }

            result = builder.query();
            Log.d("TEST", "sql: " + builder.getStatement());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result == null || result.isEmpty()) {
            loading = false;
            return;
        }
        // Reversed to oldest-first before the bounds and separators are computed. For example,
        // rows returned as times 30, 20, 10 become 10, 20, 30, so an older page sets
        // firstMessageTime to 10.
        Collections.reverse(result);
        updateTimeRange(result, previous);
        Logger.log(String.format("result start: %d, end: %d", firstMessageTime, lastMessageTime));
        ArrayList<Message> list = buildItems(result, previous);
        showMessages(list, previous);
    }

    /**
     * Older pages are prepended, and the scroll is restored so the row that was first visible
     * keeps its pixel offset. Newer rows are appended, with a scroll to the end when the batch
     * ends at lastMessageTime, which holds for every append made by loadMessages.
     */
    @UiThread
    void showMessages(ArrayList<Message> items, boolean previous) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (adapter != null && layoutManager != null) {
            if (previous) {
                View view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                // The top of the first visible view, or 0 when no view is laid out.
                int top = view != null ? view.getTop() : 0;
                int step = items.size();
                adapter.getItems().addAll(0, items);
                adapter.notifyDataSetChanged();
                // The old first row has moved down by the number of inserted rows. For example,
                // with row 0 at top -12 and 51 rows prepended, the list is shown at position 51,
                // offset -12.
                layoutManager.scrollToPositionWithOffset(step, top);
            } else {
                adapter.getItems().addAll(items);
                adapter.notifyDataSetChanged();
                int last = items.size() - 1;
                if (lastMessageTime == items.get(last).createTime) {
                    layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
        loading = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A single chosen path is sent as one image message, with the file stored under the "img" key.
     */
    @Override
    public void onPathSelected(String path) {
        chatView.hidePanel();
        Bundle b = new Bundle();
        b.putSerializable("img", new File(path));
        PushConfigFactory.getInstance(getApplicationContext()).sendMessage(targetUser, null, "image", b);
    }

    @Override
    public void onPhotosSelected(boolean sourceImage, ArrayList<PhotoModel> photos) {
        chatView.hidePanel();
        if (photos == null || photos.isEmpty()) {
            return;
        }

        for (PhotoModel photoModel : photos) {
            Bundle b = new Bundle();
            b.putBoolean("src", sourceImage);
            b.putSerializable("img", new File(photoModel.originalPath.replaceAll("file://", "")));
            PushConfigFactory.getInstance(getApplicationContext()).sendMessage(targetUser, null, "image", b);
        }
    }

    /**
     * The recording length is passed as a string under "audioTime" next to the audio file.
     */
    @Override
    public void sendAudio(String filePath, long time) {
        Bundle b = new Bundle();
        b.putSerializable("audio", new File(filePath));
        b.putString("audioTime", String.valueOf(time));
        PushConfigFactory.getInstance(getApplicationContext()).sendMessage(targetUser, null, "audio", b);
    }

    /**
     * Only animated requests scroll; any exception from scrolling is printed and ignored.
     */
    @Override
    public void scrollToBottom(boolean animated) {
        if (animated) {
            // auto scroll to end
            try {
                recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores sessionId in OjiaApplication.lastActiveTime while the screen is visible (onPause
     * resets it to 0). It posts the connection state so the tip updates, reconnects when offline
     * and cancels this session's notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OjiaApplication.lastActiveTime = sessionId;
        Context context = getApplicationContext();
        boolean connected = PushConfigFactory.getInstance(context).isConnected();
        Logger.log("dev:MessageList-->internet-connected=" + connected);
        de.greenrobot.event.EventBus.getDefault().post(new ToggleFlag(connected));
        if (!connected) {
            PushConfigFactory.getInstance(context).reconnect(context);
        }
        NotificationHelper.cancelNotification(context, NotificationHelper.notificationId(String.valueOf(sessionId)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        OjiaApplication.lastActiveTime = 0;

        // Saves a non-empty input as the draft for this user under the same key that initView
        // reads; empty input deletes the draft instead.
        if (targetUser != null && postDraftDao != null) {
            String content = inputField.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                postDraftDao.savePostDraft(0, targetUser.id, content);
            } else {
                postDraftDao.delPostDraft(0, targetUser.id);
            }
        }
    }

    /**
     * Expects a non-empty, oldest-first list. Older pages always move firstMessageTime to the
     * first row and newer ones always move lastMessageTime to the last row. The other bound is set
     * only while it is still zero, so the first load fixes both; for example, a first load of
     * times 10 to 30 sets first to 10 and last to 30.
     */
    private void updateTimeRange(List<Message> result, boolean previous) {
        if (previous) {
            firstMessageTime = result.get(0).createTime;
            if (lastMessageTime == 0) {
                lastMessageTime = result.get(result.size() - 1).createTime;
            }
        } else {
            if (firstMessageTime == 0) {
                firstMessageTime = result.get(0).createTime;
            }
            lastMessageTime = result.get(result.size() - 1).createTime;
        }
    }

    /**
     * Returns the rows to insert: each message, preceded by a synthetic time row (type 1) when
     * nothing comes before it or when more than 60,000 ms passed since the previous message. Older
     * pages have no previous row, so they always start with a time row. It also fills
     * message.user: gift messages (mType 12) take the contributor parsed from giftCostJson, and
     * all others take the session user.
     */
    private ArrayList<Message> buildItems(List<Message> result, boolean previous) {
        ArrayList<Message> items = new ArrayList<>();
        long time = 0;
        Message last = null;
        try {
            // For an append, the comparison base is the adapter's current last row; a time row
            // there carries the same sendTime as the message it introduces.
            last = !previous ? (Message) adapter.getItem(adapter.getItemCount() - 1) : null;
            for (Message message : result) {
                if (last == null) {
                    Message t = new Message();
                    t.sendTime = message.sendTime;
                    t.type = 1;
                    items.add(t);
                } else {
                    time = message.sendTime;
                    // Example: the previous message at 100000 ms and this one at 170000 differ by
                    // 70000, which exceeds 60000, so a time row is added; at 150000 no row would
                    // be added.
                    if (time - last.sendTime > 60 * 1000) {
                        Message t = new Message();
                        t.sendTime = message.sendTime;
                        t.type = 1;
                        items.add(t);
                    }
                }
                if (message.mType == 12) {
                    if (!TextUtils.isEmpty(message.giftCostJson)) {
                        GiftCost cost = JSON.parseObject(message.giftCostJson, GiftCost.class);
                        message.giftCost = cost;
                        message.user = cost.contributor;
                    }
                } else if (session != null) {
                    message.user = session.getUser();
                }
                items.add(message);
                last = message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Here shielded is the current state. When not shielded, the user confirms in a dialog before
     * an add request is posted; when shielded, a delete request is posted at once. The response
     * handler shows a toast, updates the label and tag and records the new state in shieldDao.
     */
    private void setUserShield(final View view, boolean shielded) {
        if (targetUser == null) return;

        if (!shielded) {
            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
            dialog.setMessage("屏蔽后将无法收到Ta的信息，屏蔽后可以在关注设置中取消屏蔽");
            dialog.setFirstButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (targetUser != null) {
                        ApiRequest request = new ApiRequest(1,
                                ApiHost.getBaseUrl() + "/userShield/add.do");
                        request.addParam("targetUid", targetUser.id);
                        request.execute(new BaseJsonListener<BaseModel>() {
                            @Override
                            public void onResult(int status, BaseModel data) {
                                DialogHelper.showToast("已屏蔽");
                                if (view != null && view instanceof TextView) {
                                    ((TextView) view).setText("已屏蔽");
                                }
                                // Tagging true makes the next click take the unshield branch.
                                view.setTag(true);
                                if (shieldDao != null) {
                                    shieldDao.shield(targetUser.id, true);
                                }
                            }
                        });
                    }
                }
            });
            dialog.setSecondButton("不", null);
            dialog.show();
        } else {
            ApiRequest request = new ApiRequest(1,
                    ApiHost.getBaseUrl() + "/userShield/delete.do");
            request.addParam("targetUid", targetUser.id);
            request.execute(new BaseJsonListener<BaseModel>() {
                @Override
                public void onResult(int status, BaseModel data) {
                    DialogHelper.showToast("取消屏蔽");
                    if (view != null && view instanceof TextView) {
                        ((TextView) view).setText("屏蔽");
                    }
                    // Tagging false makes the next click show the confirmation again.
                    view.setTag(false);
                    if (shieldDao != null) {
                        shieldDao.shield(targetUser.id, false);
                    }
                }
            });
        }
    }

    /**
     * View types come from message.type, or from mType when the type is 3. The holders register
     * themselves as click listeners on their views, so taps on rows, avatars, images, audio and
     * fail icons reach onItemClick here.
     */
    class MessageAdapter extends BaseListAdapter<Message, ItemViewHolder<Message>> {

        DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder()
                        .displayer(new RoundedBitmapDisplayer(10))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

        /**
         * Dispatches on the id of the clicked view: the row opens its uri, the avatar opens a
         * profile, audio toggles playback, an image opens the viewer and the fail icon resends.
         */
        @Override
        public void onItemClick(final View view, int pos) {
            final Message message = getItem(pos);
            if (message == null) {
                return;
            }

            if (view.getId() == R.id.message_item) {
                String url = message.uri;
                if (!TextUtils.isEmpty(url)) {
                    UrlRouter.route(MessageListActivity.this, Uri.parse(url));
                }
            } else if (view.getId() == R.id.portrait) {
                UserBase user = message.user;
                // Only user ids of 100000 and above open a profile; a lower id gets no action.
                if (user != null && user.id >= 100000) {
                    UserPostActivity.startPersonalFromBase(MessageListActivity.this, null, user);
                }
            } else if (view.getId() == R.id.audio) {
                // The tag on the audio view records playback. An untagged view is tagged with the
                // audio path, the key onEventMainThread(TextValue) looks up, and starts playing on
                // a new thread; a tagged view releases the player instead.
                if (view.getTag() == null) {
                    view.setTag(message.audio);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AudioPlayer.play((TextView) view, message.audio);
                        }
                    }).start();
                } else {
                    AudioPlayer.release();
                }
            } else if (view.getId() == R.id.image) {
                // Collects every image message in list order for the viewer and records where the
                // clicked one falls. For example, image messages at items 3, 8 and 15 with item 8
                // clicked give imageIndex 1.
                ArrayList<PhotoModel> list = new ArrayList<>();
                int imageIndex = 0;
                for (Message item : getItems()) {
                    if ("image".equals(item.contentType)) {
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.originalPath = item.image;
                        photoModel.src = photoModel.originalPath;
                        photoModel.smallPath = item.thumbnail;
                        photoModel.smallWidth = item.width;
                        photoModel.smallHeight = item.height;
                        photoModel.defaultSmall = true;
                        list.add(photoModel);
                    }
                    imageIndex = item.id == message.id ? list.size() - 1 : imageIndex;
                }
                PhotoViewActivity.launch(getActivity(), view, list, imageIndex);
            } else if (view.getId() == R.id.fail) {
                if (targetUser != null) {
                    // Asks the sender to resend the stored message with this id to the chat
                    // partner.
                    PushConfigFactory.getInstance(getApplicationContext()).resend(targetUser, message.id);
                }
            }
        }

        /**
         * Type 1 is a time row, 2 an outgoing message, 5566 and 11 use the incoming layout, 12 is
         * a gift, and any other value falls back to the system layout.
         */
        @Override
        protected ItemViewHolder<Message> onCreateHolder(ViewGroup parent, int type) {
            View view;
            Context context = parent.getContext();
            ItemViewHolder<Message> viewHolder;
            if (type == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_time, parent, false);
                viewHolder = new TimeViewHolder(view);
            } else if (type == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_to, parent, false);
                viewHolder = new ToViewHolder(view);
            } else if (type == 5566) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_from, parent, false);
                viewHolder = new FromViewHolder(view);
            } else if (type == 11) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_from, parent, false);
                viewHolder = new FromViewHolder(view);
            } else if (type == 12) {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_from_gift, parent, false);
                viewHolder = new GiftViewHolder(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_message_sys, parent, false);
                viewHolder = new SystemViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * A type 3 message is keyed by its mType, so type 3 with mType 12 gets the gift layout; a
         * null item gives 0 and the system layout.
         */
        @Override
        public int getItemViewType(int position) {
            Message message = getItem(position);
            int type = message != null ? message.type : 0;
            if (type == 3) {
                type = message.mType;
            }
            return type;
        }
    }

    /**
     * Separator row that shows the sendTime of the message it introduces, formatted by timeFormat.
     */
    private class TimeViewHolder extends ItemViewHolder<Message> {
        TextView timeView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public void bindData(Message entity) {
            bindMessage(entity);
        }

        public void bindMessage(Message message) {
            timeView.setText(timeFormat.format(new Date(message.sendTime)));
        }
    }

    /**
     * Incoming bubble that can hold text, an image or an audio clip, and that registers itself for
     * clicks on the row, avatar, image and audio views.
     */
    private class FromViewHolder extends ItemViewHolder<Message> {
        TextView contentView, audioView;
        ImageView avatarView, imageView;

        public FromViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView) itemView.findViewById(R.id.content);
            audioView = (TextView) itemView.findViewById(R.id.audio);
            avatarView = (ImageView) itemView.findViewById(R.id.portrait);
            imageView = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            audioView.setOnClickListener(this);
        }

        @Override
        public void bindData(Message message) {
            bindMessage(message);
        }

        /**
         * Shows the text first, as HTML for mType 11 and linkified otherwise. An image, or failing
         * that an audio clip, then replaces the text. The image and audio views are hidden at the
         * start because holders are recycled between rows.
         */
        public void bindMessage(Message message) {

            String text = message.content;
            if (!TextUtils.isEmpty(text)) {
                if (message.mType == 11) {
                    contentView.setText(Html.fromHtml(text));
                } else {
                    contentView.setText(text);
                    AppInitializer.linkify(contentView);
                }
            } else {
                contentView.setText("");
            }
            imageView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            Logger.log("image: " + message.image());
            Logger.log("content: " + message.content);
            if (!TextUtils.isEmpty(message.image())) {
                contentView.setText("");
                imageView.setVisibility(View.VISIBLE);
                int width = message.width;
                int height = message.height;
                // With both stored dimensions set, the longer side is scaled down to maxImageSize,
                // then each side is raised to minImageSize. If max were 300 px and min 200 px,
                // 600x400 scales by 0.5 to 300x200, while 120x80 keeps scale 1 and becomes
                // 200x200. Missing dimensions leave the layout params as they are.
                if (width != 0 && height != 0) {
                    float scale = 1;
                    if (message.width >= message.height) {
                        scale = maxImageSize / (float) message.width;
                        if (width < maxImageSize) scale = 1;
                    } else {
                        scale = maxImageSize / (float) message.height;
                        if (height < maxImageSize) scale = 1;
                    }
                    if (scale < 1.0f) {
                        // The compound assignment truncates the scaled float back to an int.
                        width *= scale;
                        height *= scale;
                    }
                    if (width < minImageSize) {
                        width = minImageSize;
                    }
                    if (height < minImageSize) {
                        height = minImageSize;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                }

                String url = message.image();
                ImageLoader.getInstance().displayImage(url, imageView, imageOptions);

            } else if (!TextUtils.isEmpty(message.audio)) {
                contentView.setText("");
                audioView.setVisibility(View.VISIBLE);
                // The tag is cleared and the animation stopped because the recycled view may have
                // served another row.
                audioView.setTag(null);
                AudioPlayer.stopAnimation(audioView);
                // when the list is refreshed, the playing animation should continue
                if (AudioPlayer.isPlayingPath(message.audio)) {
                    audioView.setTag(message.audio);
                    AudioPlayer.startAnimation(audioView);
                }
                // audioTime is rounded to whole seconds, so 75400 gives 75, shown as 1′15″, and
                // 42600 gives 43″.
                int time = Math.round(message.audioTime / 1000f);
                if (time >= 60) {
                    audioView.setText(String.format("%d′%d″", time / 60, time % 60));
                } else {
                    audioView.setText(String.format("%d″", time));
                }
            }

            bindAvatar(message.user, message.mType);
        }

        /**
         * mType 5566 uses the application's portraitOptions and every other type the rounded
         * avatarOptions. With a null user nothing is loaded, so a recycled view keeps its previous
         * image.
         */
        protected void bindAvatar(UserBase user, int type) {
            if (user != null) {
                if (type == 5566) {
                    ImageLoader.getInstance().displayImage(user.head, avatarView, OjiaApplication.portraitOptions);
                } else {
                    ImageLoader.getInstance().displayImage(user.head, avatarView, avatarOptions);
                }
            }
        }
    }

    /**
     * Outgoing bubble. It adds a progress bar for state 1 and a fail icon for state -1, whose
     * click triggers a resend, and it always shows selfUser's avatar.
     */
    private class ToViewHolder extends FromViewHolder {

        ProgressBar progressBar;
        ImageView failIcon;

        public ToViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            failIcon = (ImageView) itemView.findViewById(R.id.fail);

            failIcon.setOnClickListener(this);
        }

        @Override
        public void bindData(Message entity) {
            bindMessage(entity);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);

            failIcon.setVisibility(message.state == -1 ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(message.state == 1 ? View.VISIBLE : View.GONE);
            // The row is tagged with the message id as a string.
            itemView.setTag(String.valueOf(message.id));
        }

        @Override
        protected void bindAvatar(UserBase user, int type) {
            if (selfUser != null) {
                ImageLoader.getInstance().displayImage(selfUser.head, avatarView, OjiaApplication.portraitOptions);
            }
        }

        /**
         * Used by onEventMainThread to update markers without a full rebind.
         */
        public void showSent() {
            failIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        public void showFailed() {
            failIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * System notice card with a title, a time formatted by TimeFormatter.format2 and content shown
     * as HTML for mType 11. The detail marker is visible only when the message has a uri, which a
     * row click routes to.
     */
    private class SystemViewHolder extends ItemViewHolder<Message> {
        TextView titleView, createTimeView, contentView;
        ImageView portraitView;
        View detailView;

        public SystemViewHolder(View itemView) {
            super(itemView);

            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            titleView = (TextView) itemView.findViewById(R.id.title);
            createTimeView = (TextView) itemView.findViewById(R.id.create_time);
            contentView = (TextView) itemView.findViewById(R.id.content);
            detailView = itemView.findViewById(R.id.detail);

            itemView.setOnClickListener(this);
            portraitView.setOnClickListener(this);
        }

        @Override
        public void bindData(Message entity) {
            bindMessage(entity);
        }

        public void bindMessage(Message message) {
            if (message.user != null) {
                ImageLoader.getInstance().displayImage(message.user.head, portraitView, avatarOptions);
            }
            titleView.setText(message.title);
            createTimeView.setText(TimeFormatter.format2(message.sendTime));
            if (!TextUtils.isEmpty(message.content)) {
                if (message.mType == 11) {
                    contentView.setText(Html.fromHtml(message.content));
                } else {
                    contentView.setText(message.content);
                }
            } else {
                contentView.setText("");
            }
            detailView.setVisibility(!TextUtils.isEmpty(message.uri) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gift card that depends on buildItems having set giftCost and user from giftCostJson. When
     * that JSON was empty both stay unset and the views keep whatever they showed before.
     */
    private class GiftViewHolder extends ItemViewHolder<Message> {
        TextView titleView, giftNameView, giftCountView;
        ImageView portraitView, giftImageView;

        public GiftViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            giftImageView = (ImageView) itemView.findViewById(R.id.gift_img);
            giftNameView = (TextView) itemView.findViewById(R.id.gift_name);
            giftCountView = (TextView) itemView.findViewById(R.id.gift_num);

            itemView.setOnClickListener(this);
            portraitView.setOnClickListener(this);
        }

        @Override
        public void bindData(Message entity) {
            bindMessage(entity);
        }

        public void bindMessage(Message message) {

            if (message.user != null) {
                ImageLoader.getInstance().displayImage(message.user.head, portraitView, avatarOptions);
                // The title is the giver's nick followed by a fixed suffix.
                titleView.setText(String.format("%s赠送", message.user.nick));
            }

            GiftCost cost = message.giftCost;
            if (cost != null) {
                ImageLoader.getInstance().displayImage(cost.giftPic, giftImageView);
                giftNameView.setText(cost.giftName);
                // The count is shown with a multiplication sign, such as "  X  3" for three gifts.
                giftCountView.setText(String.format("  X  %d", cost.giftCount));
            }

        }
    }
}
