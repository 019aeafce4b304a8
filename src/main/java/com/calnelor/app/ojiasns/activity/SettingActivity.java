/*
 * Settings screen whose rows open other screens, clear the book cache, log out, and show whether a
 * newer app version exists. The version hint is redrawn on every resume and on each Stub event
 * from EventBus, which stays registered from onCreate to onDestroy. Visibility of the
 * password-protection row and the cache size text are set once, after the views are bound.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.news.login.PassProtectActivity;
import com.brilavia.android.base.flags.Stub;
import com.brilavia.android.base.modules.AppVersionHelper;
import com.brilavia.android.base.util.FileUtil;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 设置
 */
public class SettingActivity extends BaseToolBarActivity {

    LinearLayout protectWrapper;
    TextView protectTv;
    TextView cacheSizeTv;
    TextView aboutTv;

    /**
     * Hides the password-protection row when the stored "thirdType" preference is non-empty and
     * shows it otherwise. Its click opens the protection page only while an activity is available.
     */
    void initProtect() {
        if (!TextUtils.isEmpty((String) PrefUtil.getValue(getApplicationContext(), "thirdType", ""))) {
            protectWrapper.setVisibility(View.GONE);
        } else {
            protectWrapper.setVisibility(View.VISIBLE);
        }
        protectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    PassProtectActivity.openProtectPage(getActivity());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVersionHint();
    }

    void refreshCache() {
        updateCacheSize();
    }

    void account(View view) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), AccountActivity_.class));
        }
    }

    void message(View view) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), SettingMessageActivity_.class));
        }
    }

    void feedback(View view) {
        if (getActivity() != null) {
            LogEntry.log("suggest");
            startActivity(new Intent(getActivity(), FeedbackActivity_.class));
        }
    }

    void about(View view) {
        if (getActivity() != null) {
            LogEntry.log("aboutouj");
            startActivity(new Intent(getActivity(), AboutActivity_.class));
        }
    }

    /**
     * Deletes the disk directory named "book" and then shows its new size, so the row reads
     * "已清空缓存" once it is empty.
     */
    void cache(View view) {
        if (getActivity() != null) {
            getCacheDir();
            FileUtil.deleteFile(FileUtil.getDiskDir(getActivity(), "book").getAbsolutePath(), false);
            updateCacheSize();
        }
    }

    /**
     * Logs the event, logs the account out through AccountHelper and closes this screen.
     */
    void logout(View view) {
        LogEntry.log("logout");
        AccountHelper.logout(getApplicationContext());
        finish();
    }

    public void onEventMainThread(Stub stub) {
        updateVersionHint();
    }

    /**
     * Parses the stored version data as JSON; when haveNewVersion is above 0, it appends " 有新版本"
     * in a colour span after the about text. An empty string resets the label. JSON that fails to
     * parse, or that reports 0, leaves the current label as it is.
     */
    public void updateVersionHint() {
        if (getActivity() != null) {
            String json = AppVersionHelper.getVersionData(getActivity());
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    int haveNewVersion = obj.optInt("haveNewVersion", 0);
                    if (haveNewVersion > 0) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.mine_about));
                        int end = ssb.length();
                        ssb.append(" 有新版本");
                        ssb.setSpan(new ForegroundColorSpan(0xffea5151), end, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        aboutTv.setText(ssb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aboutTv.setText(R.string.mine_about);
            }
        }
    }

    /**
     * A size of exactly 0 bytes shows "已清空缓存"; any other size is shown as formatted by FileUtil.
     */
    private void updateCacheSize() {
        getCacheDir();
        long size = FileUtil.getSize(FileUtil.getDiskDir(getActivity(), "book"));
        cacheSizeTv.setText(size == 0L ? "已清空缓存" : (FileUtil.formatSize(size)));
    }
}
