/*
 * Plays one video, from the url and title fields, in an MNViderPlayer and links the player to the
 * activity lifecycle. LandscapeActivity_ fills url and title from intent extras and finds the
 * player view, then calls initPlayer. The pause, Back and destroy callbacks pass on to the player,
 * and any Marker event closes the screen.
 */
package com.calnelor.app.ojiasns.activity;

import android.media.MediaPlayer;

import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.widget.MNViderPlayer;
import com.calnelor.app.ojiasns.model.Marker;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class LandscapeActivity extends BaseActivity{
    MNViderPlayer player;
    String url;
    String title;

    /**
     * Needs player, url and title set beforehand. LandscapeActivity_ calls it from onViewChanged
     * once the layout exists. Battery and network listening are switched on before playVideo
     * starts.
     */
    void initPlayer(){
        player.setIsNeedBatteryListen(true);
        player.setIsNeedNetChangeListen(true);
        player.playVideo(url,title);
        // The completion callback is empty, so the end of playback does not close the screen.
        player.setOnCompletionListener(new MNViderPlayer.CompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        // A Wi-Fi connection does nothing. Moving to mobile data or losing the network only shows
        // a toast, and playback is not stopped here.
        player.setOnNetChangeListener(new MNViderPlayer.NetChangeListener() {
            @Override
            public void onWifiConnected(MediaPlayer mp) {
            }

            @Override
            public void onMobileConnected(MediaPlayer mp) {
                DialogHelper.showToast("\u8bf7\u6ce8\u610f,\u5f53\u524d\u7f51\u7edc\u72b6\u6001\u5207\u6362\u4e3a3G/4G\u7f51\u7edc");
            }

            @Override
            public void onNetworkUnavailable(MediaPlayer mp) {
                DialogHelper.showToast("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528,\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
            }
        });
    }

    /**
     * Any posted Marker closes this screen, and its contents are not read.
     */
    public void onEventMainThread(Marker m){
        finish();
    }

    @Override
    public void onBackPressed() {
        // A Back press while in full screen only leaves full screen. The next press goes to the
        // superclass.
        if(player!=null && player.isFullScreen()){
            player.exitFullScreen();
            return ;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player stays null if the layout has no mn_videoplayer view, hence the guard.
        if(player!=null)
            player.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the superclass teardown. Clearing the field makes the
        // null-guarded callbacks skip it afterwards.
        if(player!=null) {
            player.destroyVideo();
            player = null;
        }
        super.onDestroy();
    }
}
