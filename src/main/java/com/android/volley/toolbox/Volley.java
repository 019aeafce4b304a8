/*
 * Builds and starts a RequestQueue backed by a disk cache in the app's cache directory. The caller
 * may supply the HTTP stack; if it passes null, one is chosen from the device's SDK level. A cache
 * size of -1 or less selects DiskBasedCache's default size. The queue is started before it is
 * returned, so callers can add requests at once.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        // The user agent stays empty if the package lookup fails. It is only used by the older
        // HttpClientStack branch.
        String userAgent = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (stack == null) {
            // SDK level 9 and above uses HurlStack. Older devices fall back to an
            // AndroidHttpClient wrapped in HttpClientStack.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue;
        // Any value of -1 or less, including the -1 passed by the two-argument overload, means no
        // explicit cache limit is given.
        if (maxDiskCacheBytes <= -1) {
            queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        } else {
            queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network);
        }
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return newRequestQueue(context, stack, -1);
    }
}
