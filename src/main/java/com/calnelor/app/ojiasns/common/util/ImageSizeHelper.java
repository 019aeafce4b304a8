package com.calnelor.app.ojiasns.common.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sizes of the images attached to a post, sent beside them so the post can be laid out before
 * its pictures load.
 */
public class ImageSizeHelper {

    /**
     * One {"w", "h"} entry per image File under an "img" key, in the sorted key order that
     * MediaUploader uploads them in.
     */
    public static JSONArray getImageSizes(Context context, Bundle bundle) throws JSONException {
        JSONArray sizes = new JSONArray();
        ArrayList<String> keys = new ArrayList<String>(bundle.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            Object value = bundle.get(key);
            if (key.startsWith("img") && value instanceof File) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(((File) value).getAbsolutePath(), options);
                JSONObject size = new JSONObject();
                size.put("w", options.outWidth);
                size.put("h", options.outHeight);
                sizes.put(size);
            }
        }
        return sizes;
    }
}
