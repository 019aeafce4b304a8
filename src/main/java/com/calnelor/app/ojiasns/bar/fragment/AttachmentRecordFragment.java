/*
 * Records a voice clip by press-and-hold and plays it back. Holding recordButton creates an
 * AudioRecorder writing to the temp directory and starts a Handler loop; every 200 ms the loop
 * updates the elapsed time and the wave frame. Releasing the button stops recording. uiState
 * drives updateUi, which decides which controls are visible. Stopping with a clip longer than one
 * second reports state 1 to the activity and on EventBus, and confirming a re-record reports 0.
 * Playback creates a new MediaPlayer for each play; it is released on completion or on the next
 * tap.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model.Point2;
import com.calnelor.app.ojiasns.bar.PostActivity;
import com.calnelor.app.ojiasns.common.AudioRecorder;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class AttachmentRecordFragment extends Fragment {
    ImageView waveImage;

    Button recordButton;
    Button playButton;
    Button deleteButton;
    TextView stateText,recordTimeText,playTimeText;

    private RecordUIState uiState = RecordUIState.NONE;
    private MediaPlayer player;
    private AudioRecorder recorder;

    /**
     * Length of the clip in milliseconds. It is updated live from the recorder's elapsed time, set
     * from recorder.stop() on stop and reset to 0 by re-record.
     */
    public long duration;

    public static AttachmentRecordFragment newInstance() {
        // Returns the subclass instance rather than this class.
        return new AttachmentRecordFragment_();
    }

    /**
     * Null until a recording has been started.
     */
    public File getRecordFile() {
        File file = null;
        if (recorder != null) file = recorder.getOutputFile();
        return file;
    }

    /**
     * Returning true consumes every touch on the button. DOWN starts recording only from NONE,
     * MOVE is ignored, and every other action stops, even when no recording is running.
     */
    void initTouchListener() {
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (uiState == RecordUIState.NONE) startRecording();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        stopRecording();
                        break;
                }
                return true;
            }
        });
        // Sets the controls for the initial NONE state.
        updateUi();
    }

    /**
     * Works as a toggle on player. With no player it prepares a new one for the recorded file and
     * sets PLAY. With an existing player it stops and releases it and sets PLAY_STOP.
     */
    void onPlayClick(View view) {
        File audioFile = null;
        if (player == null) {
            try {
                if (recorder != null) {
                    audioFile = recorder.getOutputFile();
                }
                if (audioFile != null){
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.prepare();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // On natural completion the player releases itself and clears the field, so
                    // the next tap starts a fresh playback.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.reset();
                            mp.release();
                            player = null;
                            uiState = RecordUIState.PLAY_STOP;
                            updateUi();
                        }
                    });
                    uiState = RecordUIState.PLAY;
                    updateUi();
                }
            } catch (Exception e) {
                DialogHelper.showCenterToast("录音播放失败");
            }
        } else {
            try {
                if (player.isPlaying()){
                    player.stop();
                    player.reset();
                }
                player.release();
                uiState = RecordUIState.PLAY_STOP;
                updateUi();
            } catch (Exception ignored) {}
            // Cleared even if stopping or releasing threw, so the next tap always creates a new
            // player.
            player = null;
        }
    }

    /**
     * Asks for confirmation, then reports state 0 and stops any playback. Whether a player existed
     * or not, the last updateUi falls back to NONE. With no player, the null dereference is caught
     * and uiState stays DEL; with a player, PLAY_STOP meets a zero duration and takes the reset
     * branch.
     */
    void onReRecordClick(View view){
        if (getActivity()!=null){
            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
            dialog.setMessage("重录会删除刚才的录音");
            dialog.setConfirmButtonRes(R.string.dialog_btn_re_record, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uiState = RecordUIState.DEL;
                    duration = 0;
                    notifyRecordState(0);
                    try {
                        if (player.isPlaying()) {
                            player.stop();
                            player.reset();
                        }
                        player.release();
                        uiState = RecordUIState.PLAY_STOP;
                        updateUi();
                    } catch (Exception ignored) {}
                    player = null;
                    updateUi();
                }
            });
            dialog.setSecondButton(R.string.dialog_btn_cancel,null);
            dialog.show();
        }
    }

    /**
     * Each press creates a new AudioRecorder. Message 1 starts the timer loop. An IOException
     * shows the storage toast, and a RuntimeException shows the microphone-permission toast and
     * stops.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startRecording(){
        if (getActivity()!=null){
            uiState = RecordUIState.RECORDING;
            recordButton.setPressed(true);
            recorder = new AudioRecorder(
                    FileUtil.getDirectory(getActivity(), "temp").getAbsolutePath());
            try {
                recorder.start();
                if (timerHandler != null) {
                    timerHandler.sendEmptyMessage(1);
                }
                updateUi();
            } catch (IOException e) {
                DialogHelper.showToast(getResources().getString(R.string.sdcard_not_exist_toast));
                e.printStackTrace();
            } catch (RuntimeException e) {
                DialogHelper.showToast(getResources().getString(R.string.record_voice_permission_denied));
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
                stopRecording();
            }
        }
    }

    /**
     * Runs on every button release, not only after a start. duration comes from recorder.stop(),
     * and a value below 1 deletes the output file.
     */
    public void stopRecording(){
        uiState = RecordUIState.STOP;
        recordButton.setPressed(false);
        if (recorder != null) {
            duration = recorder.stop();
        }
        if (duration < 1 && recorder.getOutputFile() != null) {
            recorder.getOutputFile().delete();
        }
        updateUi();
    }

    private int getRecordAmplitude() {
        int amplitude = 0;
        if (recorder != null) {
            amplitude = recorder.getMaxAmplitude();
        }
        return amplitude;
    }

    /**
     * Refreshes duration from the recorder and shows rounded seconds, switching to minutes once it
     * reaches 60. For example, 75400 ms rounds to 75 s and is shown as 1′15″. Below 1000 ms the
     * text is left unchanged.
     */
    private void updateTimeText(TextView textView) {
        if (recorder != null) {
            duration = recorder.getElapsedTime();
        }
        if (duration >= 1000) {
                int seconds = Math.round(duration / 1000f);
                if (seconds >= 60) {
                int m = seconds / 60;
                int s = seconds % 60;
                textView.setText(String.format(" %d′%d″", m, s));
            } else {
                textView.setText(String.format(" %d″", seconds));
            }
        }
    }

    /**
     * Sets the badge on PostActivity when that is the host and posts Point2(-1, state), the mirror
     * of the photo fragment's Point2(count, -1).
     */
    private void notifyRecordState(int state) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof PostActivity) {
                ((PostActivity)activity).setRecordBadgeCount(state);
            }
            EventBus.getDefault().post(new Point2(-1, state));
        }
    }

    /**
     * Loop driven by message 1. It reposts itself every 200 ms while uiState is RECORDING, and at
     * 60000 ms it calls stopRecording, which leaves RECORDING and so ends the loop.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateTimeText(recordTimeText);
                    if (duration >= 60000) {
                        stopRecording();
                    }
                    int amplitude = getRecordAmplitude();
                    //animate wave image
                    AnimationDrawable wave = ((AnimationDrawable)waveImage.getDrawable());
                    // Amplitude picks the frame: above 30000 gives frame 3, 10000 to 29999 gives
                    // 2, 5000 to 9999 gives 1, and anything lower gives 0.
                    if (amplitude > 30000) {
                        wave.selectDrawable(3);
                    } else if (amplitude < 30000 && amplitude >= 10000) {
                        wave.selectDrawable(2);
                    } else if (amplitude < 10000 && amplitude >= 5000) {
                        wave.selectDrawable (1);
                    } else {
                        wave.selectDrawable (0);
                    }
                    //continues to record
                    if (uiState == RecordUIState.RECORDING) {
                        sendEmptyMessageDelayed(1, 200);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps uiState to visible controls and can itself move the state to NONE. STOP or PLAY_STOP
     * without an output file changes nothing.
     */
    private void updateUi() {
        if (uiState == RecordUIState.STOP||uiState == RecordUIState.PLAY_STOP) {
            if ((recorder!=null?recorder.getOutputFile():null) != null){
                // Clips over 1000 ms get the play and delete controls and report state 1. For
                // example, an 800 ms clip instead resets to the idle layout.
                if (duration > 1000){
                    stateText.setText("点击播放");
                    updateTimeText(playTimeText);
                    playButton.setBackgroundResource(R.drawable.selector_button_audio_play);
                    playTimeText.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                    recordTimeText.setVisibility(View.INVISIBLE);
                    waveImage.setVisibility(View.INVISIBLE);
                    ((AnimationDrawable)waveImage.getDrawable()).stop();
                    notifyRecordState(1);
                }else{
                    uiState = RecordUIState.NONE;
                    stateText.setText("长按开始录音");
                    playTimeText.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    recordTimeText.setVisibility(View.INVISIBLE);
                    waveImage.setVisibility(View.INVISIBLE);
                }
            }
        } else if (uiState == RecordUIState.PLAY) {
            stateText.setText("点击停止");
            playButton.setBackgroundResource(R.drawable.selector_button_audio_play_stop);
            waveImage.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) waveImage.getDrawable();
            drawable.start();
        } else if (uiState == RecordUIState.RECORDING) {
            Log.i("record", "recording state");

            stateText.setText("松开完成录音");
            recordTimeText.setVisibility(View.VISIBLE);
            waveImage.setVisibility(View.VISIBLE);
            recordTimeText.setVisibility(View.VISIBLE);
            recordTimeText.setText(String.format(" %d″", 0));
            ((AnimationDrawable) waveImage.getDrawable()).stop();
        } else if (uiState == RecordUIState.DEL||uiState == RecordUIState.NONE) {
            stateText.setText("长按开始录音");
            playTimeText.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordTimeText.setVisibility(View.INVISIBLE);
            waveImage.setVisibility(View.INVISIBLE);
            uiState = RecordUIState.NONE;
        }
    }

    public enum RecordUIState {
        NONE, STOP, RECORDING, RELEASE, PLAY, PLAY_STOP,DEL
    }
}
