/*
 * Background service that downloads a book's chapters on worker threads and reports progress as
 * ChapterPosition events on EventBus. onStartCommand either starts a DownloadTask (directly on
 * Wi-Fi, after a confirmation dialog on mobile data) or records a book id to stop. Each task saves
 * chapters from a start index into the book's cache folder and is put in pendingTasks when a
 * chapter fails. A connectivity receiver restarts those tasks when the network type changes,
 * asking first on mobile data unless the user already confirmed.
 */
package com.calnelor.app.ojiasns.viewer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.viewer.bean.DownloadItem;
import com.calnelor.app.ojiasns.viewer.helper.ChapterDownloader;
import com.calnelor.app.ojiasns.viewer.model.ChapterPosition;
import com.brilavia.android.base.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChapterDownloadService extends Service {

    /**
     * Tasks are added only after a failed run; every access locks the list because tasks change it
     * from their own threads.
     */
    private ArrayList<DownloadItem> pendingTasks = new ArrayList<DownloadItem>();
    /**
     * Set by accepting the dialog from onStartCommand; afterwards switches to mobile data restart
     * failed tasks without asking.
     */
    private boolean userConfirmed = false;

    // 0: wifi, 1: mobile network
    private int netWorkType = -1;

    /**
     * Book id whose task should stop, -1 for none; the first task of that book to see it cancels
     * and resets it.
     */
    private long stopBookId = -1;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = ChapterDownloader.getNetworkType(context);
            // Broadcasts can repeat for the same type, so only a real change of type triggers
            // restarts.
            if (type != netWorkType) {
                netWorkType = type;
                Log.i("downloader", "网络变化" + netWorkType);
                if (netWorkType == 1) {
                    //切换为移动网络
                    Log.i("downloader", "wifi change to mobile");
                    if (pendingTasks == null || pendingTasks.isEmpty()) {
                        return;
                    }
                    if (!userConfirmed) {
                        // This listener restarts tasks but leaves userConfirmed unset, so the next
                        // switch to mobile data asks again.
                        showMobileDataDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("downloader", "点击开始下载");
                                for (DownloadItem item : snapshotPending()) {
                                    Log.i("downloader", "切换移动网络之后重新开始 url: " + item.timeline);
                                    new DownloadTask(item.timeline, item.next, item.chapters).start();
                                }
                            }
                        });
                    } else {
                        for (DownloadItem item : snapshotPending()) {
                            new DownloadTask(item.timeline, item.next, item.chapters).start();
                        }
                    }
                } else if (netWorkType == 0) {
                    for (DownloadItem item : snapshotPending()) {
                        new DownloadTask(item.timeline, item.next, item.chapters).start();
                    }
                }
            }
        }
    };

    /**
     * Copying under the lock lets callers iterate while restarted tasks change the list on other
     * threads.
     */
    private ArrayList<DownloadItem> snapshotPending() {
        synchronized (pendingTasks) {
            return new ArrayList<DownloadItem>(pendingTasks);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Option 0 requests a download; any other value asks to stop the given book. A missing
        // bookId reads as -404.
        int option = intent.getIntExtra("option", 0);
        long bookId = intent.getLongExtra("bookId", -404);
        if (option == 0) {
            int startIndex = intent.getIntExtra("startIndex", 0);
            ArrayList<Chapter> chapters = (ArrayList<Chapter>) intent.getSerializableExtra("chapterList");
            // When every chapter from startIndex on is cached, only a toast saying so is shown.
            if (ChapterDownloader.isChaptersCached(chapters, startIndex)) {
                Toast.makeText(this, "章节都已缓存完成", Toast.LENGTH_SHORT).show();
            } else {
                netWorkType = ChapterDownloader.getNetworkType(this);
                switch (netWorkType) {
                    case 0:
                        new DownloadTask(bookId, startIndex, chapters).start();
                        break;
                    case 1:
                        // The task is itself the confirm listener: its onClick sets userConfirmed
                        // and starts the thread.
                        showMobileDataDialog(new DownloadTask(bookId, startIndex, chapters));
                        break;
                    // No usable network: a failed state (2) is posted at 0 percent with the list's
                    // first chapter.
                    default:
                        EventBus.getDefault().post(new ChapterPosition(0, 2, chapters.get(0)));
                        break;
                }
            }
        } else {
            stopBookId = bookId;
        }
        // NOT_STICKY: after being killed the service is not recreated without a new start request.
        return START_NOT_STICKY;
    }

    public void showMobileDataDialog(DialogInterface.OnClickListener confirmListener) {
        CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setMessage("当前为2/3/4G网络，是否继续下载？");
        dialog.setFirstButton("下载", confirmListener);
        dialog.setSecondButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops every failed task and posts a canceled state (1) with no chapter.
                synchronized (pendingTasks) {
                    pendingTasks.clear();
                }
                EventBus.getDefault().post(new ChapterPosition(0, 1, null));
            }
        });

        // A system-alert window lets the dialog appear from a service, which has no activity
        // window of its own.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class DownloadTask extends Thread implements DialogInterface.OnClickListener {
        private long bookId;
        private int startIndex;
        private ArrayList<Chapter> chapters;

        public DownloadTask(long bookId, int startIndex, ArrayList<Chapter> chapters) {
            this.bookId = bookId;
            this.startIndex = startIndex;
            this.chapters = chapters;
        }

        @Override
        public void run() {
            super.run();

            Log.i("downloader", "download start");

            // kept in pendingTasks if the download fails, removed otherwise
            DownloadItem currentTask = new DownloadItem(bookId, startIndex, chapters);

            //start download
            // state: 0 in progress, 1 canceled, 2 failed, 3 finished
            int percent = 0;
            Chapter chapter = null;
            int downloadState = 0;
            String filePath = ChapterDownloader.getCachedFilePath("book/" + bookId);
            for (int i = startIndex; i < chapters.size(); i++) {
                // Checked before each chapter, so a chapter already downloading finishes before
                // the task stops.
                if (bookId == stopBookId) {
                    downloadState = 1;
                    stopBookId = -1;
                    break;
                } else {
                    // Counts chapters done before this one: startIndex 2 of 6 chapters at i 4
                    // gives 2*100/4 = 50.
                    percent = (i - startIndex) * 100 / (chapters.size() - startIndex);
                    chapter = chapters.get(i);
                    EventBus.getDefault().post(new ChapterPosition(percent, downloadState, chapter));
                }
                String fileName = UrlUtils.getFileName(chapter.encTextUrl);
                if (!ChapterDownloader.downloadChapter(chapter, filePath + "/" + fileName)) {
                    downloadState = 2;
                    break;
                } else {
                    // Only success on the last chapter sets 100 and state 3; a break keeps the
                    // last reported percent.
                    if (i == chapters.size() - 1) {
                        percent = 100;
                        downloadState = 3;
                    }
                }
            }
            synchronized (pendingTasks) {
                pendingTasks.remove(currentTask);
                // Only a failed run (state 2) is added back, so the receiver restarts failed
                // downloads, not canceled or finished ones.
                if (downloadState == 2) {
                    pendingTasks.add(currentTask);
                }
            }
            //notify the UI: the progress of downloading
            EventBus.getDefault().post(new ChapterPosition(percent, downloadState, chapter));
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            userConfirmed = true;
            start();
        }
    }
}
