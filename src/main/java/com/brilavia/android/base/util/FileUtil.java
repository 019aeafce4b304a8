package com.brilavia.android.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders under the app's cache (internal, or external when asked and present) and plain file
 * work.
 */
public class FileUtil {

    public static File getDirectory(Context context, String name) {
        return getDirectory(context, name, false);
    }

    /**
     * The folder name under the external cache when external is true and there is one, else under
     * the internal cache; made when missing.
     */
    public static File getDirectory(Context context, String name, boolean external) {
        File dir = getFile(context, name, external);
        dir.mkdirs();
        return dir;
    }

    public static File getDir(Context context, String name, boolean external) {
        return getDirectory(context, name, external);
    }

    public static File getDiskDir(Context context, String name) {
        return getDirectory(context, name, true);
    }

    public static File getCacheDir(Context context, String name) {
        return getDirectory(context, name, true);
    }

    public static File getDiskCacheDir(Context context, String name) {
        return getDirectory(context, name, true);
    }

    /**
     * The path under the same root as getDiskDir, not made.
     */
    public static File getFile(Context context, String path) {
        return getFile(context, path, true);
    }

    private static File getFile(Context context, String path, boolean external) {
        File root = external ? context.getExternalCacheDir() : null;
        return new File(root != null ? root : context.getCacheDir(), path);
    }

    public static void deleteDirectory(String path) {
        deleteFile(path, true);
    }

    /**
     * Deletes everything under path, and path itself when deleteSelf is true.
     */
    public static void deleteFile(String path, boolean deleteSelf) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    public static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format("%.1fK", size / 1024f);
        }
        return String.format("%.1fM", size / 1024f / 1024f);
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] data = new byte[(int) new File(path).length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(data, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in to the file at path and closes in.
     */
    public static void writeFile(String path, InputStream in) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
