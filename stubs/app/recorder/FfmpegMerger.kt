// Stand-in for the FFmpeg segment merge of the native recorder library: joins the mp4 segments
// one after another with MediaExtractor and MediaMuxer.
package app.recorder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

object FfmpegMerger {
    interface MergeCallback {
        fun onSuccess()
        fun onFailure()
        fun onProgress(progress: Float)
    }

    /**
     * Joins [files] (in order) into [output] on a background thread; [workDir] holds the segments.
     * Each track of the first segment is carried on, the later segments' samples shifted to follow.
     */
    @JvmStatic
    fun merge(workDir: String, files: List<String>, output: String, callback: MergeCallback) {
        val segments = ArrayList(files)
        Thread({
            val ok = try {
                join(segments, output, callback)
                true
            } catch (e: Exception) {
                File(output).delete()
                false
            }
            if (ok) callback.onSuccess() else callback.onFailure()
        }, "FfmpegMerger").start()
    }

    private fun join(files: List<String>, output: String, callback: MergeCallback) {
        val muxer = MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val trackMap = HashMap<String, Int>()
        val first = MediaExtractor().apply { setDataSource(files[0]) }
        for (i in 0 until first.trackCount) {
            val format = first.getTrackFormat(i)
            val mime = format.getString(android.media.MediaFormat.KEY_MIME) ?: continue
            if (!trackMap.containsKey(mime)) trackMap[mime] = muxer.addTrack(format)
        }
        first.release()
        muxer.start()
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        var offsetUs = 0L
        files.forEachIndexed { index, path ->
            val extractor = MediaExtractor().apply { setDataSource(path) }
            var segmentEndUs = 0L
            for (i in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME)
                val target = trackMap[mime] ?: continue
                extractor.selectTrack(i)
                while (true) {
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) break
                    info.set(0, size, extractor.sampleTime + offsetUs, extractor.sampleFlags)
                    muxer.writeSampleData(target, buffer, info)
                    segmentEndUs = maxOf(segmentEndUs, info.presentationTimeUs)
                    extractor.advance()
                }
                extractor.unselectTrack(i)
            }
            extractor.release()
            offsetUs = segmentEndUs + 1
            callback.onProgress((index + 1).toFloat() / files.size)
        }
        muxer.stop()
        muxer.release()
    }
}
