/*
 * Records microphone audio to AMR-NB files through one shared MediaRecorder. startRecord replaces
 * any earlier recorder and stamps the start time. stopReord returns the elapsed milliseconds and
 * frees the recorder, so calls pair start and then stop.
 */
package com.pelronor.hybird.md.engine.device;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音管理，使用MediaRecorder录制AMR文件
 */
public class MDAudioManager {
    private static MDAudioManager instance;
    private MediaRecorder recorder;
    private String currentFilePath;
    private long startTime;

    private MDAudioManager() {
    }

    public static synchronized MDAudioManager getInstance() {
        if (instance == null) {
            instance = new MDAudioManager();
        }
        return instance;
    }

    /**
     * 开始录音
     *
     * @param filePath 录音文件路径
     */
    public void startRecord(String filePath) {
        // The path is kept even when recording fails to start.
        currentFilePath = filePath;
        // A recorder left from an earlier start is released, not stopped, before a new one is
        // made.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        // Source, format, encoder and then output file: MediaRecorder requires this order before
        // prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is cleared, so stopReord returns 0.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 停止录音
     *
     * @return 录音时长(毫秒)，没有在录音时为0
     */
    public long stopReord() {
        if (recorder == null) {
            return 0;
        }
        // This is wall-clock time since start() returned. Example: a start at 1000 ms and a stop
        // at 4500 ms give 3500.
        long duration = System.currentTimeMillis() - startTime;
        try {
            // If stop throws, finally still releases and clears the recorder, and the exception
            // reaches the caller.
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
        return duration;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }
}
