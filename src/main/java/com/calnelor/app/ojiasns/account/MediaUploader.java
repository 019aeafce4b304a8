/*
 * Uploads each File in a Bundle to the server, one at a time, and builds a new Bundle from the
 * returned URLs. Keys are handled in sorted order. The "audio" key goes to the audio endpoint, and
 * every other File goes to the image endpoint, with its URL added to a newline-joined list. If any
 * upload fails, the whole batch returns null. Of the non-File values, only audioTime is copied
 * into the result.
 */
package com.calnelor.app.ojiasns.account;

import android.os.Bundle;

import com.calnelor.app.ojiasns.common.request.UploadRequest;
import com.brilavia.android.base.ApiHost;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploader {

    /**
     * Kept on the instance, so image URLs from repeated calls on the same uploader accumulate.
     */
    private String imageUrls;

    public Bundle uploadAllMedia(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        if (bundle == null || bundle.keySet().isEmpty()) {
            return resultBundle;
        }
        LinkedList<String> keyList = new LinkedList<String>(bundle.keySet());
        // Sorting fixes the upload order. For example, keys img0, img1, img2 produce their URLs in
        // that order.
        Collections.sort(keyList);
        for(String key : keyList) {
            Object obj = bundle.get(key);
            if (obj != null && obj instanceof File) {
                if (key.equals("audio")) {
                    String audioUrl = uploadFile(ApiHost.getBaseUrl() + "/post/uploadAudio", "audio", (File)obj);
                    if (audioUrl != null && !audioUrl.isEmpty()) {
                        resultBundle.putString("audioUrl", audioUrl);
                    } else {
                        // A failed upload discards everything uploaded so far and returns null.
                        return null;
                    }
                } else {
                    String imgUrl = uploadFile(ApiHost.getBaseUrl() + "/post/uploadImg", "img", (File)obj);
                    if (imgUrl != null && !imgUrl.isEmpty()) {
                        if (imageUrls != null) {
                            // Two images produce "u1\nu2".
                            imageUrls += "\n" + imgUrl;
                        } else {
                            imageUrls = imgUrl;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        resultBundle.putString("audioTime", bundle.getString("audioTime"));
        resultBundle.putString("imgUrlArray", imageUrls);
        return resultBundle;
    }

    /**
     * 上传文件
     * @param url 上传接口地址
     * @param field 上传文件字段名
     * @param file 文件引用
     * @return 上传后文件的地址
     */
    public String uploadFile(String url, String field, File file) {
        UploadRequest request = new UploadRequest(url);
        request.addFile(field, file);
        // A synchronous call. The response must have the shape {"data":{"url":...}}; any JSON that
        // does not match yields null.
        String jsonStr = request.executeSync();
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStr);
            String fileUrl = object.getJSONObject("data").getString("url");
            return fileUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
