/*
 * Checks that PrivacyActivity.start sends an intent for PrivacyActivity carrying a page address.
 * It also checks that the activity built from that same intent loads the address into its
 * privacy_web WebView.
 */
package net.fenvaro.android.xmlparser

import android.app.Activity
import android.webkit.WebView
import com.fenvaro.camera5.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @Test
    fun showsThePageItIsStartedWith() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyActivity.start(caller, "https://privacy.example/camera-policy")
        // The shadow records the started intent instead of launching it, so the build below can
        // replay it.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.privacy_web)
        assertEquals("https://privacy.example/camera-policy", shadowOf(web).lastLoadedUrl)
    }
}
