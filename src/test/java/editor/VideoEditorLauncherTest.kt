package editor

import android.content.Intent
import android.net.Uri
import android.view.View
import com.fenvaro.camera.core.R
import com.fenvaro.camera.core.SaveVideoOrPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoEditorLauncherTest {

    @Test
    fun videoPreviewsEditButtonHandsTheVideoToTheSystemsEditIntent() {
        val app = RuntimeEnvironment.getApplication()
        val video = Uri.parse("content://media/external/video/media/7")
        val preview = Intent(app, SaveVideoOrPhotoActivity::class.java).setData(video).putExtra("isVideo", true)
        val activity = Robolectric.buildActivity(SaveVideoOrPhotoActivity::class.java, preview).setup().get()

        activity.findViewById<View>(R.id.preview_edit_layout).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals(video, edit.data)
        assertEquals("video/*", edit.type)
        // Infix and binds tighter than !=, so this tests the grant bit alone.
        assertTrue(edit.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // with no app that edits videos the preview stays as it is
        shadowOf(app).checkActivities(true)
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // installed activity handles, so this tap passes only if the activity deals with that.
        activity.findViewById<View>(R.id.preview_edit_layout).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
