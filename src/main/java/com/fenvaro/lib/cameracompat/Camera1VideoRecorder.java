/*
 * Wraps a MediaRecorder for the camera1 path, creating it in the constructor and using the base
 * class's recording flag, listeners and recorder field. stopRecording stops and resets an active
 * recorder, detaches its listeners, then reports the finish, the stopped state and the stop
 * reason. release ends any active recording through stopRecording before resetting and releasing
 * the recorder, so listeners still hear about a recording cut short by teardown.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.util.Log;

class Camera1VideoRecorder extends VideoRecorderBase {
    Camera1VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        recorder = new MediaRecorder();
    }

    /**
     * An active recording is ended as a pause stop before the recorder is reset and released;
     * nulling the field makes a second release skip the recorder part.
     */
    @Override
    void release() {
        if (isRecording()) {
            stopRecording(true, VideoRecorderBase.StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }

    }

    /**
     * Returns true only when stop() and reset() both complete; a RuntimeException from either is
     * logged and gives false, yet onRecordingFinished still fires and the recording flag clears.
     */
    @Override
    boolean stopRecording(boolean notifyState, StopReason stopReason) {
        boolean stopped = false;
        if (recording) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                stopped = true;
            } catch (RuntimeException e) {
                Log.e("VideoRecorder4Camera1", "stopRecording fail", e);
            }

            if (recorderListener != null) {
                recorderListener.onRecordingFinished();
            }

            recording = false;
        }

        // These two callbacks run even when nothing was recording, so a repeated call notifies the
        // listeners again.
        if (stateListener != null) {
            stateListener.onStopped(notifyState);
        }
        if (recorderListener != null) {
            recorderListener.onRecordingStopped(stopReason);
        }
        return stopped;
    }

    @Override
    boolean isRecording() {
        return recording;
    }
}
