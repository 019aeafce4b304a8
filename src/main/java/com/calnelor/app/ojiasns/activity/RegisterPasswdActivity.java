/*
 * Second sign-up step: it shows the mobile number, checks the password length, and forwards the
 * number, the verification code and the password to ProfileFillActivity_ under the keys that
 * activity reads.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class RegisterPasswdActivity
  extends BaseToolBarActivity
{
  EditText passwd;
  TextView mobile;
  String mobileNo;
  String vCode;
  InputMethodManager imm;
  
  void showMobile()
  {
    this.mobile.setText(this.mobileNo);
  }
  
  void onSubmit(View view)
  {
    LogEntry.log("changepassword");
    // The password is trimmed before both the length check and forwarding, so surrounding spaces
    // are neither counted nor sent.
    String password = this.passwd.getText().toString().trim();
    if (!isValidPassword(password))
    {
      DialogHelper.showCenterToast("请输入6-20位的密码");
    }
    else
    {
      Intent intent = new Intent(this, ProfileFillActivity_.class);
      intent.putExtra("mobileNo", this.mobileNo);
      intent.putExtra("vCode", this.vCode);
      intent.putExtra("pwd", password);
      startActivity(intent);
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // The keyboard is hidden using the mobile view's window token, so it does not stay open after
    // the screen is left.
    this.imm.hideSoftInputFromWindow(this.mobile.getWindowToken(), 0);
  }
  
  private boolean isValidPassword(String password)
  {
    // Length is counted in chars: "12345" fails, "123456" passes, and 21 characters fail.
    return (password.length() >= 6) && (password.length() <= 20);
  }
}
