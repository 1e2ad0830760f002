/*
 * Holds the state that MediaRecorder-based recorders share. This is a recorder reference,
 * recording and active flags, and listeners for stop progress and finished recordings. Subclasses
 * implement release, stopRecording with a StopReason, and isRecording.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;

/**
 * What the MediaRecorder-based video recorders share: the recorder, its listeners and the
 * recording flags.
 */
abstract class VideoRecorderBase {
    enum StopReason {
        VIDEO_STOP_BY_USER,
        VIDEO_STOP_BY_ON_PAUSE_STATE,
        VIDEO_STOP_BY_MAX_DURATION,
        VIDEO_STOP_BY_MAX_FILESIZE,
        VIDEO_STOP_BY_ERROR
    }

    interface StateListener {
        void onStopping();

        void onStopped(boolean notifyState);
    }

    interface RecorderListener {
        void onRecordingFinished();

        void onRecordingStopped(StopReason stopReason);
    }

    /**
     * Both are fixed once in the constructor, so each recorder a subclass sets up can be given the
     * same info and error handlers.
     */
    protected final MediaRecorder.OnInfoListener infoListener;
    protected final MediaRecorder.OnErrorListener errorListener;
    protected MediaRecorder recorder;
    protected boolean recording;
    protected boolean active;
    StateListener stateListener;
    RecorderListener recorderListener;

    VideoRecorderBase(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        this.infoListener = infoListener;
        this.errorListener = errorListener;
    }

    abstract void release();

    abstract boolean stopRecording(boolean notifyState, StopReason stopReason);

    abstract boolean isRecording();
}
