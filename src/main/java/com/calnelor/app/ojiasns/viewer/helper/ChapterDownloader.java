/*
 * Downloads a chapter's text file to local storage and checks it against a hash embedded in its
 * URL. downloadChapter returns early when an existing file already validates. Otherwise it
 * alternates between two URLs through tryDownload and downloadFile, validating after each copy,
 * and a failed check reports the chapter to the server through sendFeedback. The other helpers
 * resolve cached paths, test whether chapters are on disk and classify the network.
 */
package com.calnelor.app.ojiasns.viewer.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ChapterDownloader {

    /**
     * Returns the absolute path of the file FileUtil resolves, or an empty string when nothing
     * resolves or the file does not exist.
     */
    public static String getCachedFilePath(String path) {
        File file = FileUtil.getFile(AppStore.application, path);
        return file != null && file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Valid means the file exists and its hash equals the part of encTextUrl between the last
     * underscore and the last dot, so a URL ending in book_ab12.txt expects ab12. An existing file
     * that fails the check triggers sendFeedback.
     */
    public static boolean isChapterFileValid(Chapter chapter, String url, String fileName) {
        boolean ok = false;
        File file = new File(fileName);
        if (file.exists()) {
            String name = chapter.encTextUrl.substring(chapter.encTextUrl.lastIndexOf("_") + 1, chapter.encTextUrl.lastIndexOf("."));
            String md5 = UrlUtils.getFileHash(fileName);
            if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(name) && md5.equals(name)) {
                ok = true;
            } else {
                sendFeedback(chapter, url);
            }
        }
        return ok;
    }

    /**
     * Returns false for a null or empty list and true when from is past the end. Otherwise it
     * returns true only if each chapter from index from onward has its file in the first chapter's
     * book folder.
     */
    public static boolean isChaptersCached(ArrayList<Chapter> chapters, int from) {
        boolean ok = false;
        if (chapters != null && !chapters.isEmpty()) {
            if (from <= chapters.size()) {
                ok = true;
                String base = getCachedFilePath("book/" + chapters.get(0).bookId);
                for (int i = from; i < chapters.size(); i++) {
                    File file = new File(base + "/" + UrlUtils.getFileName(chapters.get(i).encTextUrl));
                    if (!file.exists()) {
                        ok = false;
                        break;
                    }
                }
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Returns 0 for connected Wi-Fi, 1 when only mobile data is connected, and -1 when there is no
     * active network or neither type is connected.
     */
    public static int getNetworkType(Context context) {
        int net = -1;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isConnected()) {
                net = 0;
            } else {
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                net = gprs.isConnected() ? 1 : -1;
            }
        }
        return net;
    }

    public static boolean downloadChapter(Chapter chapter, String fileName) {
        if (null == chapter) {
            return false;
        }
        if (isChapterFileValid(chapter, chapter.encTextUrl, fileName)) {
            return true;
        }
        boolean ok = false;
        // alternate between the two sources, waiting a little longer after each failure
        for (int i = 0; i < 6; i++) {
            // Even attempts use encTextUrl and odd ones encTextPath, both forced to https, giving
            // three tries per source.
            String url = (i % 2 == 0 ? chapter.encTextUrl : chapter.encTextPath);
            url = url.replace("http://", "https://");
            ok = tryDownload(url, fileName);
            if (ok) {
                ok = isChapterFileValid(chapter, url, fileName);
                if (ok) break;
            }
            try {
                // Waits 1 s after the first failure, rising to 6 s after the sixth, so a full
                // failure blocks the calling thread for about 21 s.
                Thread.sleep((i + 1) * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public static boolean tryDownload(String url, String fileName) {
        boolean ok = false;
        try {
            downloadFile(url, fileName);
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ok;
    }

    public static void downloadFile(String url, String fileName) throws IOException {
        URL urlCon = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlCon.openConnection();
        try {
        connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36 Android/ouj");
        int code = connection.getResponseCode();
        // Any other status returns normally without writing, so tryDownload reports success and
        // only the hash check catches it.
        if (code == 200 || code == 301) {
            File f = new File(fileName);
            f.getParentFile().mkdirs();
            f.createNewFile();
            InputStream is = connection.getInputStream();
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    int length = 0;
                    byte[] bytes = new byte[1024];
                    while ((length = is.read(bytes)) != -1) {
                        os.write(bytes, 0, length);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the chapter as JSON plus the URL, joined by the literal text /n, along with device
     * parameters.
     */
    public static void sendFeedback(Chapter c, String url) {
        String action = "/feedback/add4Net.do";
        ApiRequest req = new ApiRequest(ApiHost.getBaseUrl() + action);
        AccountHelper.addDeviceParams(req);
        req.addParam("content", JSON.toJSON(c) + "/n" + url);
        req.execute(null);
    }

}
