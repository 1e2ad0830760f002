/*
 * Drives a MediaRecorder for the camera2 path through the base class's recorder field, recording
 * flag and listeners; the recorder is not created here, and release skips it while the field is
 * null. stopRecording acts only when a recording is active: it clears the flag, announces
 * onStopping, detaches the recorder's listeners, stops and resets it, then reports the finish, the
 * stopped state and the stop reason. release routes an active recording through stopRecording
 * before resetting and releasing the recorder.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.util.Log;

class Camera2VideoRecorder extends VideoRecorderBase {
    Camera2VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
    }

    /**
     * Ends an active recording as a pause stop, then resets and releases the recorder if one was
     * set; nulling the field makes a repeat call skip this part.
     */
    @Override
    void release() {
        if (isRecording()) {
            stopRecording(true, StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
        }

        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }

    }

    /**
     * Returns true only when stop() and reset() complete. The callbacks fire only if a recording
     * was active, so a second call does nothing and returns false.
     */
    @Override
    boolean stopRecording(boolean notifyState, StopReason stopReason) {
        boolean stopped = false;
        if (recording) {
            // Cleared first, so the flag is already false when onStopping runs and stays false if
            // stop() throws.
            recording = false;

            try {
                if (stateListener != null) {
                    stateListener.onStopping();
                }

                // Detached before stop(), so info or error events raised while stopping no longer
                // reach the listeners; active is cleared at the same point.
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                active = false;
                recorder.stop();
                recorder.reset();
                stopped = true;
            } catch (RuntimeException e) {
                Log.e("VideoRecorder4Camera2", "stopRecording fail", e);
            }

            if (recorderListener != null) {
                recorderListener.onRecordingFinished();
            }

            if (stateListener != null) {
                stateListener.onStopped(notifyState);
            }

            if (recorderListener != null) {
                recorderListener.onRecordingStopped(stopReason);
            }

        }

        return stopped;
    }

    @Override
    boolean isRecording() {
        return recording;
    }
}
