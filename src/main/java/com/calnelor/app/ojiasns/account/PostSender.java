/*
 * Static helpers that send user actions to the server: posts, comments and replies, post support,
 * joining or leaving a bar, bar sign-in, and book lists. A post takes one of two routes. If the
 * media Bundle has audio or image entries, PostUploadTask first uploads the files through
 * MediaUploader, swaps the Bundle's contents for the returned URLs, and then calls submitPost.
 * Otherwise submitPost sends the text and any Bundle entries directly. submitPost attaches File
 * values as files and String values as parameters, so it serves both routes.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.request.RequestLifecycleListener;
import com.calnelor.app.ojiasns.common.request.ShowHideListener;
import com.calnelor.app.ojiasns.common.request.UploadRequest;
import com.calnelor.app.ojiasns.common.util.ImageSizeHelper;
import com.calnelor.app.ojiasns.common.widget.LoadingDialog;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.brilavia.android.base.ApiHost;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;

/**
 * 发帖，回帖，加入书吧等用户动作请求
 */
public class PostSender {

    public static void sendPost(Activity activity, long barId, long mainPostId, String postTitle,
                                String postContent, Bundle media, BaseJsonListener<?> callback) {
        // New posts go to /post/addV2 with replyId 0.
        sendPostWithMedia(activity, "/post/addV2", barId, mainPostId, 0, postTitle, postContent, media, callback);
    }

    public static void sendPostWithMedia(Activity activity, String url, long barId, long mainPostId, long replyId,
                                         String postTitle, String postContent, Bundle media, BaseJsonListener<?> callback) {
        // The upload route is taken when the Bundle has an "audio" value or any key starting with
        // "img". For example, {"img0": File} goes through the task, while {"audioTime": "12"}
        // alone is sent directly.
        if (media != null && (media.get("audio") != null || hasImages(media))) {
            PostUploadTask taskUpload = new PostUploadTask(activity, url, barId, mainPostId, replyId, postTitle, postContent, media, callback);
            taskUpload.execute();
        } else {
            submitPost(activity, url, barId, mainPostId, replyId, postTitle, postContent, media, null, callback);
        }
    }

    /**
     * This is only a prefix match on keys: "img", "img0" and "imgX" all count, whatever their
     * values are.
     */
    private static boolean hasImages(Bundle bundle) {
        boolean has = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith("img")) {
                has = true;
                break;
            }
        }
        return has;
    }

    private static void submitPost(Activity activity, String url, long barId, long mainPostId, long replyId, String title,
                                   String content, Bundle bundle, JSONArray imageSizes, BaseJsonListener<?> callback) {
        // url is a path appended to the base URL, such as "/post/addV2".
        UploadRequest request = new UploadRequest(ApiHost.getBaseUrl() + url);
        request.addParam("barId", barId);
        request.addParam("mainPostId", mainPostId);
        request.addParam("title", title);
        request.addParam("content", content);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj != null) {
                    if (obj instanceof File) {
                        // After a successful upload, the Bundle holds only strings (audioUrl,
                        // audioTime, imgUrlArray), so in that case nothing is attached as a file
                        // here.
                        request.addFile(key, (File) bundle.get(key));
                    } else if (obj instanceof String) {
                        String value = bundle.getString(key);
                        request.addParam(key, value);
                    }
                }
            }
            // imgSizeArray is sent only when a Bundle is present.
            if (imageSizes != null) {
                request.addParam("imgSizeArray", imageSizes.toString());
            }
        }
        request.enableDialogWithTheme(activity, R.string.bar_post_wait);
        request.execute(callback);
    }

    /**
     * 跟帖
     */
    public static void addComment(Activity activity, long postId, String content, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/post/addComment");
        request.enableDialogWithTheme(activity, R.string.bar_post_comment_wait);
        // Top-level comments send an empty barId; addReplyComment sends the real one.
        request.addParam("barId", "");
        request.addParam("postId", postId);     // 爬楼Id
        request.addParam("content", content);   // 评论内容
        request.execute(callback);
    }

    public static void addReplyComment(Activity activity, long barId, long postId, String content, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/post/addComment");
        request.enableDialogWithTheme(activity, R.string.bar_post_comment_wait);
        request.addParam("barId", barId);
        request.addParam("postId", postId);
        request.addParam("content", content);
        request.execute(callback);
    }

    /**
     * 回复用户
     * @param barId 书吧ID
     * @param postId 爬楼ID
     * @param content 内容
     * @param uids    回复用户ID
     * @param replyId    回复的评论ID
     */
    public static void addReplyToUsers(Activity activity, long barId, long postId, String content, String uids, long replyId, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/post/addComment");
        request.enableDialogWithTheme(activity, R.string.bar_post_comment_wait);
        request.addParam("barId", barId);
        request.addParam("postId", postId);
        request.addParam("content", content);
        request.addParam("uids", uids);
        // The id of the replied comment goes out as "reCommentId", and uids is passed through
        // exactly as given.
        request.addParam("reCommentId", replyId);
        request.execute(callback);
    }


    public static void supportPost(long postId, BaseJsonListener<Serializable> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/post/postSupport");
        // postId is sent as a String here, unlike the long parameters elsewhere.
        request.addParam("postId", String.valueOf(postId));
        request.execute(callback);
    }

    /**
     * 加入书吧
     */
    public static void addBarFans(Activity activity, long barId, int uid, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/bar/addBarFans");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("barId", barId);
        request.execute(callback);
    }

    public static void cancelAttention(Activity activity, long barId, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/bar/cancelAttention");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("barId", barId);
        request.execute(callback);
    }

    /**
     * 书吧签到
     */
    public static void signInBar(Activity activity, long barId, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/bar/barsign");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("barId", barId);
        request.execute(callback);
    }

    public static void getBookList(Activity activity, long authorId, long bookCategoryId, String offset, BaseJsonListener<BarBookV3> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/book/booklist");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        // The request is marked cacheable, and the offset goes out as the page parameter "p".
        request.setShouldCache(true);
        request.addParam("authorId", authorId);
        request.addParam("bookCategoryId", bookCategoryId);
        request.addParam("p", offset);
        request.execute(callback);
    }

    public static void getBookListVia(RequestLifecycleListener requestLifecycleListener, ShowHideListener showHideListener, Activity activity, long authorId, long bookCategoryId, String offset, BaseJsonListener<BarBookV3> callback) {
        // Sends the same parameters as getBookList, but builds a CallbackRequest that is given the
        // lifecycle and show/hide listeners.
        ApiRequest request = new CallbackRequest(requestLifecycleListener, showHideListener, ApiHost.getBaseUrl() + "/book/booklist");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.setShouldCache(true);
        request.addParam("authorId", authorId);
        request.addParam("bookCategoryId", bookCategoryId);
        request.addParam("p", offset);
        request.execute(callback);
    }

    /**
     * Runs the upload step of posting. In the background it measures image sizes and uploads the
     * media; back on the UI thread it submits the post with the URLs or shows a failure notice.
     * The Bundle passed in is changed in place.
     */
    public static class PostUploadTask extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private String url;
        private long barId;
        private long mainPostId;
        private long replyId;
        private String title;
        private String content;
        private Bundle bundle;
        private BaseJsonListener<?> callback;
        /**
         * Filled in doInBackground and read in onPostExecute.
         */
        private JSONArray imageSizes;

        // 显示上传进度框
        private LoadingDialog progressDialog;

        public PostUploadTask(Activity activity, String url, long barId, long mainPostId, long replyId,
                              String title, String content, Bundle bundle, BaseJsonListener<?> callback) {
            this.activity = activity;
            this.url = url;
            this.barId = barId;
            this.mainPostId = mainPostId;
            this.replyId = replyId;
            this.title = title;
            this.content = content;
            this.callback = callback;
            this.bundle = bundle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 显示上传进度框
            if (activity != null && !activity.isFinishing()) {
                if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                    progressDialog = new LoadingDialog(activity, R.string.dialog_upload);
                    // The dialog cannot be dismissed by back press while files upload.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If measuring fails, bundle is set to null, and onPostExecute treats that as an
                // upload failure.
                imageSizes = ImageSizeHelper.getImageSizes(activity, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
                bundle = null;
                return null;
            }

            MediaUploader mediaUploader = new MediaUploader();
            Bundle uploaded = mediaUploader.uploadAllMedia(bundle);
            // 将原来本地Bundle中的value，换成后台返回的url
            if (uploaded != null) {
                // On success, the caller's Bundle is emptied and refilled with audioUrl, audioTime
                // and imgUrlArray. If uploaded is null, the Bundle keeps its original entries and
                // is still submitted.
                if (bundle != null) {
                    bundle.clear();
                    bundle.putAll(uploaded);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 关闭进度条
            if (progressDialog != null && progressDialog.isShowing()) {
                if (activity != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
            // bundle is null only when measuring image sizes threw an error.
            if (bundle != null) {
                PostSender.submitPost(activity, url, barId, mainPostId, replyId, title, content, bundle, imageSizes, callback);
            } else {
                Toast.makeText(activity, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    // On failure, the callback gets onFinish with no result.
                    callback.onFinish();
                }
            }
            // Drops the activity reference once the task is done.
            activity = null;
        }
    }
}
