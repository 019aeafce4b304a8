/*
 * onCreate swaps in this activity's view notifier, runs init_ and the base onCreate with it,
 * restores the previous notifier and only then sets the layout. init_ fills the intent fields, the
 * chat controller and the DAOs before the base onCreate runs. setContentView fires the notifier,
 * whose onViewChanged assigns the view fields, wires the three input buttons and calls initToolbar
 * and initView last. The database helper taken in init_ is released in onDestroy.
 */
package com.calnelor.app.ojiasns.message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.ChatController;
import com.calnelor.app.ojiasns.common.widget.ChatView;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.MessageDao;
import com.calnelor.app.ojiasns.dao.PostDraftDao;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.dao.UserShieldDao;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated-style subclass of the chat screen: reads the "user" and "sessionId" extras, opens the
 * DAOs, binds activity_message_list and its clicks, then calls initToolbar and initView. Start this
 * class rather than MessageListActivity.
 */
public final class MessageListActivity_ extends MessageListActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while it is the current notifier; here that is this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Held from init_ until onDestroy releases it.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one so the registration in init_ goes to it and not to
        // the notifier that was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs after init_, so it already sees the extras, the controller and
        // the DAOs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView still notifies
        // onViewChangedNotifier_ directly, which triggers onViewChanged.
        setContentView(R.layout.activity_message_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // With no extras, targetUser and sessionId keep their defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("user")) {
                // The user extra must hold a Serializable UserBase or the cast fails.
                targetUser = (UserBase) extras.getSerializable("user");
            }
            if (extras.containsKey("sessionId")) {
                sessionId = extras.getLong("sessionId");
            }
        }
        chatController = ChatController.create(this);
        // This getHelper call is paired with the releaseHelper in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            sessionDao = new SessionDao(databaseHelper_.getDao(Session.class));
            messageDao = new MessageDao(databaseHelper_.getDao(Message.class));
            shieldDao = new UserShieldDao(databaseHelper_.getDao(UserShield.class));
            postDraftDao = new PostDraftDao(databaseHelper_.getDao(PostDraft.class));
        } catch (SQLException e) {
            Log.e("MessageListActivity_", "Could not create DAO", e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the base onDestroy runs.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    /**
     * Each setContentView form notifies after the base call, so the view lookups run against the
     * new content.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the click handlers below are attached only to views
        // that exist.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        chatView = (ChatView) hasViews.findViewById(R.id.chat_view);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        placeholderView = hasViews.findViewById(R.id.placeholder);
        bottomBar = (ViewGroup) hasViews.findViewById(R.id.input_contrainer);
        inputField = (EditText) hasViews.findViewById(R.id.input_text);
        sendButton = (Button) hasViews.findViewById(R.id.input_send_btn);
        networkTipView = (TextView) hasViews.findViewById(R.id.network_tip);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageListActivity_.this.sendText(view);
                }
            });
        }
        View image = hasViews.findViewById(R.id.input_image);
        if (image != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageListActivity_.this.pickImage(view);
                }
            });
        }
        View camera = hasViews.findViewById(R.id.input_camera);
        if (camera != null) {
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageListActivity_.this.takePhoto(view);
                }
            });
        }
        // Runs after every field above is set, so initToolbar and initView can use them; another
        // setContentView call would run both again.
        initToolbar();
        initView();
    }
}
