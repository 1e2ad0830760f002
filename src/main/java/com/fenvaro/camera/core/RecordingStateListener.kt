package com.fenvaro.camera.core

import android.content.ContentValues
import com.fenvaro.camera.facear.FaceAr
import app.recorder.RecorderState

/**
 * Recording state listener.
 */
internal class RecordingStateListener(private val activity: CameraActivity) : (Boolean) -> Unit {
    /**
     * Idle and Paused both move to Recording. When already Recording and the recorder is
     * available (idle or stopped), a video entry is inserted and recording starts or is cancelled.
     */
    override fun invoke(isRecording: Boolean) {
        val recordState = activity.viewModel().recordState().value
        if (recordState == RecordState.Recording) {
            if (RecorderState.isAvailable()) {
                // insertVideo reads these values, so they are replaced before each insert.
                activity.contentValues = ContentValues()
                activity.videoUri = activity.insertVideo(activity.contentValues!!)
                // Recording starts only with an output path and canStartRecording(); otherwise it
                // is cancelled.
                if (activity.videoPath != null && activity.canStartRecording()) {
                    activity.recorderControl?.setOutputPath(activity.videoPath!!)
                    activity.recorderControl?.start()
                    FaceAr.getInstance().open()
                } else {
                    activity.cancelRecording()
                }
            }
        } else if (recordState == RecordState.Idle) {
            activity.viewModel().setRecordState(RecordState.Recording)
        } else if (recordState == RecordState.Paused) {
            activity.viewModel().setRecordState(RecordState.Recording)

        }
    }
}
