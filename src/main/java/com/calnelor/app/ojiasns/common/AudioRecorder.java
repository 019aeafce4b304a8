/*
 * Records microphone audio to a file named by timestamp in a given directory and measures how long
 * the recording lasted. start() creates or reuses a MediaRecorder, sets AMR narrowband output and
 * begins. stop() releases the recorder and stores the elapsed milliseconds, which later stop and
 * getElapsedTime calls return.
 */
package com.calnelor.app.ojiasns.common;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private final String tag = "MediaRecord";
    private MediaRecorder recorder;
    private String directory;
    private File outputFile;

    /**
     * Wall-clock millis; duration is stopTime minus startTime, so a start at 1000 and a stop at
     * 4500 gives 3500 ms.
     */
    private long startTime;
    private long stopTime;

    private long duration;

    public AudioRecorder(String directoryPath) {
        this.directory = directoryPath;
    }

    public void start() throws IOException {
        Log.i("record", "record start");
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // The current millis plus ".oaf" keeps names distinct as long as two starts fall in
        // different milliseconds.
        String fileName = System.currentTimeMillis() + ".oaf";
        outputFile = new File(directory + "/" + fileName);

        recorder.setOutputFile(outputFile.getAbsolutePath());
        // 设置录制最大长度
        recorder.setMaxDuration(10 * 60 * 1000); // 最长录制10分钟

        recorder.prepare();
        recorder.start();
        startTime = System.currentTimeMillis();
    }

    public long stop() {
        if (recorder == null) {
            return duration;
        }
        stopTime = System.currentTimeMillis();
        // A failing stop is ignored, and the recorder is still reset and released, so duration is
        // recorded either way.
        try {
            recorder.stop();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            recorder.reset();
            recorder.release();
        }
        recorder = null;
        return (duration = (stopTime - startTime));
    }

    public int getMaxAmplitude() {
        if (recorder == null) {
            return 0;
        } else {
            return recorder.getMaxAmplitude();
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Returns 0 before the first start, the live elapsed time while recording, and the stored
     * duration after stop.
     */
    public long getElapsedTime() {
        if (outputFile == null) {
            return 0;
        } else if (recorder == null) {
            return duration;
        } else {
            return System.currentTimeMillis() - startTime;
        }
    }
}
