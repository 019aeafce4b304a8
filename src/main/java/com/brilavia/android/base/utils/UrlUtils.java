package com.brilavia.android.base.utils;

import com.brilavia.android.base.util.Md5Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File names taken from URLs, and file digests.
 */
public class UrlUtils {

    /**
     * The last path segment of the url, without its query: "http://h/a/x_1.txt?v=2" gives "x_1.txt".
     */
    public static String getFileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * MD5 of the file's bytes as lower-case hex, or null when it cannot be read.
     */
    public static String getFileHash(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return Md5Util.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
