/*
 * Runs a share dialog that either shows a row of platform buttons or, when the jump extra is
 * present, goes straight to one platform without showing the panel. Every share input (title,
 * content, URL, image path, fallback image) comes from intent extras. A tap or the jump path
 * builds a ShareBase subclass into shareTarget, and startShare(ShareBase, boolean) checks it,
 * attaches a callback that finishes the activity, and hands off the share, downloading a remote
 * image first. Platform replies arrive through onActivityResult, onNewIntent, EventBus events and
 * the Weibo onResponse callback, and all of them are forwarded to shareTarget. Two static flags on
 * ShareBase are shared with other code: isSharing gates every toast, and shareCount holds the id
 * of the chosen target.
 */
package com.duowan.social;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.social.weibo.WeiboShare;
import com.duowan.social.sms.MoreShare;
import com.duowan.social.sms.SmsShare;
import com.duowan.social.qq.share.QQShare;
import com.duowan.social.qq.share.QZoneShare;
import com.duowan.social.wechat.WeChatShare;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;

public class SocialActivity extends Activity
        implements android.view.View.OnClickListener, IWeiboHandler.Response
{
    /**
     * Called from ImageDownloadTask.onPostExecute, so on the main thread. The argument is the
     * cached local path, or the fallback path if caching produced nothing.
     */
    public static interface ImageDownloadListener
    {

        public abstract void onImageDownloaded(String s);
    }

    /**
     * Handed to WeiboShare. This class answers it by rerunning startShare one second later.
     */
    public static interface RetryListener
    {

        public abstract void onRetry();
    }


    /**
     * Toasts appear only while ShareBase.isSharing is true. onCreate sets that flag from the
     * social_toast extra, which defaults to true. The application context is used so the toast can
     * outlive this activity.
     */
    private void showToast(String message)
    {
        if (this != null && ShareBase.isSharing)
        {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets shareStatus and authRetries on every call. Afterwards shareStatus is 0 if the share
     * was handed off, -1 if the platform is unavailable and -2 if there was nothing to share;
     * startShare(int, int) reads it right after this returns.
     */
    private void startShare(final ShareBase share, boolean showHint)
    {
        shareStatus = 0;
        authRetries = 0;
        // A null share leaves shareStatus at 0 and the activity open. This happens when onClick
        // receives an id it does not map.
        if (share == null)
        {
            return;
        }
        Log.d("Social", (new StringBuilder()).append("start social: ").append(share.getPlatformName(this)).toString());
        if (!share.isAvailable(this))
        {
            ShareUtils.showInstallToast(this, share.getPlatformName(this));
            shareStatus = -1;
            return;
        }
        String title;
        if (this.title == null)
        {
            title = "";
        }
        else
        {
            title = this.title;
        }
        Intent intent = getIntent();
        final String shareTitle = intent.getStringExtra("com.duowan.social.args.share_tile");
        final String content = intent.getStringExtra("com.duowan.social.args.share_content");
        final String url = intent.getStringExtra("com.duowan.social.args.share_url");
        String imagePath = intent.getStringExtra("com.duowan.social.args.image_url");
        String imageFail = intent.getStringExtra("com.duowan.social.args.image_fail_url");
        // At least one of title or content must be non-null. The share URL and image may both be
        // missing.
        if (shareTitle == null && content == null)
        {
            showToast(String.format("%s\u8fd8\u6ca1\u6709\u51c6\u5907\u597d...", new Object[] {
                        title
                    }));
            shareStatus = -2;
            return;
        }
        final String displayTitle = title;
        // The name shown by the platform comes from the name extra, not from share_tile.
        share.setTitle(intent.getStringExtra("com.duowan.social.args.name"));
        // Each of the three outcomes ends by finishing the activity, so the dialog stays open only
        // until the platform reports back.
        share.setListener(new ShareBase.ShareCallback()
        {

            @Override
            public void onSuccess()
            {
                int shareType = -1;
                if (share != null)
                {
                    // The analytics event is sent only when the share supplies a non-empty app id.
                    String appid = share.getShareAppId();
                    if (!TextUtils.isEmpty(appid))
                    {
                        showToast(String.format("", new Object[] { displayTitle }));
                        com.umeng.analytics.MobclickAgent.onEvent(SocialActivity.this, appid);
                    }
                    // shareCount holds the view id of the chosen target, for example
                    // R.id.socialize_qq. The result event therefore carries that id, plus the
                    // share_type extra or -1 if there is no intent.
                    if (ShareBase.shareCount != 0)
                    {
                        ShareResultEvent event = new ShareResultEvent();
                        event.targetId = ShareBase.shareCount;
                        event.shareType = getIntent() != null ? getIntent().getIntExtra("com.duowan.social.args.share_type", -1) : shareType;
                        EventBus.getDefault().post(event);
                    }
                }
                finish();
            }

            @Override
            public void onError(String errMsg)
            {
                showToast(String.format("", new Object[] { errMsg }));
                finish();
            }


            @Override
            public void onCancel()
            {
                showToast(String.format("", new Object[] { displayTitle }));
                finish();
            }

        });
        Log.d("Social", (new StringBuilder()).append("start social title: ").append(shareTitle).toString());
        Log.d("Social", (new StringBuilder()).append("start social content: ").append(content).toString());
        Log.d("Social", (new StringBuilder()).append("start social url: ").append(url).toString());
        Log.d("Social", (new StringBuilder()).append("start social image: ").append(imagePath).toString());
        if (showHint)
        {
            showToast("");
        }
        if (TextUtils.isEmpty(imagePath) || !(imagePath.startsWith("http://") || imagePath.startsWith("https://")))
        {
            try
            {
                // On success the activity stays open and waits for the callback to finish it.
                share.share(this, shareTitle, content, url, imagePath);
                return;
            }
            catch (Exception e)
            {
                showToast(String.format("", new Object[] {
                            e.getMessage()
                        }));
            }
            finish();
            return;
        }
        else
        {
            // The share call is made in onImageDownloaded, after the background caching step, on
            // the main thread. A failed download falls back to the image_fail_url extra.
            ImageDownloadTask task = new ImageDownloadTask(this, new ImageDownloadListener()
            {

                @Override
                public void onImageDownloaded(String imagePath)
                {
                    try
                    {
                        Log.d("Social", (new StringBuilder()).append("start social ImageDownload image: ").append(imagePath).toString());
                        share.share(SocialActivity.this, shareTitle, content, url, imagePath);
                    }
                    catch (Exception e)
                    {
                        showToast(String.format("", new Object[] {
                                    e.getMessage()
                                }));
                        // Only a thrown exception finishes here. A normal hand-off relies on the
                        // share callback.
                        finish();
                    }
                }

            });
            // Order matters: download treats params[0] as the address to cache and params[1] as
            // the fallback.
            task.execute(new String[] {
                imagePath, imageFail
            });
            return;
        }
    }

    /**
     * Lets the current share target process results from any activity it started. This does
     * nothing when no share is active.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Social", (new StringBuilder()).append("SocialActivity onActivityResult: ").append(requestCode).append(", ").append(resultCode).append(", ").append(data).toString());
        if (shareTarget != null)
        {
            shareTarget.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        // Registration lets the onEventMainThread handlers receive share events. onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        rootLayout = (RelativeLayout)findViewById(R.id.social_root);
        containerLayout = (LinearLayout)findViewById(R.id.social_contrainer);
        addViewLayout = (LinearLayout)findViewById(R.id.social_add_view);
        titleView = (TextView)findViewById(R.id.social_title);
        wechatButton = (TextView)findViewById(R.id.socialize_wechat);
        wxCircleButton = (TextView)findViewById(R.id.socialize_wxcircle);
        qqButton = (TextView)findViewById(R.id.socialize_qq);
        qzoneButton = (TextView)findViewById(R.id.socialize_qzone);
        sinaButton = (TextView)findViewById(R.id.socialize_sina);
        moreButton = (TextView)findViewById(R.id.socialize_more);

        wechatButton.setOnClickListener(this);
        wxCircleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Tapping the dimmed backdrop dismisses the dialog. The container's empty listener makes
        // the panel clickable, so taps inside it are consumed instead of reaching the root and
        // closing the dialog.
        rootLayout.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }

        });
        containerLayout.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }

        });
        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }
        // Only the presence of the share_content key is checked here. A null value still passes,
        // and startShare rejects it later only if the title is also null.
        if (!intent.hasExtra("com.duowan.social.args.share_content"))
        {
            finish();
            return;
        }
        // isSharing is static, so this setting also affects toasts from any later activity
        // instance.
        ShareBase.isSharing = intent.getBooleanExtra("com.duowan.social.args.social_toast", true);
        Log.d("Social", intent.toUri(0));
        // In jump mode the panel is hidden (8 is View.GONE) and the jump extra's value is used as
        // the target view id. Title, background and more-button settings are skipped.
        if (intent.hasExtra("com.duowan.social.args.jump"))
        {
            rootLayout.setVisibility(8);
            startShare(intent.getIntExtra("com.duowan.social.args.jump", 0), intent.getIntExtra("com.duowan.social.args.social_more_type", 0));
            return;
        }
        if (intent.hasExtra("com.duowan.social.args.social_root_bg"))
        {
            // The semi-transparent default applies only if the extra exists but is not an int.
            int color = intent.getIntExtra("com.duowan.social.args.social_root_bg", 0x99000000);
            rootLayout.setBackgroundColor(color);
        }
        if (intent.hasExtra("com.duowan.social.args.social_title"))
        {
            title = intent.getStringExtra("com.duowan.social.args.social_title");
            titleView.setText(title);
        }
        // With no title, the title row is removed from the layout rather than shown empty.
        if (TextUtils.isEmpty(title))
        {
            titleView.setVisibility(8);
        }
        if (intent.hasExtra("com.duowan.social.args.social_more_type"))
        {
            int moreType = intent.getIntExtra("com.duowan.social.args.social_more_type", 0);
            if (moreType == 1)
            {
                moreButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_sms, 0, 0);
                moreButton.setText(R.string.socialize_sms);
            }
            moreButton.setTag(moreType);
        }
        // Mode 1 relabels the more button as SMS. Mode 2 takes the icon resource id and label from
        // the custom_img and custom_txt extras. The tag stores the mode so onClick can read it.
        if (intent.hasExtra("com.duowan.social.args.social_more_type"))
        {
            int moreType = intent.getIntExtra("com.duowan.social.args.social_more_type", 0);
            if (moreType == 1)
            {
                moreButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_sms, 0, 0);
                moreButton.setText(R.string.socialize_sms);
            }
            else if (moreType == 2)
            {
                // A drawable id of 0 leaves the button without a top icon.
                int drawableId = intent.getIntExtra("com.duowan.social.args.custom_img", 0);
                String text = intent.getStringExtra("com.duowan.social.args.custom_txt");
                if (TextUtils.isEmpty(text))
                {
                    text = "";
                }
                moreButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
                moreButton.setText(text);
            }
            moreButton.setTag(moreType);
        }
        // An extra layout resource id is inflated into the add-view strip and shown (0 is
        // View.VISIBLE). If an intent URI is also given, tapping the strip launches it and then
        // finishes, even when parsing fails.
        if (intent.hasExtra("com.duowan.social.args.social_add_view"))
        {
            View addView = getLayoutInflater().inflate(intent.getIntExtra("com.duowan.social.args.social_add_view", 0), null);
            addViewLayout.addView(addView);
            addViewLayout.setVisibility(0);
            final String addViewIntentUri = intent.getStringExtra("com.duowan.social.args.social_add_view_intent");
            if (!TextUtils.isEmpty(addViewIntentUri))
            {
                addViewLayout.setOnClickListener(new android.view.View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            Intent addViewIntent = Intent.parseUri(addViewIntentUri, 0);
                            startActivity(addViewIntent);
                        }
                        catch (URISyntaxException e)
                        {
                            showToast(e.toString());
                            e.printStackTrace();
                        }
                        finish();
                    }

                });
            }
        }
    }

    /**
     * A platform app can return here with its reply. That reply goes to the current share target,
     * and then the activity closes whether or not a target exists.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Logging is wrapped so that a failure from toUri cannot stop the forwarding below.
        try
        {
            Log.e("Social", (new StringBuilder()).append("SocialActivity onNewIntent: ").append(intent).append(", ").append(intent.toUri(0)).toString());
        }
        catch (Exception e)
        {
        }
        if (shareTarget != null)
        {
            shareTarget.handleResponse(this, intent);
        }
        finish();
    }

    /**
     * The three event handlers run on the main thread and pass cancel, completion or error to the
     * active target. They do nothing when no share is active.
     */
    public void onEventMainThread(ShareCancelEvent event)
    {
        if (shareTarget != null)
        {
            shareTarget.notifyCancel();
        }
    }

    public void onEventMainThread(ShareCompleteEvent event)
    {
        if (shareTarget != null)
        {
            shareTarget.notifySuccess();
        }
    }

    public void onEventMainThread(ShareErrorEvent event)
    {
        if (shareTarget != null)
        {
            shareTarget.notifyError(event.message);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing shareTarget makes any reply that arrives later a no-op.
        EventBus.getDefault().unregister(this);
        shareTarget = null;
    }

    // Opens the share target directly, without showing the chooser
    private void startShare(int targetId, int moreType)
    {
        shareTarget = null;
        // Recorded before the target is chosen so that the success callback can report this id in
        // ShareResultEvent.
        ShareBase.shareCount = targetId;
        if (targetId == R.id.socialize_wechat)
        {
            // The second argument is 0 for the wechat button and 1 for the wxcircle button.
            shareTarget = new WeChatShare(this, 0);
        } else
        if (targetId == R.id.socialize_wxcircle)
        {
            shareTarget = new WeChatShare(this, 1);
        } else
        if (targetId == R.id.socialize_qq)
        {
            shareTarget = new QQShare(this);
        } else
        if (targetId == R.id.socialize_qzone)
        {
            shareTarget = new QZoneShare(this);
        } else
        if (targetId == R.id.socialize_sina)
        {
            // The retry is posted through a Handler on the main thread and runs after 1000 ms. It
            // reads shareTarget at that moment, so a target replaced in the meantime is the one
            // retried.
            shareTarget = new WeiboShare(this, new RetryListener() {

                @Override
                public void onRetry()
                {
                    (new Handler()).postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            startShare(shareTarget, false);
                        }


                    }, 1000L);
                }
            });
        } else
        if (targetId == R.id.socialize_more)
        {
            if (moreType == 1)
            {
                shareTarget = new SmsShare(this);
            } else
            if (moreType == 2)
            {
                // Mode 2 only starts the activity named by custom_uri. With shareTarget left null,
                // the check below finishes this activity, and a bad URI only shows a toast first.
                String uri = getIntent().getStringExtra("com.duowan.social.args.custom_uri");
                try
                {
                    Intent intent = Intent.parseUri(uri, 0);
                    startActivity(intent);
                }
                catch (URISyntaxException e)
                {
                    showToast(e.toString());
                    e.printStackTrace();
                }
            } else
            {
                shareTarget = null;
            }
        } else
        {
            shareTarget = null;
        }
        if (shareTarget == null)
        {
            finish();
        } else
        {
            startShare(shareTarget, false);
            // A non-zero status means startShare stopped before any hand-off, so nothing will
            // finish the activity later and it must close here. The WeChat targets also close
            // right after hand-off, while the other targets keep the activity alive for their
            // replies.
            if (shareStatus != 0)
            {
                finish();
            } else
            if (targetId == R.id.socialize_wechat || targetId == R.id.socialize_wxcircle)
            {
                finish();
            }
        }
    }

    /**
     * Each tap replaces the previous target and records the tapped view id in shareCount. Like the
     * jump path, it then delegates to startShare, but it shows the hint toast.
     */
    @Override
    public void onClick(View v)
    {
        shareTarget = null;
        int id = v.getId();
        ShareBase.shareCount = id;
        if (id == R.id.socialize_wechat)
        {
            shareTarget = new WeChatShare(this, 0);
        } else
        if (id == R.id.socialize_wxcircle)
        {
            shareTarget = new WeChatShare(this, 1);
        } else
        if (id == R.id.socialize_qq)
        {
            shareTarget = new QQShare(this);
        } else
        if (id == R.id.socialize_qzone)
        {
            shareTarget = new QZoneShare(this);
        } else
        if (id == R.id.socialize_sina)
        {
            shareTarget = new WeiboShare(this, new RetryListener() {

                @Override
                public void onRetry()
                {
                    (new Handler()).postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            startShare(shareTarget, false);
                        }


                    }, 1000L);
                }
            });
        } else
        if (id == R.id.socialize_more)
        {
            Integer type = Integer.valueOf(0);
            // The tag exists only when onCreate saw the social_more_type extra. Without it the
            // type is 0, which falls through to MoreShare.
            if (v.getTag() != null)
            {
                type = (Integer)v.getTag();
            }
            if (type.intValue() == 1)
            {
                shareTarget = new SmsShare(this);
            } else
            {
                if (type.intValue() == 2)
                {
                    String uri = getIntent().getStringExtra("com.duowan.social.args.custom_uri");
                    try
                    {
                        Intent intent = Intent.parseUri(uri, 0);
                        startActivity(intent);
                    }
                    catch (URISyntaxException e)
                    {
                        showToast(e.toString());
                        e.printStackTrace();
                    }
                    // The custom intent is treated as the whole action, so the dialog closes
                    // without starting a share.
                    finish();
                    return;
                }
                shareTarget = new MoreShare(this);
            }
        } else
        {
            shareTarget = null;
        }
        startShare(shareTarget);
    }
    
    private void startShare(ShareBase share)
    {
        startShare(share, true);
    }

    /**
     * The Weibo SDK reports its result here. Error code 0 is forwarded as success, 1 as cancel and
     * 2 as an error. Any other code is ignored.
     */
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        Log.d("Social", (new StringBuilder()).append("WB onResponse: ").append(baseResp).toString());
        switch (baseResp.errCode)
        {
        
    	default:
    		break;
            case 2: 
            	// Only this exact authentication message triggers a retry, which calls startShare
            	// again without the hint toast. Every other code-2 message goes to notifyError.
            	if (baseResp.errMsg.equals("auth faild!!!!") && ++authRetries < 3)
                {
                    Log.d("Social", (new StringBuilder()).append("try share sina.").append(authRetries).toString());
                    startShare(shareTarget, false);
                } else
                if (shareTarget != null)
                {
                    shareTarget.notifyError(baseResp.errMsg);
                }
            	break;
    	
            case 1: 
                      if (shareTarget != null)
                      {
                	shareTarget.notifyCancel();
                      }
                      break;
                      
            case 0:
           
                      if (shareTarget != null)
                 {
                     shareTarget.notifySuccess();
                  }
                         	break;
        }

    }

    /**
     * Counts Weibo authentication retries. Each call to startShare(ShareBase, boolean) sets it
     * back to 0.
     */
    private int authRetries;
    private LinearLayout addViewLayout;
    private LinearLayout containerLayout;
    private RelativeLayout rootLayout;
    /**
     * Set by startShare(ShareBase, boolean): 0 means handed off, -1 means the platform is
     * unavailable, -2 means there was no title or content.
     */
    private int shareStatus;
    /**
     * The share in progress. It is replaced on each tap or jump, is the only receiver of forwarded
     * replies, and is cleared in onDestroy.
     */
    private ShareBase shareTarget;
    private TextView moreButton;
    private TextView qqButton;
    private TextView qzoneButton;
    private TextView sinaButton;
    /**
     * Comes from the social_title extra. It is shown in titleView and inserted into the toasts
     * that startShare shows, with an empty string used when it is null.
     */
    private String title;
    private TextView titleView;
    private TextView wechatButton;
    private TextView wxCircleButton;
    // ========= 使用 异步 下载网络图片 实现  ===========
    private class ImageDownloadTask extends AsyncTask<String, Void, String>
    {

        /**
         * Runs on a background thread, so the network and file work in ShareUtils.cacheImage stays
         * off the main thread.
         */
        @Override
        protected String doInBackground(String params[])
        {
            return download(params);
        }

        /**
         * Runs on the main thread, which is why the listener can call into the activity and share
         * SDKs directly.
         */
        @Override
        protected void onPostExecute(String result)
        {
            deliverResult(result);
        }

        /**
         * Cleared after delivery so the finished task no longer holds the activity.
         */
        private Activity activity;

        private ImageDownloadListener listener;

        public ImageDownloadTask(Activity activity, ImageDownloadListener listener)
        {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Returns the cached path if caching succeeded. Otherwise, with two parameters, it returns
         * the second one unchanged and without downloading it, so a failed https address yields
         * image_fail_url, which may itself be null.
         */
        protected String download(String... params)
        {
            String imagePath = params[0];
            imagePath = ShareUtils.cacheImage(activity, imagePath);
            if (TextUtils.isEmpty(imagePath) && params.length == 2)
            {
                imagePath = params[1];
            }
            return imagePath;
        }

        protected void deliverResult(String result)
        {
            if (listener != null)
            {
                listener.onImageDownloaded(result);
            }
            // The listener is kept, but the activity reference is released once the result has
            // been handed over.
            activity = null;
            
        }

    }

}
