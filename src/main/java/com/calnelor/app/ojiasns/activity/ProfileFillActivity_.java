/*
 * Wires the sign-up profile screen onto ProfileFillActivity using AndroidAnnotations view
 * notification. onCreate registers this activity for view callbacks, reads vCode, mobileNo and pwd
 * from the intent, and inflates the layout. That triggers onViewChanged, which binds the nick,
 * gender group, birthday and portrait views and attaches handlers that call showAvatarPicker,
 * showBirthdayPicker and submitProfile. onActivityResult sends the gallery, camera and crop
 * results to the matching handlers.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFillActivity_
  extends ProfileFillActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Notifier that this activity registers with during initialize. Each setContentView override
   * fires it.
   */
  private final OnViewChangedNotifier viewInjectionHolder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // This notifier is swapped in so that the registration in initialize targets it, then the
    // previous one is restored after super.onCreate. Inflating last means the view callback runs
    // with the extras already loaded.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjectionHolder);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_profile_fill);
  }
  
  private void initialize(Bundle savedInstanceState)
  {
    // Extras are read before the layout exists, so vCode, mobileNo and pwd are set before
    // submitProfile can run.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadExtras();
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Notifying after the layout changes re-binds the fields and handlers from the new view
    // hierarchy.
    this.viewInjectionHolder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewInjectionHolder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewInjectionHolder.notifyViewChanged(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // On SDK levels below 5, the first non-repeat press of this key code is forwarded to
    // onBackPressed by hand.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.toolbarContainer = ((ViewGroup)hasViews.findViewById(R.id.toolbar));
    this.birthday = ((TextView)hasViews.findViewById(R.id.birthday));
    // Here gender is a RadioGroup. submitProfile reads its checked id to get the gender index.
    this.gender = ((RadioGroup)hasViews.findViewById(R.id.gender));
    this.nick = ((EditText)hasViews.findViewById(R.id.nick));
    this.portrait = ((ImageView)hasViews.findViewById(R.id.portrait));
    if (this.portrait != null) {
      this.portrait.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileFillActivity_.this.showAvatarPicker(v);
        }
      });
    }
    View setupPortrait = hasViews.findViewById(R.id.setup_portrait);
    if (setupPortrait != null) {
      setupPortrait.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileFillActivity_.this.showAvatarPicker(v);
        }
      });
    }
    View portraitLayout = hasViews.findViewById(R.id.portrait_layout);
    if (portraitLayout != null) {
      portraitLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileFillActivity_.this.showAvatarPicker(v);
        }
      });
    }
    // A null result from any lookup just leaves that view without a handler.
    View submit = hasViews.findViewById(R.id.submit);
    if (submit != null) {
      submit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileFillActivity_.this.submitProfile(v);
        }
      });
    }
    View birthdaySelect = hasViews.findViewById(R.id.birthday_select);
    if (birthdaySelect != null) {
      birthdaySelect.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileFillActivity_.this.showBirthdayPicker(v);
        }
      });
    }
    initToolbar();
  }
  
  private void loadExtras()
  {
    // These keys match the extras that RegisterPasswdActivity puts on the intent it starts. A
    // missing key leaves its field unchanged.
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      if (extras.containsKey("vCode")) {
        this.vCode = extras.getString("vCode");
      }
      if (extras.containsKey("mobileNo")) {
        this.mobileNo = extras.getString("mobileNo");
      }
      if (extras.containsKey("pwd")) {
        this.pwd = extras.getString("pwd");
      }
    }
  }
  
  @Override
  public void setIntent(Intent intent)
  {
    super.setIntent(intent);
    loadExtras();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The three request codes map to gallery pick, camera capture and crop. Any other code is
    // ignored.
    switch (requestCode)
    {
    case 50001: 
      onPhotoSelected(resultCode, data);
      break;
    case 50002: 
      onCameraResult(resultCode, data);
      break;
    case 50011: 
      onClipResult(resultCode, data);
      break;
    default: 
      break;
    }
  }
}
