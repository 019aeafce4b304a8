/*
 * Persists queued log entries into files under one directory and switches to a new file by age,
 * line count or size. Callers enqueue from any thread, and run takes entries one at a time. For
 * each entry, write appends it, counts the line and checks rotation. Rotation moves the current
 * file out of the .olt pattern, creates a new file named by a random UUID and reopens, which
 * resets lineCount and lastRotateTime. A NameValue event with a non-empty name forces rotation
 * through LogEntry.flush.
 */
package com.calnelor.app.ojiasns;

import android.os.Process;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.model.NameValue;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.flags.Marker;
import com.brilavia.android.base.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Single daemon thread that drains the queue into ".olt" files in logDir. A finished file has its
 * last character dropped: "x.olt" becomes "x.ol". Public so that EventBus may call its handlers on a JVM.
 */
public class LogWriter extends Thread {

    private final PriorityBlockingQueue<LogEntry> queue = new PriorityBlockingQueue<LogEntry>();
    private long maxFileSize = 2 * 1024 * 1024;
    private int maxFileCount = 10;
    private String logDir = null;
    private String logSubDir = "Logs" + File.separator + "click";
    private String fileName = null;
    private String filePath = null;
    private FileWriter fileWriter = null;
    private int lineCount = 0;
    private long lastRotateTime = 0;

    protected LogWriter(int maxFileCount, float maxFileSizeInMB, String logDir) {
        // With the 0.1f passed by LogEntry this is (long)(0.1 * 1048576) = 104857 bytes.
        this.maxFileSize = (long) (maxFileSizeInMB * 1024 * 1024);
        this.maxFileCount = maxFileCount;
        this.logDir = logDir;

        // The file is prepared before start, so the first entry that run takes finds an open
        // writer.
        prepareLogFile();

        this.setName(LogWriter.class.getName());
        this.setDaemon(true);
        this.start();
        lastRotateTime = System.currentTimeMillis();

        EventBus.getDefault().register(this);
    }

    public void onEvent(Marker marker) {
    }

    public void onEvent(NameValue nameValue) {
        // Greenrobot EventBus calls onEvent on the posting thread, so this rotation runs on the
        // caller's thread rather than the writer thread.
        if (!TextUtils.isEmpty(nameValue.name))
            LogEntry.flush();
    }

    private boolean prepareLogFile() {
        boolean success = false;
        if (ensureLogDir() && openLatestFile()) {
            success = true;

            // When the constructor gets here lastRotateTime is still 0, so the 30-minute test
            // passes and the file just opened is rotated at once.
            rotateIfNeeded();
        }
        return success;
    }

    private boolean ensureLogDir() {
        boolean success = false;
        try {
            File dir = new File(logDir);
            // A null logDir makes new File throw, which is caught and gives false.
            if (!dir.isDirectory() && !dir.mkdirs())
                return success;
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean openLatestFile() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileWriter = null;
        }
        boolean success;
        try {
            File dir = new File(logDir);
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".olt");
                }
            };
            File[] files = dir.listFiles(filter);
            if (files == null || files.length <= 0) {
                success = createLogFile();
            } else {
                // Takes the last file in listing order; File.listFiles promises no order, so with
                // several .olt files it is not fixed which one is reused.
                File latestFile = files[files.length - 1];
                fileName = latestFile.getName();
                filePath = latestFile.getAbsolutePath();
                success = true;

                // Counting the existing lines restores lineCount, so the 500-line limit also
                // covers lines written before the file was reopened.
                lineCount = 0;
                BufferedReader reader = new BufferedReader(new FileReader(latestFile));
                while (reader.readLine() != null) {
                    lineCount++;
                }
                reader.close();
            }
            try {
                // Append mode keeps what a reused file already holds.
                fileWriter = new FileWriter(filePath, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    private boolean createLogFile() {
        fileName = UUID.randomUUID().toString() + ".olt";
        File logFile = new File(logDir, fileName);
        try {
            // createNewFile returns false when the name already exists, and in that case filePath
            // is left unchanged.
            if (logFile.createNewFile()) {
                filePath = logFile.getAbsolutePath();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void rotateIfNeeded() {
        rotate(false);
    }

    public void rotate(boolean force) {
        File latestFile = new File(filePath);
        long fileModifyTime = latestFile.lastModified();
        long time = System.currentTimeMillis();
        // Rotates when forced, when the file was last modified over an hour ago, when the last
        // rotation is over 30 minutes old, after more than 500 lines, or once the size reaches
        // maxFileSize. For example, the 501st line raises lineCount to 501 and triggers rotation.
        if (force || time - fileModifyTime > 60 * 60 * 1000 || time - lastRotateTime > 30 * 60 * 1000 || lineCount > 500 || latestFile.length() >= maxFileSize) {
            lineCount = 0;
            lastRotateTime = System.currentTimeMillis();
            try {
                latestFile.renameTo(new File(latestFile.getParentFile(), latestFile.getName().substring(0,
                        latestFile.getName().length() - 1)));
            } catch (Exception e) {
                e.printStackTrace();
                //delete if it fails to rename.
                latestFile.delete();
            }
            // The file is created first, so the .olt listing in openLatestFile finds it;
            // openLatestFile also closes the old writer.
            createLogFile();
            openLatestFile();
        }
    }

    private void write(LogEntry entry) {
        if (fileWriter != null) {
            try {
                fileWriter.append(entry.toString());
                // Flushing after every entry puts each line on disk before the next take.
                fileWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
                openLatestFile();
            } finally {
                // In finally, the line is counted and rotation is checked even when the append
                // failed.
                lineCount++;

                rotateIfNeeded();
            }
        } else {
            // Without a writer this entry is not written; only later entries can use the reopened
            // file.
            openLatestFile();
        }
    }

    protected void enqueue(LogEntry entry) {
        try {
            // PriorityBlockingQueue is unbounded, so put does not block the logging caller.
            queue.put(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static String getLogDir() {
        try {
            // A null result here makes ensureLogDir fail later, and no file is opened.
            File dir = FileUtil.getDirectory(AppStore.application, "Logs" + File.separator + "click");
            if (dir != null)
                return dir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // take blocks until an entry arrives; because every exception is caught, the loop
                // and the daemon thread keep running.
                LogEntry entry = queue.take();
                if (entry != null) {
                    write(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
