/*
 * Wires the password step onto RegisterPasswdActivity using AndroidAnnotations view notification.
 * onCreate registers for view callbacks, gets the input method service, and reads mobileNo and
 * vCode before inflating the layout. The resulting onViewChanged binds the password and mobile
 * views, hooks submit to onSubmit, sets up the toolbar and calls showMobile. That order means the
 * number is already loaded when it is displayed.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterPasswdActivity_
  extends RegisterPasswdActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewInjectionHolder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // This notifier is swapped in so that initialize registers on it, and the previous one is
    // restored after super.onCreate. setContentView runs last so the view callback sees imm and
    // the extras.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjectionHolder);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_register_passwd);
  }
  
  private void initialize(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // imm is set here, before any pause can occur, because onPause uses it to hide the keyboard.
    this.imm = ((InputMethodManager)getSystemService("input_method"));
    loadExtras();
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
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
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.toolbarContainer = ((ViewGroup)hasViews.findViewById(R.id.toolbar));
    this.passwd = ((EditText)hasViews.findViewById(R.id.passwd));
    this.mobile = ((TextView)hasViews.findViewById(R.id.mobile));
    View submit = hasViews.findViewById(R.id.submit);
    if (submit != null) {
      submit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          RegisterPasswdActivity_.this.onSubmit(v);
        }
      });
    }
    initToolbar();
    // showMobile must come after both the mobile view lookup and loadExtras. If the layout has no
    // mobile view, it fails on the null field.
    showMobile();
  }
  
  private void loadExtras()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      if (extras.containsKey("mobileNo")) {
        this.mobileNo = extras.getString("mobileNo");
      }
      if (extras.containsKey("vCode")) {
        this.vCode = extras.getString("vCode");
      }
    }
  }
  
  @Override
  public void setIntent(Intent intent)
  {
    super.setIntent(intent);
    // New extras replace mobileNo and vCode, but the number on screen changes only the next time
    // showMobile runs.
    loadExtras();
  }
}
