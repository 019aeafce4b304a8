/*
 * Callbacks that a DownloadThread invokes from its own worker thread to report progress, failure
 * and completion of one download.
 */
package com.brilavia.android.base.modules;

public interface DownloadListener {

    public void onProgress(long current1, long current2, int bytes);

    public void onError(Exception e, String savePath, String statusCode);

    public void onComplete(String savePath);
}
