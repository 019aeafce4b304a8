/*
 * Video view driven by the MediaPlayer lifecycle. A player is built only once both a url and a
 * live surface exist, so setVideoSource and surfaceCreated both call prepare, and whichever comes
 * second actually creates it. The prepared and startWhenReady flags decide whether a play request
 * runs now or waits for onPrepared. Battery and network receivers are registered on attach,
 * according to flags set beforehand, and unregistered on detach or by destroyVideo. Full screen
 * forces landscape and hides the system bars, saving the view's height so it can be restored on
 * exit.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Video player view: the picture with its title and the battery level on top, a play/pause
 * button in the middle and a full-screen switch in the corner. It can report network changes
 * while it plays.
 */
public class MNViderPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final TextView titleText;
    private final TextView batteryText;
    private final TextView playButton;
    /**
     * Null until both a url and a surface exist. Each prepare releases it and builds a new one.
     */
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String url;
    /**
     * Records a pending play request, so a tap or playVideo made before the player is ready still
     * starts playback in onPrepared.
     */
    private boolean startWhenReady;
    private boolean prepared;
    private boolean fullScreen;
    /**
     * Height saved on entering full screen, which may be a layout constant such as WRAP_CONTENT,
     * and restored on exit.
     */
    private int normalHeight;
    private boolean batteryListen;
    private boolean netListen;
    /**
     * Set only when at least one receiver was registered, so stopReceivers unregisters nothing
     * twice, even when called by both destroyVideo and detach.
     */
    private boolean receiversOn;
    private CompletionListener completionListener;
    private NetChangeListener netChangeListener;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Converts the level to a percentage: a level of 45 with a scale of 50 shows "90%". A
            // scale of 0 or less shows the raw level instead.
            batteryText.setText((scale > 0 ? level * 100 / scale : level) + "%");
        }
    };

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (netChangeListener == null) {
                return;
            }
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // Passes the current player, which may be null when no video is loaded.
                netChangeListener.onNetworkUnavailable(player);
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netChangeListener.onWifiConnected(player);
            } else {
                netChangeListener.onMobileConnected(player);
            }
        }
    };

    public MNViderPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // Added first, so each overlay added after it is drawn above the picture.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleText = overlayText(Gravity.TOP | Gravity.LEFT);
        batteryText = overlayText(Gravity.TOP | Gravity.RIGHT);
        batteryText.setVisibility(GONE);
        playButton = overlayText(Gravity.CENTER);
        playButton.setText("播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles between pausing a playing video and starting or queueing
                // playback.
                if (player != null && player.isPlaying()) {
                    pauseVideo();
                } else {
                    start();
                }
            }
        });
        TextView fullButton = overlayText(Gravity.BOTTOM | Gravity.RIGHT);
        fullButton.setText("全屏");
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });
    }

    private TextView overlayText(int gravity) {
        TextView text = new TextView(getContext());
        text.setTextColor(0xFFFFFFFF);
        // Converts 8 dp to pixels: at a density of 2.0 this gives 16 px of padding on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return text;
    }

    /**
     * Takes effect on the next attach, since receivers are registered only in onAttachedToWindow.
     */
    public void setIsNeedBatteryListen(boolean listen) {
        batteryListen = listen;
        batteryText.setVisibility(listen ? VISIBLE : GONE);
    }

    public void setIsNeedNetChangeListen(boolean listen) {
        netListen = listen;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnNetChangeListener(NetChangeListener listener) {
        netChangeListener = listener;
    }

    /** Sets the video; it starts on a tap of the play button. */
    public void setVideoSource(String url, String title) {
        this.url = url;
        titleText.setText(title);
        // If the surface does not exist yet, prepare returns early, and surfaceCreated builds the
        // player later using the stored url.
        prepare();
    }

    /** Sets the video and starts it as soon as it is ready. */
    public void playVideo(String url, String title) {
        // The flag must be set before preparing, so that onPrepared sees it and starts playback.
        startWhenReady = true;
        setVideoSource(url, title);
    }

    public void pauseVideo() {
        // Clearing the request stops a prepare still in progress from starting the video on its
        // own.
        startWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        playButton.setText("播放");
    }

    private void start() {
        // The request is recorded even when the player is not ready, so onPrepared calls start
        // again and playback begins.
        startWhenReady = true;
        if (player != null && prepared) {
            player.start();
            playButton.setText("暂停");
        }
    }

    private void prepare() {
        // Any earlier player is released first, so a new source never leaves two players tied to
        // one surface.
        releasePlayer();
        if (url == null || surfaceHolder == null) {
            return;
        }
        player = new MediaPlayer();
        player.setDisplay(surfaceHolder);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startWhenReady) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("播放");
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // If setting the source or starting the async prepare fails, the player is left null.
            // The play button then does nothing until a new source is set.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        // The flag is cleared before release, so start and pause stop touching the player as soon
        // as it is released.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    private void enterFullScreen() {
        // Orientation can only be requested from an Activity. With any other context, nothing
        // changes and fullScreen stays false.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        fullScreen = true;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The current height is saved before it is replaced with MATCH_PARENT, so exitFullScreen
        // can put it back.
        normalHeight = lp.height;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        // fullScreen becomes true only when the context is an Activity, so this cast matches that
        // case.
        fullScreen = false;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = normalHeight;
        setLayoutParams(lp);
    }

    /** Stops the video and lets go of the player and the listeners. */
    public void destroyVideo() {
        // Clearing the url stops a later surfaceCreated from building the player again.
        url = null;
        releasePlayer();
        stopReceivers();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (batteryListen) {
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        if (netListen) {
            getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Records whether anything was registered, for stopReceivers to check.
        receiversOn = batteryListen || netListen;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters while the context is still held, so receivers do not outlive the view.
        stopReceivers();
        super.onDetachedFromWindow();
    }

    private void stopReceivers() {
        if (receiversOn) {
            receiversOn = false;
            if (batteryListen) {
                getContext().unregisterReceiver(batteryReceiver);
            }
            if (netListen) {
                getContext().unregisterReceiver(netReceiver);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Runs again whenever the surface is recreated, which rebuilds the player from the start
        // of the stored url.
        prepare();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // A player cannot draw to a destroyed surface, so it is released, and prepared is cleared
        // along with it.
        releasePlayer();
    }

    public interface CompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface NetChangeListener {
        void onWifiConnected(MediaPlayer mp);

        void onMobileConnected(MediaPlayer mp);

        void onNetworkUnavailable(MediaPlayer mp);
    }
}
