package launch

import android.app.Activity
import android.view.View
import com.fenvaro.camera5.MainApplication
import com.fenvaro.camera5.R
import net.fenvaro.android.xmlparser.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.work.WorkManager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The launch flow of the app's launcher (LaunchActivity joins the build with the camera screen);
 * here a launcher whose main activity is a plain Activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class BaseLaunchActivityTest {

    /** The app's start queues its config downloads; they must not reach later tests' servers. */
    @After
    fun stopTheStartsDownloads() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork()
    }

    class Launcher : BaseLaunchActivity() {
        override fun getMainActivityClass(): Class<out Activity> = Activity::class.java
    }

    @Test
    fun firstStartShowsThePrivacyNoticeLaterStartsGoStraightOn() {
        val first = Robolectric.buildActivity(Launcher::class.java).setup().get()
        assertNotNull(first.findViewById<View>(R.id.launch_notice))

        first.findViewById<View>(R.id.launch_privacy_link).performClick()
        val privacy = shadowOf(first).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, privacy.component?.className)
        assertEquals("https://privacy.example/camera-policy", privacy.getStringExtra("url"))

        first.findViewById<View>(R.id.launch_continue).performClick()
        assertEquals(Activity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        val later = Robolectric.buildActivity(Launcher::class.java).setup().get()
        assertNull(later.findViewById<View>(R.id.launch_notice))
        assertEquals(Activity::class.java.name, shadowOf(later).nextStartedActivity.component?.className)
        assertTrue(later.isFinishing)
    }
}
