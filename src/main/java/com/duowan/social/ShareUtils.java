/*
 * Static helpers for the share classes: a missing-client toast, HTTP and file reads into byte
 * arrays, fetching and saving the app icon, and locating files in an app temp directory.
 * downloadBytes streams a response body through readStream, and cacheImage combines downloadBytes
 * with getTempFile to keep one re-encoded JPEG per image URL. Failures are logged or printed and
 * come back as a null return rather than an exception.
 */
package com.duowan.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class ShareUtils {

    /**
     * 未安装客户端提示
     * 
     * @param context
     * @param shareAppName
     */
    public static void showInstallToast(Context context, String shareAppName) {
        // The message asks the user to install the named client first, with shareAppName
        // substituted for %s.
        Toast.makeText(context, String.format("请先安装%s客户端", shareAppName), Toast.LENGTH_SHORT).show();
    }

    public static byte[] downloadBytes(String urlPath) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        URL url;
        try {
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200 leaves inputStream null, as do the caught exceptions;
            // readStream then fails on the null stream and returns null, so each of these failures
            // surfaces as a null result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return readStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public static byte[] readStream(InputStream inputStream) {
        byte[] buffer;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                // Reads one byte per call until end of stream; this method never closes the
                // stream, and downloadBytes closes it in its finally block.
                int data = inputStream.read();
                if (data == -1) {
                    break;
                }
                out.write(data);

            }
            buffer = out.toByteArray();
            out.close();
        } catch (Exception e) {
            buffer = null;
            e.printStackTrace();
        }

        return buffer;
    }

    public static byte[] readFile(String iconPath, int nOffset, int nLen) {
        byte[] result = null;
        if (iconPath == null)
            return result;

        File fIcon = new File(iconPath);
        if (!fIcon.exists()) {
            Log.i("Social", "readFromFile: file not found");
            return result;
        }

        // A length of -1 means the whole file. The checks below reject a negative offset, a
        // non-positive length (so an empty file gives null) and a range running past the end: for
        // a 100-byte file, offset 90 with length 20 is rejected because 110 > 100.
        if (nLen == -1) {
            nLen = (int) fIcon.length();
        }

        Log.d("Social", "readFromFile : offset = " + nOffset + " len = " + nLen + " offset + len = "
                + (nOffset + nLen));

        if (nOffset < 0) {
            Log.e("Social", "readFromFile invalid offset:" + nOffset);
            return result;
        }
        if (nLen <= 0) {
            Log.e("Social", "readFromFile invalid len:" + nLen);
            return result;
        }
        if ((nOffset + nLen) > (int) fIcon.length()) {
            Log.e("Social", "readFromFile invalid file len:" + fIcon.length());
            return result;
        }

        try {
            RandomAccessFile rf = new RandomAccessFile(iconPath, "r");
            result = new byte[nLen];
            rf.seek(nOffset);
            rf.readFully(result);
            rf.close();
        } catch (Exception e) {
            Log.e("Social", "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    public static Bitmap getAppIcon(Activity context) {
        // The cast fails for icons that are not BitmapDrawables, such as adaptive icons; the
        // exception is swallowed and null is returned.
        try {
            BitmapDrawable drawable = (BitmapDrawable) context.getApplicationInfo().loadIcon(
                    context.getPackageManager());
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static String saveAppIcon(Activity context) {
        // Always writes the same icon.png in the temp directory, so each call overwrites the
        // previous copy; returns null when no icon bitmap is available or writing fails.
        File file = getTempFile(context, "icon.png");
        try {
            Bitmap icon = getAppIcon(context);
            if (icon != null) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    icon.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } finally {
                    fos.close();
                }
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static File getTempFile(Activity context, String filename) {
        // getExternalFilesDir returns null when external storage is unavailable, and the fallback
        // then builds <external storage>/<package>/temp by hand. Only the directory is created
        // here, so the returned File may not exist yet.
        File dir = context.getExternalFilesDir("temp");
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + context.getPackageName()
                    + File.separator + "temp");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.d("Social", "out: " + dir.getAbsolutePath());
        File file = new File(dir, filename);
        Log.d("Social", "out: " + file.getAbsolutePath());
        return file;
    }

    /**
     * 下载网络图片并缓存
     * 
     * @param context
     * @param resName
     * @return
     */
    public static String cacheImage(Activity context, String resName) {
        // The name-based UUID is derived from the URL's bytes, so the same resName always maps to
        // the same cache file name. resName must be non-null, because this call sits outside the
        // try.
        UUID uuid = UUID.nameUUIDFromBytes(resName.getBytes());
        File file = getTempFile(context, uuid.toString() + ".jpg");
        String imagePath = null;
        // A non-empty existing file is reused without downloading; a zero-length leftover counts
        // as missing and is rewritten.
        if (file.exists() && file.length() > 0) {
            imagePath = file.getAbsolutePath();
        } else {
            try {
                byte[] bytes = downloadBytes(resName);
                if (bytes != null) {
                    Log.d("Social", "out bytes: " + bytes.length);
                    // Decoding and re-encoding as JPEG at quality 90 makes the file match its .jpg
                    // name whatever format was downloaded; undecodable data leaves imagePath null
                    // and writes no file.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                        imagePath = file.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

}
