/*
 * Checks that turning on the shutter-sound switch in SettingsActivity stores true in the store
 * from PrefsDataStoreInitializer. It also checks that a freshly built settings screen then shows
 * the switch checked. openSwitch builds the activity, checks its action bar title and finds the
 * switch in SettingsFragment by key. The store is polled rather than read once, since the test
 * does not assume the write has finished when performClick returns.
 */
package com.fenvaro.camera.core

import android.os.Looper
import androidx.preference.SwitchPreferenceCompat
import androidx.startup.AppInitializer
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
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
class SettingsActivityTest {
    private fun openSwitch(key: String): SwitchPreferenceCompat {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Settings", activity.supportActionBar?.title)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment
        return fragment.findPreference(key)!!
    }

    @Test
    fun aSwitchedSettingIsStoredAndShownOnTheNextVisit() {
        val shutterSound = openSwitch("pref_camera_shuttersound_key")
        assertFalse(shutterSound.isChecked)
        shutterSound.performClick()

        // Through AppInitializer, the same store component the app's startup uses is reached, so
        // the test reads what the switch wrote.
        val store = AppInitializer.getInstance(RuntimeEnvironment.getApplication())
            .initializeComponent(PrefsDataStoreInitializer::class.java)
        // Polls every 20 ms for up to 5000 ms; if the value never turns true, the assertion below
        // fails.
        val deadline = System.currentTimeMillis() + 5000
        while (!store.getBoolean("pref_camera_shuttersound_key", false) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(store.getBoolean("pref_camera_shuttersound_key", false))
        assertTrue(openSwitch("pref_camera_shuttersound_key").isChecked)
    }
}
