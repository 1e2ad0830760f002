package com.fenvaro.media.matrix.recorder

/**
 * <p><b>Description</b><br>
 * OnRecordListener: This class handles the record status and information
 * callback.<br>
 * </p>
 */
interface OnRecordListener {
    /**
     * when the recorder  is already to record inputs.<br/>
     */
    fun onRecordStart()

    /**
     * when the recorder is recording.<br/>
     *
     * @param duration the duration of the recording so far.<br/>
     */
    fun onRecording(duration: Long)
    /**
     * when the recorder  is pausing the record.<br/>
     */
    fun onRecordPaused()
    /**
     * when the recorder stops.<br/>
     *
     * @param success  true when recording successful.<br/>
     * @param duration the total duration of the recorded file.<br/>
     * @param path     path of the recorded video.<br/>
     */
    fun onRecordFinish(success: Boolean, duration: Long, path: String?)

    /**
     * Called when the recording ends because of an error.
     *
     * @param msg error message.
     */
    fun onRecordError(msg: String?)
}
