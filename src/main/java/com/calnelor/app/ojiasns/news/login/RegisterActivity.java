/*
 * Registration screen that validates nickname, account and password input, posts them to the
 * register endpoint and hands the returned token to AccountHelper.onLogin. The view fields are
 * plain package-level fields filled by RegisterActivity_. RegisterActivity_ also routes the
 * register button to submitRegister and the close icon to close, then calls initToolbar and
 * initTitle. initTitle sets the title and turns the agreement clause in the profit text into a
 * link to a web page. addDeviceParams is static so other requests can attach the same device
 * fields.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.NumericUtils;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.Md5Util;
import com.calnelor.push.PushPrefs;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class RegisterActivity
        extends BaseToolBarActivity {

    /**
     * Checks run in the order nickname, account, password and stop at the first failure with a
     * toast. For example, account "123456" passes the length test but is rejected as all digits,
     * while "abc123" passes.
     */
    void submitRegister() {
        String account = this.account.getText().toString();
        String password = this.password.getText().toString();
        String nick = this.nick.getText().toString();

        if (!NumericUtils.isValidNickname(nick)) {
            DialogHelper.showToast("昵称需为4到14位字符");
            return;
        }
        // Length bounds are inclusive: 6 and 20 characters are accepted, 5 and 21 are not.
        if (account.length() < 6 || account.length() > 20 || NumericUtils.isAllDigits(account)) {
            DialogHelper.showToast("请输入6-20位非纯数字的账号");
            return;
        }
        // Length is checked before spaces, so a 3-character password containing a space gets the
        // length message.
        if (password.length() < 6 || password.length() > 20) {
            DialogHelper.showToast("请输入6-20位密码");
            return;
        } else if (password.contains(" ")) {
            DialogHelper.showToast("密码不能包含空格");
            return;
        }

        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/register");
        request.enableDialogWithTheme(this, R.string.auth_register_wait);

        // Account and password are sent as MD5 digests of the typed text. If hashing throws, the
        // stack trace is printed and the request still executes with whichever params were added
        // before the failure.
        try {
            request.addParam("nick", nick);
            request.addParam("account", Md5Util.md5(account));
            request.addParam("pwd", Md5Util.md5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        addDeviceParams(request);
        // Only the result callback is overridden; it passes the parsed UserToken to
        // AccountHelper.onLogin with this activity.
        request.execute(new BaseJsonListener<UserToken>() {
            @Override
            public void onResult(int rscode, UserToken bean) {
                AccountHelper.onLogin(RegisterActivity.this, bean);
            }
        });
    }

    /**
     * Adds device identity fields: the stored UUID from AppStore, brand and model from Build, and
     * the push id read from PushPrefs.
     */
    public static void addDeviceParams(ApiRequest request) {
        //device
        request.addParam("mobileSign", AppStore.getUuid());
        request.addParam("mobileBrand", Build.BRAND);
        request.addParam("mobileType", Build.MODEL);
        request.addParam("deviceToken", PushPrefs.getPushId(AppStore.application));
    }

    TextView titleText;

    ImageView close;

    void initTitle() {
        titleText.setText("注册");
        linkAgreement();
    }

    TextView profit;

    private void linkAgreement() {
        String CLAUSE = "偶家社区APP《用户协议》";
        // The clause is searched in the text already set on profit, so this needs profit bound
        // first; if the clause is absent, the text is left without a link.
        String allText = profit.getText().toString();
        final int clauseStart = allText.indexOf(CLAUSE);
        if (clauseStart == -1) {
            return;
        }

        // Makes one part of text be clickable.
        int clauseEnd = clauseStart + CLAUSE.length();
        SpannableStringBuilder s = new SpannableStringBuilder(allText);
        // The span recolours the clause and removes the default underline; tapping it logs an
        // event and opens the agreement page in WebActivity.
        s.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_text_new));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                LogEntry.log("oujprotocol");
                WebActivity.startWithUrl(RegisterActivity.this, "http://api2.example/activity/agreement/user.html");
            }
        }, clauseStart, clauseEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        profit.setText(s);
        MovementMethod m = profit.getMovementMethod();
        // ClickableSpan only receives taps under a LinkMovementMethod, which is set here only when
        // one is not already present.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            profit.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    void close() {
        finish();
    }

    EditText nick, account, password;

}
