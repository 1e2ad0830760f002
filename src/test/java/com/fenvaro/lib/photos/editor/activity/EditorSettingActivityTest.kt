/*
 * Opens the save-settings screen with a starting path, format, size and quality, then checks what
 * pressing done hands back. Changed choices return with isChange true and are written to the
 * default shared preferences, and untouched values such as quality come back as they went in.
 * Pressing done with nothing changed reports isChange false.
 */
package com.fenvaro.lib.photos.editor.activity

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.RadioButton
import com.fenvaro.camera5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorSettingActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Starts from jpeg, size 1920 and quality 100; the tests change only format and size.
     */
    private fun open() = Robolectric.buildActivity(EditorSettingActivity::class.java,
        Intent(context, EditorSettingActivity::class.java)
            .putExtra("save_path", "Camera5").putExtra("save_image_format", "jpeg")
            .putExtra("save_image_size", 1920).putExtra("save_image_quality", 100)).setup().get()

    @Test
    fun changedFormatAndSizeGoBackAndAreStored() {
        val activity = open()
        activity.findViewById<RadioButton>(R.id.settings_format_png).performClick()
        activity.findViewById<RadioButton>(R.id.settings_size_1080).performClick()
        activity.findViewById<android.view.View>(R.id.settings_done).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(result.getBooleanExtra("isChange", false))
        assertEquals("png", result.getStringExtra("save_image_format"))
        assertEquals(1080, result.getIntExtra("save_image_size", 0))
        // Quality was not touched, so it returns with the value passed in.
        assertEquals(100, result.getIntExtra("save_image_quality", 0))
        // The choices are stored under the same keys as the extras.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("png", prefs.getString("save_image_format", null))
        assertEquals(1080, prefs.getInt("save_image_size", 0))
    }

    @Test
    fun doneWithoutChangesReportsNoChange() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.settings_done).performClick()
        // The default is true, so a missing extra fails this check just as a true value would.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("isChange", true))
    }
}
