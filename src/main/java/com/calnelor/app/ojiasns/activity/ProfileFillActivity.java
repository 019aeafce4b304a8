/*
 * Collects the last sign-up details (nickname, gender, optional birthday and avatar) and submits
 * them together with the mobile number, verification code and password passed in from the previous
 * step. The avatar goes through a pipeline: PhotoMenuDialog starts picking or capture,
 * onPhotoSelected or onCameraResult resolves a file path and opens PhotoClipActivity, and
 * onClipResult shows the cropped image and stores its path in imagePath. submitProfile validates
 * the nickname, maps the checked radio button to an index, and calls AccountHelper.register,
 * logging in with the returned token. Camera permission results are rebroadcast on EventBus as a
 * ToggleValue.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.widget.PhotoMenuDialog;
import com.calnelor.app.ojiasns.model.ToggleValue;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.calnelor.app.ojiasns.photoselector.PhotoClipActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ProfileFillActivity
  extends BaseToolBarActivity
{
  ImageView portrait;
  EditText nick;
  RadioGroup gender;
  TextView birthday;
  String vCode;
  String mobileNo;
  String pwd;
  String imagePath;
  final long createdTime = 0L;
  /**
   * Both submitTime and birthdayMillis hold the picked birthday in epoch millis. 0 means no date
   * has been chosen, and submitTime is sent as-is to register.
   */
  long submitTime = 0L;
  long birthdayMillis = 0L;
  
  void submitProfile(View view)
  {
    String nickname = this.nick.getText().toString().trim();
    if (!TextUtils.isEmpty(nickname))
    {
      // For example, "a" is 1 GBK byte and is rejected as too short, while one Chinese character
      // is 2 bytes and passes. Seven Chinese characters (14 bytes) pass, but 15 ASCII letters fail
      // as too long.
      try
      {
        // Nickname length is measured in GBK bytes
        if (nickname.getBytes("GBK").length < 2)
        {
          DialogHelper.showCenterToast("昵称太短了");
          return;
        }
        if (nickname.getBytes("GBK").length > 14)
        {
          DialogHelper.showCenterToast("昵称太长了");
          return;
        }
      }
      catch (UnsupportedEncodingException e)
      {
        // If GBK is unavailable, both length checks are skipped and submission goes ahead.
        e.printStackTrace();
      }
      // The nickname's position in this array becomes the gender index: secret 0, male 1, female
      // 2. If no button is checked, nothing matches and the index stays 0.
      int[] genderIds = { R.id.gender_secret, R.id.gender_male, R.id.gender_female };
      int checkedId = this.gender.getCheckedRadioButtonId();
      int genderIndex = 0;
      for (int i = 0; i < genderIds.length; i++)
      {
        if (genderIds[i] == checkedId)
        {
          genderIndex = i;
          break;
        }
      }
      // imagePath is null unless a clip has finished. submitTime is 0 if no birthday was picked.
      // On success the token is handed to onLogin.
      AccountHelper.register(this, nickname, this.imagePath, genderIndex, this.submitTime, this.mobileNo, this.vCode, this.pwd, new BaseJsonListener<UserToken>()
      {
        @Override
        public void onResult(int code, UserToken token)
        {
          AccountHelper.onLogin(ProfileFillActivity.this, token);
        }
      });
      return;
    }
    // Reached only when the trimmed nickname is empty.
    DialogHelper.showCenterToast("请填写昵称");
  }
  
  void showAvatarPicker(View view)
  {
    new PhotoMenuDialog(this).show();
  }
  
  void showBirthdayPicker(View view)
  {
    Calendar calendar = Calendar.getInstance();
    // With no date picked yet, the dialog opens on today's date minus 16 years. After a pick, it
    // reopens on the chosen date.
    if (this.birthdayMillis == 0L) {
      calendar.set(1, calendar.get(1) - 16);
    } else {
      calendar.setTimeInMillis(this.birthdayMillis);
    }
    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
    {
      @Override
      public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
      {
        // DatePicker months are zero-based. Picking March 5, 2000 gives month 2, which is shown as
        // "2000-3-5".
        ProfileFillActivity.this.birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        Calendar selected = Calendar.getInstance();
        // Resetting to epoch first clears the current time-of-day fields, so the millis depend
        // only on the picked date and not on when the dialog was used.
        selected.setTimeInMillis(0L);
        selected.set(year, month, dayOfMonth);
        long millis = selected.getTimeInMillis();
        // Zero means "not set", so keep the picked date distinct from it
        if (millis == 0L) {
          millis = 1L;
        }
        ProfileFillActivity.this.submitTime = millis;
        ProfileFillActivity.this.birthdayMillis = millis;
      }
    }, calendar.get(1), calendar.get(2), calendar.get(5)).show();
  }
  
  void onPhotoSelected(int resultCode, Intent data)
  {
    // Only a successful result carrying data is handled. The first photo's original path is sent
    // to the crop screen.
    if ((resultCode == -1) && (data != null))
    {
      ArrayList photoList = (ArrayList)data.getSerializableExtra("photoList");
      if ((photoList != null) && (!photoList.isEmpty())) {
        PhotoClipActivity.startPhotoClip(this, ((PhotoModel)photoList.get(0)).originalPath);
      }
    }
  }
  
  void onCameraResult(int resultCode, Intent data)
  {
    if (resultCode == -1)
    {
      String path;
      if (data != null)
      {
        Cursor cursor = null;
        try
        {
          Uri uri = data.getData();
          String[] projection = { "_data" };
          cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
          if ((cursor != null) && (cursor.getCount() > 0))
          {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
          }
          else
          {
            if (cursor != null) {
              cursor.close();
            }
            path = uri.getPath();
            if (path == null)
            {
              // Fall back to the thumbnail bitmap and save it to a temp file
              Object thumbnail = data.getExtras().get("data");
              if ((thumbnail != null) && ((thumbnail instanceof Bitmap)))
              {
                String dir = FileUtil.getDirectory(this, "temp", true).getPath();
                // The temp file is named from the current local time, for example
                // 20240101_093015.jpg, so separate captures get different names.
                File file = new File(dir, DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                ((Bitmap)thumbnail).compress(Bitmap.CompressFormat.JPEG, 80, stream);
                stream.flush();
                stream.close();
                path = file.getPath();
              }
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          if (cursor != null) {
            cursor.close();
          }
          path = getPreferences(0).getString("photoPath", null);
        }
      }
      else
      {
        // With no result intent, the path comes only from the "photoPath" preference.
        path = getPreferences(0).getString("photoPath", null);
      }
      if (!TextUtils.isEmpty(path)) {
        PhotoClipActivity.startPhotoClip(this, "file://" + path);
      } else {
        DialogHelper.showToast("拍摄照片失败");
      }
    }
  }
  
  void onClipResult(int resultCode, Intent data)
  {
    if ((resultCode == -1) && (data != null))
    {
      String clippedPath = data.getStringExtra("imagePath");
      if (!TextUtils.isEmpty(clippedPath))
      {
        // The cropped image is shown in the portrait view, and its path is kept for register and
        // passed to the onImagePicked hook.
        ImageLoader.getInstance().displayImage("file://" + clippedPath, this.portrait, OjiaApplication.portraitOptions);
        this.imagePath = clippedPath;
        onImagePicked(this.imagePath);
      }
    }
  }
  
  // Hook for subclasses; does nothing here
  void onImagePicked(String path) {}
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request 101, a grant of the first permission posts a ToggleValue with enabled set to
    // true only when that permission is CAMERA. A denial or an empty result shows the
    // permission-denied toast instead.
    if (requestCode == 101) {
      if ((grantResults.length > 0) && (grantResults[0] == 0))
      {
        ToggleValue event = new ToggleValue();
        if (permissions[0].equals("android.permission.CAMERA")) {
          event.enabled = true;
        } else {
          event.enabled = false;
        }
        EventBus.getDefault().post(event);
      }
      else
      {
        DialogHelper.showToast(getResources().getString(R.string.record_camera_permission_denied));
      }
    }
  }
}
