/*
 * Provides the common base that each share platform extends: static nested config classes hold app
 * keys and OAuth settings, and each instance keeps an optional display title and a ShareCallback
 * that outcomes are reported to. Subclasses supply the platform name, availability check, share
 * app id and the share action itself, while hosts forward activity results and platform responses
 * through onActivityResult and handleResponse. compressImage turns a URL or local path into JPEG
 * bytes, downsampling by powers of two and retrying with a halved size limit while the output
 * exceeds 32768 bytes.
 */
package com.duowan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public abstract class ShareBase {

    public static class QqConfig {
        public static String appKey = "";
    }

    public static class WechatConfig {
        public static String appKey = "";
        public static String appSecret = "";
        public static String scope = "";
        public static String redirectUri = "";
    }

    public static class RenrenConfig {
        public static String appKey = "";
        public static String appSecret = "";
        public static String scope = "";
        public static String redirectUri = "";
    }

    /**
     * These fields are public, static and mutable; WeiboShare reads appKey in its constructor and
     * the rest during share, so they must be assigned before a WeiboShare is built or used. Only
     * redirectUri has a non-empty default.
     */
    public static class WeiboConfig {
        public static String appKey = "";
        public static String scope = "";
        public static String redirectUri = "https://api.weibo.com/oauth2/default.html";
        public static String sourceTag = "";
        public static String sharePage = "";
    }

    private String title;
    protected ShareCallback listener;
    public static boolean isSharing = false;
    public static int shareCount;

    public ShareBase(Activity context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Falls back to the application's label when no title was set or it is empty; loadLabel yields
     * a CharSequence, which is cast to String.
     */
    public String getDisplayTitle(Activity context) {
        return (String) (TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager())
                : title);
    }

    public abstract String getPlatformName(Context context);

    public abstract boolean isAvailable(Activity context);

    public abstract String getShareAppId();

    public abstract void share(Activity context, String title, String desc, String url, String thumb);

    /**
     * Each notify method does nothing when no listener has been set through setListener.
     */
    public void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void notifyError(String errmsg) {
        if (listener != null) {
            listener.onError(errmsg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 41101 is handled here, and only with a listener set: RESULT_OK maps to
        // onSuccess and any other result code, including a cancelled activity, to onCancel.
        // WeiboShare overrides this without calling it.
        if (41101 == requestCode) {
            if (listener != null) {
                if (resultCode == Activity.RESULT_OK) {
                    listener.onSuccess();
                } else {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Does nothing by default; WeiboShare overrides it to hand the Intent to its SDK.
     */
    public void handleResponse(Activity context, Intent intent) {

    }

    /**
     * Thumbnails start from a 320-pixel limit, which compressImage may halve repeatedly.
     */
    protected byte[] loadThumbnail(String thumb) {
        return compressImage(thumb, 320);
    }

    protected byte[] compressImage(String filePath, int max) {
        try {
            byte[] bytes = null;
            if (filePath.startsWith("http://")) {
                bytes = ShareUtils.downloadBytes(filePath);
            } else {
                bytes = ShareUtils.readFile(filePath, 0, -1);
            }
            if (bytes != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                int sampleSize = 1;
                if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                    return null;
                }
                int width = opts.outWidth, height = opts.outHeight;
                Log.d("Social", "image: " + width + ", " + height);
                // Halves until either side drops below max. For a 1280x960 image and max 320:
                // 640x480 (sample 2), then 320x240 (sample 4), then stop because 240 < 320, so the
                // bitmap is decoded at a quarter of each side.
                while (width >= max && height >= max) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }

                opts.inJustDecodeBounds = false;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                opts.inDither = false;
                Log.d("Social", "sampleSize: " + sampleSize);
                opts.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                bitmap.recycle();
                bytes = baos.toByteArray();
                // still too large: retry with half the size limit
                if (bytes != null && bytes.length > 32768) {
                    Log.d("Social", "try compress max: " + max / 2);
                    return compressImage(filePath, max / 2);
                }
                return bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    public static interface ShareCallback {
        void onSuccess();

        void onError(String errMsg);

        void onCancel();
    }
}
