/*
 * Checks that a segment paused before its encoder started adds no time to the recording's reported
 * duration. The recorder is given an 8x8 format and a listener that collects every onRecording
 * duration. The recordFor helper resumes recording, advances the main looper past the start
 * message, waits in real time, feeds one frame and pauses. A quick resume/pause pair is placed
 * between two recordFor calls, and the recorder is then cancelled and released.
 */
package app.media

import android.Manifest
import android.os.Looper
import app.recorder.FormatProvider
import app.recorder.RecordFormat
import app.recorder.RecorderState
import com.fenvaro.media.matrix.recorder.OnRecordListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MediaCodecRecorderTest {
    @Test
    fun aSegmentPausedBeforeItStartedAddsNoTimeToTheRecording() {
        val app = RuntimeEnvironment.getApplication()
        // Audio permission is granted so the recorder is not refused for lack of it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Thread-safe list, so durations reported from another thread can be read here.
        val reported = CopyOnWriteArrayList<Long>()
        val recorder = MediaCodecRecorder(app, object : FormatProvider {
            override fun recordFormat() = RecordFormat(1, 8, 8)
        })
        recorder.setRecordListener(object : OnRecordListener {
            override fun onRecordStart() {}
            override fun onRecording(duration: Long) { reported += duration }
            override fun onRecordPaused() {}
            override fun onRecordFinish(success: Boolean, duration: Long, path: String?) {}
            override fun onRecordError(msg: String?) {}
        })
        // 8 * 8 * 4 bytes: one frame of the 8x8 size at 4 bytes per pixel.
        val frame = ByteArray(8 * 8 * 4)
        val recordFor = { millis: Long ->
            recorder.resume()
            // the encoder's start message comes 500 ms after the start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            Thread.sleep(millis)
            recorder.encodeFrame(frame, 8, 8)
            recorder.pause()
        }

        recordFor(300)
        val first = reported.last()
        // resumed and paused again at once, before the segment started
        recorder.resume()
        recorder.pause()
        recordFor(0)
        recorder.cancel()
        recorder.release()

        // The first segment must report at least its 300 ms of sleep, and the total must stay
        // under twice that (under 620 if the first was 310). The zero-length segment and the pause
        // taken before any start may add only a little.
        assertTrue("first segment $first ms, then ${reported.last()} ms", first >= 300 && reported.last() < 2 * first)
        // Cancel and release must leave the shared recorder state idle for later tests.
        assertTrue(RecorderState.isIdle())
    }
}
