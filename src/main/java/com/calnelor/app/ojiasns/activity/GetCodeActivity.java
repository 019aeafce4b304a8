/*
 * Asks for a mobile number, checks its format, requests a verification code and, on success, opens
 * VerifyCodeActivity_ with the number, the screen type and a bundle of extra values. The int type
 * picks the toolbar title, whether the agreement link is shown and which warning text appears, and
 * typeTo controls the skip view. View fields and the extras are filled in by the subclass before
 * setupViews runs, so setupViews and the click handlers rely on them being set. When type is 0,
 * setupProtocol turns the agreement words in protocolView into a link that opens a web page.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.wallet.BalanceActivity_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetCodeActivity extends
        BaseToolBarActivity {
    EditText mobileInput;
    TextView passView;
    TextView fillMobileTip;
    TextView protocolView;
    TextView mobileLabel;
    TextView warnView;
    InputMethodManager inputMethodManager;

    // fromType
    int type;
    /**
     * Extra values passed on to the verification screen; for type 2 a social_type of "bind" is
     * added, and a new bundle is created if none was passed in.
     */
    Bundle thirdValues;
    boolean fillMobileNo;
    /**
     * When 6, passView is hidden in setupViews and onPassClick does nothing.
     */
    int typeTo;
    String mobileNo;

    /**
     * Expects every view field to be bound; type 0 gets the clickable agreement link, and any
     * other type hides protocolView.
     */
    void setupViews() {
        if (type == 0) {
            setupProtocol();
        } else {
            protocolView.setVisibility(View.GONE);
        }
        if (typeTo == 6) {
            passView.setVisibility(View.INVISIBLE);
        }
        // A number passed in is shown and the field is disabled, so the code is always requested
        // for that fixed number.
        if (!TextUtils.isEmpty(mobileNo)) {
            mobileInput.setText(mobileNo);
            mobileInput.setEnabled(false);
        }
        if (fillMobileNo) {
            fillMobileTip.setVisibility(View.VISIBLE);
        }
        // Types 2, 3 and 1 only change the title; 4 and 5 also show a warning, and 5 relabels the
        // input. Other values keep the default title.
        if (type == 2) {
            // bind mobile
            setToolbarTitle("手机号绑定");
        } else if (type == 3) {
            // verify mobile(modify pass)
            setToolbarTitle("修改密码");
        } else if (type == 1) {
            // forget pass
            setToolbarTitle("忘记密码");
        } else if (type == 4) {
            setToolbarTitle("验证本人手机号");
            warnView.setVisibility(View.VISIBLE);
            warnView.setText("绑定新手机号前必须验证当前手机号");
        } else if (type == 5) {
            setToolbarTitle("绑定新手机号");
            warnView.setVisibility(View.VISIBLE);
            warnView.setText("更换手机号后，下次登录可使用新手机号登录");
            mobileLabel.setText("新手机号");
        }
        mobileInput.requestFocus();
    }

    /**
     * Both buttons log the same event key before requesting a code.
     */
    void onPhoneClick(View view) {
        LogEntry.log("getidcode");
        requestCode(2);
    }

    void onSubmitClick(View view) {
        LogEntry.log("getidcode");
        requestCode(1);
    }

    /**
     * Unless typeTo is 6, skipping opens BalanceActivity_ and closes this screen so back does not
     * return here.
     */
    void onPassClick(View view) {
        if (typeTo != 6) {
            startActivity(new Intent(this, BalanceActivity_.class));
            finish();
        }
    }

    /**
     * Trims the input, rejects an invalid number with a centered toast and no request, then asks
     * AccountHelper to send a code; only a true result opens the verification screen.
     */
    private void requestCode(final int requestType) {
        final String mobile = mobileInput.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            Toast t = Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }

        if (type != 2 && type == 5) {

        }

        AccountHelper.sendVerifyCode(this, mobile,
                new BaseJsonListener<ProtectExist>() {
                    @Override
                    public void onResult(int responseCode, ProtectExist result) {
                        // On a false result nothing happens here, so the user stays on this
                        // screen.
                        if (result.result == true) {
                            Intent intent = new Intent(GetCodeActivity.this,
                                    VerifyCodeActivity_.class);
                            intent.putExtra("mobileNo", mobile);
                            intent.putExtra("fromType", type);
                            // For type 2 the bind marker is written into thirdValues itself, so it
                            // stays in the field for later requests.
                            if (type == 2) {
                                if (thirdValues == null) {
                                    thirdValues = new Bundle();
                                }
                                thirdValues.putString("social_type", "bind");
                            }
                            intent.putExtra("thirdValues", thirdValues);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard using the input's window token before teardown, so it does not
        // stay open after the screen closes.
        inputMethodManager.hideSoftInputFromWindow(mobileInput.getWindowToken(),
                0);
        super.onDestroy();
    }

    /**
     * Finds the R.string.protocol text inside the view's current text and makes only that range
     * clickable. For example, if the text is "Agree to Terms" and the protocol string is "Terms",
     * start is 9 and end is 14.
     */
    private void setupProtocol() {
        String text = protocolView.getText().toString();
        String protocolText = getString(R.string.protocol);
        int start = text.indexOf(protocolText);
        // If the protocol words are not in the text, the view is left as plain text.
        if (start == -1) {
            return;
        }
        final int end = start + protocolText.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Draws the linked words in a fixed dark grey with no underline; a tap logs an event and
        // opens the agreement page in WebActivity.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF333333);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                LogEntry.log("oujprotocol");
                WebActivity
                        .startWithUrl(GetCodeActivity.this,
                                "http://api2.service.example/activity/agreement/user.html");
            }
        };
        ssb.setSpan(clickableSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolView.setText(ssb);

        // A ClickableSpan only receives taps when a LinkMovementMethod is set, so one is installed
        // unless the view already has one.
        MovementMethod m = protocolView.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more digits.
     * "13812345678" passes; "12812345678" fails on the second digit; a 10-digit number fails on
     * length.
     */
    private boolean isValidMobile(String mobile) {
        String mobileRegex = "^1(3|4|5|7|8|9)[0-9]{9}$";
        Pattern p = Pattern.compile(mobileRegex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }
}
