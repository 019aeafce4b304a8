/*
 * Gates app start behind runtime permissions, then clears temp folders and opens MainActivity_
 * after a short delay. On Android M and later, the first launch asks for three phone and storage
 * permissions (request 101) and records in PrefUtil that this was done. After that,
 * requestStoragePermission asks for Permissions.permissions (request 103). A denial leads to a
 * rationale dialog, or to a settings dialog when the system will no longer prompt;
 * pendingSettingsReturn lets onResume detect the return from the app settings page. Below M no
 * prompt is made and startMain runs directly.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.Permissions;
import com.calnelor.app.ojiasns.common.util.PermissionUtil;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.SettingAlertDialog;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.util.VersionUtil;

import java.io.File;

public class SplashActivity extends Activity {
    /**
     * Request code for the first-launch prompt; onRequestPermissionsResult matches it as the
     * literal 101.
     */
    private final int requestCode = 101;

    private String[] permissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Set by openAppSettings and cleared in onResume, so only a resume that follows a trip to the
     * settings page rechecks permissions.
     */
    private boolean pendingSettingsReturn = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 第一次请求Phone_Storage，返回权限请求结果
            if ((Boolean) PrefUtil.get(getApplicationContext(), "permission", false)) {
                // Once the first prompt has been recorded, the three-permission check is skipped.
                requestStoragePermission();
            } else {
                if (PermissionUtil.lacksPermissions(getApplicationContext(), permissions)) {
                    requestPermissions(permissions, requestCode);
                } else {
                    requestStoragePermission();
                }
            }
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 如果有进入设置页面才从设置页面返回
            if (pendingSettingsReturn) {
                pendingSettingsReturn = false;
                // Only the three first-launch permissions are checked here. If any is still
                // missing, the settings page opens again, and this repeats on each return until
                // all three are granted.
                if (!PermissionUtil.lacksPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE)
                        && !PermissionUtil.lacksPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !PermissionUtil.lacksPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    startMain();
                } else {
                    openAppSettings();
                }
            }
        }
    }

    /**
     * 请求权限，所有的主要权限（Storage）都用此方法
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any missing entry triggers one request for the whole set under code 103; with none
            // missing, the flow goes straight to startMain.
            if (PermissionUtil.lacksPermissions(getApplicationContext(), Permissions.permissions)) {
                requestPermissions(Permissions.permissions, 103);
            } else {
                startMain();
            }
        } else {
            startMain();
        }
    }

    /**
     * 程序入口
     */
    private void startMain() {
        //清除temp文件
        File file = FileUtil.getDirectory(getApplicationContext(), "temp");
        if (file != null) {
            FileUtil.deleteDirectory(file.getAbsolutePath());
        }
        // A second temp-directory lookup, with the extra true argument, is cleared the same way;
        // null results are skipped.
        file = FileUtil.getDirectory(getApplicationContext(), "temp", true);
        if (file != null) {
            FileUtil.deleteDirectory(file.getAbsolutePath());
        }

        // The Handler is created on the calling main thread, so after 1500 ms MainActivity_ starts
        // and the splash finishes on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity_.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The flag is stored whatever the user chose, so the first-launch prompt is shown
                // only once; the flow then moves on to the 103 request.
                PrefUtil.put(getApplicationContext(), "permission", true);
                requestStoragePermission();
                break;
            // 请求Storage权限
            case 103:
                // Stops at the first denied permission and shows one dialog for it. If none is
                // denied, including when grantResults is empty, startMain runs.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!showRationale) {
                            // user also CHECKED "never ask again" you can either enable some fall back,
                            // disable features of your app or open another dialog explaining again the permission
                            // and directing to the app setting
                            showSettingsDialog();
                        } else {
                            //user rejected the permission
                            showPermissionRationale();
                        }
                        return;
                    }
                }
                // 用户已授权，进入Main
                startMain();
                break;
        }
    }

    private void showPermissionRationale() {
        final CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setMessage("必须授予相应权限才能正常使用示例应用");
        // Cancel does not end the flow; it replaces the rationale with the settings dialog.
        dialog.setSecondButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                showSettingsDialog();
            }
        });

        // Grant asks for the permission set again through requestStoragePermission.
        dialog.setFirstButton("授予", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestStoragePermission();
            }
        });
        dialog.show();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        final SettingAlertDialog dialog = new SettingAlertDialog(this);
        dialog.setMessage("打开设置，授予必要权限后启动示例应用");
        dialog.setConfirmButton("打开设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        });
        dialog.show();
    }

    // 打开app权限管理页面
    private void openAppSettings() {
        Uri uri = Uri.parse("package:" + VersionUtil.getPackageName(getApplicationContext()));
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The flag is raised after startActivity, so the next onResume of this activity rechecks
        // permissions.
        pendingSettingsReturn = true;
    }
}
