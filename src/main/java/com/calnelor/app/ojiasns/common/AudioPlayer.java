/*
 * Plays one audio file at a time through one static MediaPlayer and a static current path, so this
 * state is shared by every caller. play() stops a running player, records the new path and
 * prepares it, and the prepared listener starts playback. release() runs on completion or on any
 * setup failure. A TextValue carrying the path being ended is posted on the default EventBus when
 * play interrupts a running player and when release ends a loaded path. The animation helpers
 * drive the AnimationDrawable used as a TextView's left compound drawable.
 */
package com.calnelor.app.ojiasns.common;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model.TextValue;

public class AudioPlayer {

    /**
     * Created lazily and set back to null by release(), so every use re-checks it.
     */
    private static MediaPlayer player;

    /**
     * Non-empty while a path is loaded; release() clears it, which makes repeated release calls do
     * nothing.
     */
    private static String currentPath;

    public static boolean isPlaying() {
        return !TextUtils.isEmpty(currentPath) && player !=null && player.isPlaying();
    }

    /**
     * Compares only the loaded path and ignores the player state, so it is already true before
     * playback actually starts.
     */
    public static boolean isPlayingPath(String path) {
        return !TextUtils.isEmpty(currentPath) && currentPath.equals(path);
    }

    public static void startAnimation(TextView v) {
        if (v != null) {
            Drawable[] drawables = v.getCompoundDrawables();
            // Index 0 is the left drawable; it must be an AnimationDrawable or the cast throws.
            if (drawables != null && drawables.length > 0) {
                ((AnimationDrawable) drawables[0]).start();
            }
        }
    }


    public static void play(TextView v, String path) {
        startAnimation(v);
        if (player != null && player.isPlaying()) {
            player.stop();
            // Posted while currentPath still holds the old path, so listeners learn which item
            // stopped before it is replaced.
            postPlayEvent();
        }

        currentPath = path;
        preparePlayer(0);
    }

    /**
     * Mode 0 selects the music stream and any other value the voice call stream. The reset first
     * puts a reused player back into the idle state that setDataSource requires.
     */
    private static void preparePlayer(final int mode) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            player.reset();
            if (mode == 0) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            player.setDataSource(currentPath);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AudioPlayer.release();
                }
            });

            player.prepare();
        } catch (Exception e) {
            // Any setup failure releases the player, which also posts the end event for this path.
            release();
        }
    }

    public static void stopAnimation(TextView v) {
        // Clears the view's tag and rewinds the animation to frame 0 before stopping, then sets
        // R.anim.play_audio again as the left drawable.
        v.setTag(null);
        Drawable[] drawables = v.getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawables[0];
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            v.setCompoundDrawablesWithIntrinsicBounds(R.anim.play_audio, 0, 0, 0);
        }
    }

    /**
     * Errors while stopping are swallowed, and player is nulled in every case so the next play
     * builds a fresh one. The event is posted before currentPath is cleared, so it still names the
     * ended path.
     */
    public static void release() {
        if (!TextUtils.isEmpty(currentPath)) {
            try {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.release();
                }
            } catch (Exception e) {

            } finally {
                player = null;
            }
            postPlayEvent();
            currentPath = null;
        }
    }

    /**
     * Switches the AudioManager mode and prepares the current path again on the matching stream,
     * so playback restarts from the beginning; currentPath must already be set.
     */
    public static void setAudioMode(int mode, AudioManager audioManager) {
        if (mode == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        preparePlayer(mode);
    }

    private static void postPlayEvent() {
        TextValue r = new TextValue();
        r.text = currentPath;
        de.greenrobot.event.EventBus.getDefault().post(r);
    }
}
