/*
 * Downloads one chapter's text on a background thread and hands the parsed chapter back on the UI
 * thread through the two abstract callbacks. onPreExecute can show a wait dialog. doInBackground
 * has the viewer helper download the chapter into the book's cache directory, then reads the file
 * back as text. onPostExecute parses that text as JSON into a BookChapter. If parsing fails, the
 * file is deleted, a trimmed sample of the text is reported, and onError gets a generic message.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.common.util.TextFileReader;
import com.calnelor.app.ojiasns.common.widget.LoadingDialog;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.UrlUtils;

import java.io.File;

public abstract class ChapterDownloader extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Chapter chapter;
    // 显示下载进度框
    private LoadingDialog progressDialog;
    private boolean showProgress;

    /**
     * Set in downloadChapter and used by deleteDownloadFile when parsing fails.
     */
    private File downloadFile;

    public abstract void onChapterParsed(BookChapter chapter);
    public abstract void onError(Exception ex);

    /**
     * The progress dialog is shown by default.
     */
    public ChapterDownloader(Activity activity, Chapter chapter) {
        this.activity = activity;
        this.chapter = chapter;
        this.showProgress = true;
    }

    public ChapterDownloader(Activity activity, Chapter chapter, boolean showProgress) {
        this.activity = activity;
        this.chapter = chapter;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 显示下载进度框
        if (showProgress && activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                progressDialog = new LoadingDialog(activity, R.string.dialog_download_chapter_wait);
                progressDialog.show();
            }
        }
    }

    /**
     * The dialog is dismissed only while its activity is neither finishing nor destroyed.
     */
    private void dismissProgress() {
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A cancelled AsyncTask skips onPostExecute, so the dialog has to be closed here.
        dismissProgress();
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadChapter(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissProgress();

        Logger.d(String.format("result: %s", result));
        try {
            // A null result, which downloadChapter returns when the download fails, ends up on the
            // error path through the "empty chapter" exception.
            BookChapter bookChapter = JSONObject.parseObject(result, BookChapter.class);
            if (bookChapter == null) {
                throw new Exception("empty chapter");
            }
            onChapterParsed(bookChapter);
        } catch (Exception e) {
            // 发送异常统计
            if (result != null && result.length() > 100) {
                try {
                    com.umeng.analytics.MobclickAgent.reportError(AppStore.application, "ChapterDownloader#onPostExecute parse json：" +
                            result.substring(0, 90) + " ... " +
                            result.substring(result.length() - 90, result.length()) + ", error: " + e.getMessage());
                } catch (Exception le) {
                    le.printStackTrace();
                }
            }

            // The bad file is deleted so it does not stay in the book cache.
            deleteDownloadFile();
            Log.e("Chapter", "parse error!", e);
            onError(new Exception("章节显示失败"));
        }

        // 避免常规内存泄漏
        progressDialog = null;
        activity = null;
        chapter = null;
    }

    private void deleteDownloadFile() {
        if (downloadFile != null) {
            downloadFile.delete();
        }
    }

    protected String downloadChapter(String... params) {
        if (chapter != null) {
            String bookCacheDir = "book/" + chapter.bookId;
            String bookCacheDirPath = resolveCacheDir(bookCacheDir);

            String fileName = UrlUtils.getFileName(chapter.encTextUrl);
            downloadFile = new File(bookCacheDirPath + "/" + fileName);

            File downloadFolder = downloadFile.getParentFile();

            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }
            // no empty file is made ahead: downloadChapter would take it for a corrupt download and report it
            try {
                // The helper writes to the given path and reports success. Only then is the file
                // read back; otherwise the method falls through to null.
                boolean downloadOk = com.calnelor.app.ojiasns.viewer.helper.ChapterDownloader.downloadChapter(chapter, downloadFile.getAbsolutePath());
                if (downloadOk) {
                    String chapterText = TextFileReader.readText(downloadFile.getAbsolutePath());
                    return chapterText;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the cache directory is null or does not exist.
     */
    private String resolveCacheDir(String subPath) {
        File bookCacheDir = FileUtil.getCacheDir(AppStore.application, subPath);
        return bookCacheDir != null && bookCacheDir.exists() ? bookCacheDir.getAbsolutePath() : "";
    }
}
