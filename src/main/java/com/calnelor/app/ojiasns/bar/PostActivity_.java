/*
 * Wires PostActivity to its intent, views and threads. During onCreate it reads the intent extras
 * and the input method service. After setContentView it binds the views and listeners, then calls
 * initToolbar and initViews. publishPost is re-posted to the main looper, and setIntent reads the
 * extras again.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.BadgeView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of {@link PostActivity} that injects extras, views and
 * listeners once the content view has been set.
 * 
 */
@SuppressWarnings ( {
        "UnusedAssignment" , "ResourceType"
}
)
public final class PostActivity_
        extends PostActivity
        implements HasViews, OnViewChangedListener
{

    // Made the current notifier during initFields, so registerOnViewChangedListener attaches this
    // activity to it. Each setContentView override then fires onViewChanged through it.
    private final OnViewChangedNotifier _handler = new OnViewChangedNotifier ();
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle)
    {
        // initFields runs before super.onCreate, so the extras and imm are set before the base
        // classes' onCreate and the EventBus registration. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(_handler);
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calling this fires onViewChanged and then initViews. Until then every view field is
        // null.
        setContentView(R.layout.activity_bar_post);
    }

    private void initFields(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        imm = ((InputMethodManager) getSystemService("input_method"));
        _afterInject();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        _handler.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        _handler.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        _handler.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below SDK 5 the back key is turned into onBackPressed by hand, ignoring key repeats. The
        // event is always passed on to super as well.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case   KeyEvent.KEYCODE_BACK:
                {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // toolbarContainer is a superclass field, bound here together with this class's views.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        rootLayout = ((LinearLayout) hasViews.findViewById(R.id.root));
        attachmentContainer = ((FrameLayout) hasViews.findViewById(R.id.attachment_contrainer));
        titleEdit = ((EditText) hasViews.findViewById(R.id.title));
        recordBadge = ((BadgeView) hasViews.findViewById(R.id.attachment_record_badge));
        contentEdit = ((EditText) hasViews.findViewById(R.id.content));
        photoBadge = ((BadgeView) hasViews.findViewById(R.id.attachment_photo_badge));
        {
            View view = hasViews.findViewById(R.id.attachment_photo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onPhotoClick(view);
                    }
                }

                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.attachment_face);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onFaceClick(view);
                    }
                }

                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.attachment_record);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onVoiceClick(view);
                    }
                }

                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.attachment_at);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onAtClick(view);
                    }
                }

                );
            }
        }
        {
            // Both editors get a click listener and a focus listener, so tapping or focusing
            // either one hides the attachment panel.
            View view = hasViews.findViewById(R.id.title);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onEditorClick(view);
                    }
                }

                );
            }
            if (view!= null) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus)
                    {
                        PostActivity_.this.onEditorFocusChange(view);
                    }
                }

                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.content);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        PostActivity_.this.onEditorClick(view);
                    }
                }

                );
            }
            if (view!= null) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus)
                    {
                        PostActivity_.this.onEditorFocusChange(view);
                    }
                }

                );
            }
        }
        // initViews runs last, after every view field it reads has been bound.
        initToolbar();
        initViews();
    }

    // A missing key leaves the field at its default. Example: with no "type" extra, type stays 0
    // and the title editor takes focus.
    private void _afterInject() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey("type")) {
                type = ((int) (bundle_.getInt("type")) ) ;
            }
            if (bundle_.containsKey("mainPostId")) {
                mainPostId = ((long) (bundle_.getLong("mainPostId")) ) ;
            }
            if (bundle_.containsKey("barId")) {
                barId = ((long) (bundle_.getLong("barId")) ) ;
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        // Reading the extras again keeps type, mainPostId and barId in step with the replacement
        // intent.
        super.setIntent(newIntent);
        _afterInject();
    }

    @Override
    public void publishPost(final Bundle attachments)
    {
        // Always posted, even from the main thread, so the send starts on a later turn of the
        // message loop.
        uiHandler.post(new Runnable() {


            @Override
            public void run()
            {
                PostActivity_.super.publishPost(attachments);
            }
        }

        );
    }
}
