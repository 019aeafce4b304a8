/*
 * Profile editing screen, built on ProfileFillActivity. On each resume, and after each successful
 * change, refreshViews redraws the portrait, nick, signature, birthday and gender from
 * UserPreferences and the stored sign value. Gender and birthday are posted one key at a time to
 * /user/update-base and are stored locally only when the reply has err 0. A picked image is
 * uploaded to /user/update-head. Nick and signature edits are passed on to UserEditActivity.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.UploadRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.model2.UploadHead;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileEditActivity extends ProfileFillActivity{
    
    TextView gender;
    TextView sign;
    UserPreferences userAccount;
    /**
     * gender_index indexes both arrays below: 0 is male, 1 is female and 2 is the secret choice.
     * The 0 in gender_resid means no icon is drawn for that choice.
     */
    int gender_index;
    int[] gender_resid = new int[]{R.drawable.selector_icon_profile_male,
            R.drawable.selector_icon_profile_female,
            0};
    String[] gender_names = new String[]{"男", "女", "保密"};
                
    /**
     * The shared-element name "portrait" ties the transition to the given view. The screen is
     * started with request code 1.
     */
    public static void startWithTransition(Activity activity, View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, view, "portrait");
        Intent intent = new Intent(activity, ProfileEditActivity_.class);
        ActivityCompat.startActivityForResult(activity, intent, 1,
                options.toBundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    void refreshViews() {
        ImageLoader.getInstance().displayImage((String) userAccount.head().get(), portrait,
                OjiaApplication.portraitOptions);
        nick.setText((CharSequence) userAccount.nick().get());
        TextViewHelper.setTextIfNotEmpty(sign,
                (String) PrefUtil.get(getApplicationContext(), "sign", ""));
        // Birthday is stored in milliseconds, and 0 means unset, which leaves the birthday fields
        // and text as they were.
        long birth = (Long) userAccount.birthday().get();
        if (birth != 0) {
            birthdayMillis = birth;
            submitTime = birth;
            // The date is formatted in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String birthdayStr = dateFormat.format(new Date(birth));
            birthday.setText(birthdayStr);
        }
        // A stored value outside 0 to 2 makes the array access throw. The exception is caught and
        // printed, and the gender view is left unchanged.
        gender_index = (Integer) userAccount.gender().get();
        try {
            gender.setText(gender_names[gender_index]);
            gender.setCompoundDrawablesWithIntrinsicBounds(
                    gender_resid[gender_index], 0, 0, 0);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The value is sent as a decimal string. When the update succeeds, only the birthday and
     * gender keys are written back locally, while any other key just shows the toast and refreshes
     * the views.
     */
    void updateUserInfo(final String key, final long value) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl()
                + "/user/update-base");
        request.enableDialogWithTheme(ProfileEditActivity.this,
                R.string.update_user_wait);
        request.addParam(key, String.valueOf(value));
        request.execute(new BaseJsonListener<StateModel>() {

            @Override
            public void onResult(int err, StateModel result) {
                if (err == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        if ("birthday".equals(key)) {
                            userAccount.birthday().put(value);
                        } else if ("gender".equals(key)) {
                            userAccount.gender().put((int) value);
                        }
                    }
                    DialogHelper.showToast("成功修改用户信息");
                    refreshViews();
                } else {
                    DialogHelper.showToast("更新用户信息失败");
                }
            }
        });
    }

    void onGenderClick(View view) {
        LogEntry.log("changefile", "profile=gender");
        new AlertDialog.Builder(ProfileEditActivity.this)
                .setSingleChoiceItems(gender_names, gender_index,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Logger.debug("ProfileEditActivity#genderTxt whick: "
                                        + which);
                                dialog.dismiss();
                                // The chosen list position is sent as the gender code, so the
                                // order of gender_names must match the stored codes.
                                updateUserInfo("gender", which);
                            }

                        }).setNeutralButton("取消", null).show();
    }

    void onNickClick(View view) {
        LogEntry.log("changefile", "profile=nick");
        UserEditActivity.start(this, "修改昵称", "nick");
    }

    @Override
    void showBirthdayPicker(View view) {
        LogEntry.log("changefile", "profile=birthday");
        Calendar cal = Calendar.getInstance();
        // With no birthday set, the picker opens on today's date minus 16 years.
        if (birthdayMillis == 0) {
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 16);
        } else {
            cal.setTimeInMillis(birthdayMillis);
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // monthOfYear is 0-based, as Calendar expects. The text is shown by refreshViews
                // once the update succeeds.
                Calendar theCalendar = Calendar.getInstance();  
                // 取消其中的所有设置   
                theCalendar.setTimeInMillis(0);  
                theCalendar.set(year, monthOfYear, dayOfMonth);

                // 获取Calender中的时间，该时间是以自"1970年1月1日0:0:0:0"以后的算起的毫秒数  
                long when = theCalendar.getTimeInMillis();
                // Since 0 means unset, a date that works out to exactly 0 ms is sent as 1 instead.
                if (when == 0) {  
                    when = 1;  
                }
                updateUserInfo("birthday", when);
            }
        };
        DatePickerDialog picker = new DatePickerDialog(this, listener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    void onDescClick(View view) {
        LogEntry.log("changefile", "profile=desc");
        UserEditActivity.start(this, "修改签名", "desc");
    }
    
    /**
     * The picked file is sent as the "img" part. On success, the returned URL is stored and the
     * portrait is reloaded from it.
     */
    @Override
    void onImagePicked(final String path) {
        LogEntry.log("changefile", "profile=head");
        UploadRequest request = new UploadRequest(ApiHost.getBaseUrl()
                + "/user/update-head");
        request.enableDialogWithTheme(this, R.string.upload_head_wait);
        request.addFile("img", new File(path));
        request.execute(new BaseJsonListener<UploadHead>() {

            @Override
            public void onResult(int err, UploadHead result) {
                if (err == 0) {
                    userAccount.head().put(result.url);
                    Logger.debug("dev:head url after update=" + result.url);
                    ImageLoader.getInstance().displayImage((String) userAccount.head().get(),
                            portrait, OjiaApplication.portraitOptions);
                    DialogHelper.showToast("成功修改头像");
                } else {
                    DialogHelper.showToast("更新头像失败");
                }
            }
        });
    }

}
