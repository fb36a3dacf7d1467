package com.torvovio.fast.hollyucjar;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message into a new file under one directory (MediaRecorder, AMR).
 */
public class AudioRecorder {

    private static AudioRecorder instance;

    private final String dir;
    private MediaRecorder recorder;
    private String filePath;
    private RecordListener listener;

    private AudioRecorder(String dir) {
        this.dir = dir;
    }

    public static synchronized AudioRecorder getInstance(String dir) {
        if (instance == null) {
            instance = new AudioRecorder(dir);
        }
        return instance;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /** Starts recording into a new file; throws when the recorder cannot start. */
    public void start() throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        filePath = new File(folder, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    /** The file of the last recording. */
    public String getFilePath() {
        return filePath;
    }

    /** Ends the recording and frees the recorder; the file is kept. */
    public void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was written
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Ends the recording without sending it: the recorder is freed and the file deleted. */
    public void stop() {
        releaseRecorder();
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    public interface RecordListener {
        void onStart();
    }
}
