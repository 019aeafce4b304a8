/*
 * Wires the profile-edit screen onto ProfileEditActivity using AndroidAnnotations view
 * notification. onCreate registers this activity for view-change callbacks, reads vCode, pwd and
 * mobileNo from the launching intent, and inflates the layout. The setContentView overrides then
 * trigger onViewChanged, which looks up the views, attaches click handlers that call the parent's
 * picker, submit and field handlers, and sets up the toolbar. Results from other activities are
 * sent to the photo, camera or clip handler according to their request code.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileEditActivity_
  extends ProfileEditActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-activity notifier. It is installed as the current notifier while the activity initializes,
   * so listener registration lands here. Each content change fires it.
   */
  private final OnViewChangedNotifier viewInjectionHolder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The order matters. This notifier is swapped in before initialize so that
    // registerOnViewChangedListener attaches this activity to it. The previous notifier is
    // restored after super.onCreate so later registrations elsewhere do not land here.
    // setContentView comes last, once extras and userAccount are ready for the view callback.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjectionHolder);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_profile_edit);
  }
  
  private void initialize(Bundle savedInstanceState)
  {
    // userAccount is assigned before super.onCreate runs, so it is already set during the parent's
    // creation.
    this.userAccount = new UserPreferences(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadExtras();
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Notifying after the layout is set makes onViewChanged bind views from the new hierarchy. The
    // same applies to each setContentView overload below.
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
    // On platform SDK levels below 5, a first (non-repeat) press of this key code is routed to
    // onBackPressed by hand before the default handling.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The sign field is bound to R.id.desc, and gender here is a TextView from R.id.gender_txt
    // rather than a radio group.
    this.birthday = ((TextView)hasViews.findViewById(R.id.birthday));
    this.nick = ((EditText)hasViews.findViewById(R.id.nick));
    this.portrait = ((ImageView)hasViews.findViewById(R.id.portrait));
    this.toolbarContainer = ((ViewGroup)hasViews.findViewById(R.id.toolbar));
    this.sign = ((TextView)hasViews.findViewById(R.id.desc));
    this.gender = ((TextView)hasViews.findViewById(R.id.gender_txt));
    // Each lookup is null-checked, so a layout that lacks one of these views just gets no handler
    // for it and the other views are still wired.
    if (this.portrait != null) {
      this.portrait.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.showAvatarPicker(v);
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
          ProfileEditActivity_.this.showAvatarPicker(v);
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
          ProfileEditActivity_.this.showAvatarPicker(v);
        }
      });
    }
    View birthdaySelect = hasViews.findViewById(R.id.birthday_select);
    if (birthdaySelect != null)
    {
      birthdaySelect.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.showBirthdayPicker(v);
        }
      });
      birthdaySelect.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.showBirthdayPicker(v);
        }
      });
    }
    View submit = hasViews.findViewById(R.id.submit);
    if (submit != null) {
      submit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.submitProfile(v);
        }
      });
    }
    View genderLayout = hasViews.findViewById(R.id.gender_layout);
    if (genderLayout != null) {
      genderLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.onGenderClick(v);
        }
      });
    }
    View descLayout = hasViews.findViewById(R.id.desc_layout);
    if (descLayout != null) {
      descLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.onDescClick(v);
        }
      });
    }
    if (this.nick != null) {
      this.nick.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.onNickClick(v);
        }
      });
    }
    View nickLayout = hasViews.findViewById(R.id.nick_layout);
    if (nickLayout != null) {
      nickLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          ProfileEditActivity_.this.onNickClick(v);
        }
      });
    }
    // initToolbar runs after toolbarContainer has been bound above, so the toolbar view is
    // available to it.
    initToolbar();
  }
  
  private void loadExtras()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      // A key is copied only when present, so a missing key leaves that field at its earlier value
      // instead of clearing it to null.
      if (extras.containsKey("vCode")) {
        this.vCode = extras.getString("vCode");
      }
      if (extras.containsKey("pwd")) {
        this.pwd = extras.getString("pwd");
      }
      if (extras.containsKey("mobileNo")) {
        this.mobileNo = extras.getString("mobileNo");
      }
    }
  }
  
  @Override
  public void setIntent(Intent intent)
  {
    super.setIntent(intent);
    // Replacing the intent re-reads the extras, so vCode, pwd and mobileNo follow the newest
    // intent.
    loadExtras();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The parent is called first. Request codes other than the three photo-related ones are
    // ignored here.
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
