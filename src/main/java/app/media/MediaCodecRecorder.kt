/*
 * Records video in segments: each start or resume opens a new MP4 file, and frames plus microphone
 * audio go through AvRecorder into one shared muxer, while pause or stop closes the segment and
 * records its duration. Frames are converted to the encoder's YUV layout and paced by a
 * DriftTracker, so the output keeps the configured frame rate. Segment paths and durations sit in
 * two parallel lists; revert trims them, and stop hands them to FfmpegMerger to be joined into one
 * file. RecorderState gates every call, so its checks come before any encoder or muxer work.
 */
package app.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.util.Log
import app.recorder.AudioCapture
import app.recorder.FfmpegMerger
import app.recorder.FormatProvider
import app.recorder.RecordFormat
import app.recorder.RecorderControl
import app.recorder.RecorderState
import com.fenvaro.media.matrix.mediacodec.YuvConvertor
import com.fenvaro.media.matrix.recorder.OnRecordListener
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class MediaCodecRecorder(
    context: Context,
    private val formatProvider: FormatProvider
) : RecorderControl, EncodeListener {

    init {
        // Loads the native library once per instance; without it the recorder runs on the
        // platform codecs alone.
        try {
            System.loadLibrary("fenvaro-recorder")
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "fenvaro-recorder not loaded: ${e.message}")
        }
    }

    /**
     * Null when external storage is unavailable; start refuses to record in that case, and the
     * later saveDir!! uses rely on that.
     */
    private val saveDir: File? = context.getExternalFilesDir(null)
    /**
     * Final output path set by setSavePath; when it is null, the merge writes a timestamp-named
     * file in saveDir instead.
     */
    private var savePath: String? = null
    /**
     * A single worker for deleting segment files, so the deletions run off the caller's thread and
     * in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var recordListener: OnRecordListener? = null
    private lateinit var recordFormat: RecordFormat
    /**
     * Created on the first start and reused by every later segment.
     */
    private var videoEncoder: AvRecorder? = null
    /**
     * filePaths and pausedDurations pair up by index, one entry per segment. Start adds the path
     * and pause or stop adds the duration, so while recording, filePaths is one entry longer;
     * revert depends on the two sizes matching.
     */
    private val filePaths = mutableListOf<String>()
    private val pausedDurations = mutableListOf<Long>()
    /**
     * One muxer instance serves every segment; start points it at the new segment's file each
     * time.
     */
    private val muxer: MuxerSink = MediaMuxerWrapper()
    /**
     * Created on the first frame of a segment and cleared by releaseEncoder, so pacing starts
     * afresh in each segment.
     */
    private var frameTimer: DriftTracker? = null
    /**
     * Replaced by a new AudioCapture on every start.
     */
    private var recordThread: AudioCapture? = null

    // ── Private helpers ──────────────────────────────────────────────────────

    /** Delete all segment files and clear the segment lists. */
    private fun clearRecording() {
        try {
            filePaths.forEach { File(it).delete() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        filePaths.clear()
        pausedDurations.clear()
        videoEncoder?.pauseOffsetMs = 0L
    }

    /** Clear the segment lists now and delete their files on a background thread. */
    private fun scheduleCleanup() {
        // The paths are copied before the lists are cleared, so a segment started right away
        // begins with empty lists while the old files still get deleted.
        val paths = filePaths.toList()
        filePaths.clear()
        pausedDurations.clear()
        videoEncoder?.pauseOffsetMs = 0L
        val deleteFiles = Runnable { paths.forEach { File(it).delete() } }
        // A merge that finishes after release finds the executor shut down and deletes here.
        try { executor.execute(deleteFiles) } catch (e: RejectedExecutionException) { deleteFiles.run() }
    }

    /** Merge all recorded segments into a single video. */
    private fun mergeSegments() {
        if (filePaths.size > 0) {
            // Capture outputPath on the calling thread so the async onSuccess
            // callback uses the same path even if savePath changes later.
            val outputPath = savePath ?: "${saveDir!!.path}/${System.currentTimeMillis()}.mp4"
            // On success the listener gets the summed segment durations and the output path, and
            // then the segment files are deleted. On failure the segment files and both lists are
            // left in place. Both paths return the state to idle.
            FfmpegMerger.merge(saveDir!!.path, filePaths, outputPath, object : FfmpegMerger.MergeCallback {
                override fun onSuccess() {
                    recordListener?.onRecordFinish(true, getTotalDuration(), outputPath)
                    scheduleCleanup()
                    RecorderState.setIdle()
                }

                override fun onFailure() {
                    Log.i(TAG, "OnCmdExecListener::onFailure")
                    recordListener?.onRecordError("合并视频失败")
                    RecorderState.setIdle()
                }

                override fun onProgress(progress: Float) {
                    Log.i(TAG, "onProgress: $progress")
                }
            })
        } else {
            // With no segments there is nothing to merge, so the recorder goes straight back to
            // idle.
            RecorderState.setIdle()
        }
    }

    /** Stop the AudioCapture thread and AvRecorder. Optionally stop MediaMuxer. */
    private fun releaseEncoder(stopMuxer: Boolean) {
        // The audio thread is interrupted before the encoder stops. Nulling recordThread and
        // frameTimer makes the next start build a fresh thread and the next frame build a fresh
        // timer.
        recordThread?.interrupt()
        videoEncoder?.stop()
        // Callers pass false when an earlier pause has already stopped the muxer for this segment.
        if (stopMuxer) muxer.stop()
        YuvConvertor.reset()
        frameTimer  = null
        recordThread = null
    }

    // ── Interface callbacks: EncodeListener ──────────────────────────────────

    override fun onOutputFormat(trackType: Int, mediaFormat: MediaFormat) {
        // Track type 0 is video and 1 is audio, matching the types passed to write; any other type
        // is ignored.
        when (trackType) {
            0 -> muxer.addVideoTrack(mediaFormat)
            1 -> muxer.addAudioTrack(mediaFormat)
        }
    }

    override fun onEncodedBuffer(
        trackType: Int,
        byteBuf: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo
    ) {
        muxer.writeSample(trackType, byteBuf, bufferInfo)
    }

    // ── Interface callbacks: AudioCapture.AudioFrameListener ─────────────────

    private val captureCallback = object : AudioCapture.AudioFrameListener {
        override fun onAudioData(bytes: ByteArray?, size: Int) {
            // Audio is dropped unless recording, so capture that overlaps a pause or stop never
            // reaches the encoder; accepted audio goes out as track type 1.
            if (RecorderState.isRecording() && bytes != null) {
                videoEncoder?.write(1, bytes, size)
            }
        }

        override fun onAudioError(message: String?) {
            Log.e(TAG, "onAudioError: $message")
        }
    }

    // ── Interface callback: RecorderControl ──────────────────────────────────

    /**
     * Encode a single video frame.
     * The frame timer drops a frame when frames arrive too fast and repeats it
     * when they arrive too slow, so that the output keeps the record frame rate.
     */
    override fun encodeFrame(pixelData: ByteArray, width: Int, height: Int) {
        if (!RecorderState.isRecording()) return

        // Convert the frame to the encoder's YUV layout (NV12 or I420)
        val converted = when (MediaFormatCompat.defaultColorFormat) {
            // Semi-planar and flexible formats get NV12 and planar ones get I420. Any other value,
            // including -1 when no encoder format matched, passes the frame through unchanged.
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible ->
                YuvConvertor.convertToNV12(pixelData, pixelData.size)
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar ->
                YuvConvertor.convertToI420(pixelData, pixelData.size)
            else -> pixelData
        }

        var timer = frameTimer
        // The first frame of a segment sets up the timer. It stores the current wall-clock time in
        // milliseconds and an interval of 1000 / fps ms (40 ms at 25 fps), and the frame is
        // written once without pacing.
        if (timer == null) {
            timer = DriftTracker()
            frameTimer = timer
            timer.timestampUs = System.currentTimeMillis()
            timer.threshold = 1000f / recordFormat.frameRate()
            Log.i(TAG, "mRecordFormat: fps = ${recordFormat.frameRate()}")
            videoEncoder?.write(0, converted, null)
        } else {
            val threshold = timer.threshold
            val delta     = System.currentTimeMillis() - timer.timestampUs
            timer.timestampUs  = System.currentTimeMillis()
            // Drift is how far this gap missed the interval. At 40 ms, a 55 ms gap gives +15 and a
            // 30 ms gap gives -10, and both are accumulated; a gap within 1 ms of the interval is
            // ignored.
            val drift     = delta - threshold
            if (Math.abs(drift) > 1f) timer.accumulate(drift)

            // When the accumulated drift is below the negative threshold, one threshold is added
            // back and this frame is dropped. Otherwise the frame is written once and repeated
            // once for each threshold of surplus drift.
            if (timer.isBelowNegativeThreshold()) {
                timer.addThreshold()
                // skip: drop this frame entirely
            } else {
                videoEncoder?.write(0, converted, null)
                while (timer.isAboveThreshold()) {
                    timer.subtractThreshold()
                    // Recording may end while repeats are being written, so each repeat checks the
                    // state again.
                    if (RecorderState.isRecording()) {
                        videoEncoder?.write(0, converted, null)
                    }
                }
            }
        }
    }

    /** Remove the last recorded segment (revert). */
    override fun revert(): Boolean {
        // Only an idle or stopped recorder can drop its last segment.
        if (RecorderState.isRecording() || RecorderState.isPaused()) {
            Log.e(TAG, "revert: 视频录制中，撤回失败")
            return false
        }
        // The sizes must match so that the removed path and duration belong to the same closed
        // segment. For example, durations [3000, 2000] become [3000], and the listener is told
        // 3000.
        if (filePaths.isNotEmpty() && pausedDurations.isNotEmpty()
            && filePaths.size == pausedDurations.size) {

            pausedDurations.removeLast()
            val path = filePaths.removeLast()
            try { File(path).delete() } catch (e: IOException) { e.printStackTrace() }

            recordListener?.onRecording(getTotalDuration())
            Log.i(TAG, "revert success")
            return true
        } else {
            Log.w(TAG, "revert: file list is empty, nothing to do!")
            return false
        }
    }

    override fun cancel() {
        when {
            // From recording or stopped, the muxer is stopped as well. From paused it is left
            // alone because pause already stopped it. In both cases the state ends idle and every
            // segment is discarded; other states do nothing.
            RecorderState.isRecording() || RecorderState.isStopped() -> {
                RecorderState.beginCancel()
                releaseEncoder(stopMuxer = true)
                RecorderState.setIdle()
                scheduleCleanup()
            }
            RecorderState.isPaused() -> {
                RecorderState.beginCancel()
                releaseEncoder(stopMuxer = false)
                RecorderState.setIdle()
                scheduleCleanup()
            }
        }
    }

    override fun pause() {
        when {
            // Pausing closes the current segment: encoder, audio and muxer stop, and the encoder's
            // elapsedMs is appended as the segment's duration, which brings the two lists back to
            // the same size.
            RecorderState.isRecording() -> {
                RecorderState.beginPause()
                releaseEncoder(stopMuxer = true)
                RecorderState.setPaused()
                pausedDurations.add(videoEncoder!!.elapsedMs)
                recordListener?.onRecordPaused()
            }
            // Pausing again releases the encoder again but neither stops the muxer nor adds a
            // duration.
            RecorderState.isPaused() -> {
                releaseEncoder(stopMuxer = false)
                RecorderState.setPaused()
            }
        }
    }

    override fun start() {
        // Starting only proceeds from the idle or stopped state, or from a pause (resume).
        if (!RecorderState.isIdle() && !RecorderState.isStopped() && !RecorderState.isPaused()) {
            Log.e(TAG, "start: error state, recorder is not idle")
            return
        }
        // This is checked before beginRecording, so a failure here leaves the state unchanged.
        if (saveDir == null) {
            Log.e(TAG, "start: save directory unavailable")
            recordListener?.onRecordError("存储不可用，无法录制")
            return
        }
        RecorderState.beginRecording()
        // The format is read afresh on every start, so each segment picks up the provider's
        // current format.
        recordFormat = formatProvider.recordFormat()

        YuvConvertor.init(recordFormat.width(), recordFormat.height(), recordFormat.pixelFormat())

        // Each segment gets its own timestamp-named file, which is listed before its duration is
        // known.
        val filePath = "${saveDir!!.path}/${System.currentTimeMillis()}.mp4"
        filePaths.add(filePath)

        recordThread = AudioCapture(captureCallback, MediaRecorder.AudioSource.MIC)

        if (videoEncoder == null) {
            videoEncoder = AvRecorder(formatProvider, this, recordListener)
        }
        frameTimer?.reset()
        // The encoder's pause offset is the total of the completed segments, for example 5000
        // after segments of 3000 and 2000 ms.
        videoEncoder?.pauseOffsetMs = getTotalDuration()
        // The muxer is pointed at the new file before the encoder and the audio thread start.
        muxer.setOutputPath(filePath)
        videoEncoder?.start()
        recordThread?.start()
    }

    override fun stop() {
        when {
            // Already stopped: only the merge runs again, and the encoder is not touched.
            RecorderState.isStopped() -> {
                mergeSegments()
            }
            RecorderState.isRecording() -> {
                RecorderState.beginStop()
                releaseEncoder(stopMuxer = true)
                // The open segment is closed and its duration appended before merging, so the
                // total handed to the listener includes it.
                pausedDurations.add(videoEncoder!!.elapsedMs)
                mergeSegments()
            }
            RecorderState.isPaused() -> {
                RecorderState.beginStop()
                // Pause has already closed the last segment and added its duration.
                releaseEncoder(stopMuxer = false)
                mergeSegments()
            }
        }
    }

    /**
     * Resuming opens a new segment through start, which accepts the paused state.
     */
    override fun resume() = start()

    override fun release() {
        // After the executor shuts down, no further deletions can be queued on it.
        releaseEncoder(stopMuxer = true)
        executor.shutdown()
    }

    // ── Public helpers ────────────────────────────────────────────────────────

    private fun getTotalDuration(): Long = pausedDurations.sum()

    /**
     * The path is read when a merge begins, so a path set during recording applies to the next
     * merge.
     */
    override fun setSavePath(path: String) { savePath = path }
    override fun setRecordListener(listener: OnRecordListener) { recordListener = listener }

    companion object {
        private const val TAG = "MediaCodecRecorder"
    }
}
