/*
 * Checks PictureSizeSettings against an in-memory PreferenceDataStore. applyDefaultSizes stores
 * each camera's allowed picture sizes and a default ratio, and the back camera takes the ratio
 * already chosen for the front one. getPreferenceGroup drops the flash entries for a camera
 * without a flash and offers one ratio entry per allowed aspect. Every camera gets the same seven
 * sizes, so expected values can be traced by hand.
 */
package com.fenvaro.camera.fa.prefs

import androidx.preference.PreferenceDataStore
import com.fenvaro.camera.core.SettingsGroup
import com.fenvaro.lib.cameracompat.CameraCapabilities
import com.fenvaro.lib.cameracompat.CameraCompat
import com.fenvaro.lib.cameracompat.CameraSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PictureSizeSettingsTest {
    /**
     * Only strings are kept, in a plain map; getString returns defValue when the key is absent or
     * holds null.
     */
    private class MemoryStore : PreferenceDataStore() {
        val values = HashMap<String, String?>()
        override fun putString(key: String, value: String?) { values[key] = value }
        override fun getString(key: String, defValue: String?): String? = values[key] ?: defValue
    }

    /**
     * The seven sizes include 1920x1080, whose area is too large, and 1200x500, whose ratio is not
     * allowed.
     */
    private fun capabilities(id: Int, vararg flash: CameraCompat.FlashMode) = CameraCapabilities(
        id,
        listOf(640 to 480, 1280 to 720, 960 to 960, 1920 to 1080, 1280 to 960, 1200 to 500, 720 to 720)
            .map { CameraSize(it.first, it.second) }.toMutableList(),
        emptyList(), flash.toList(), 0, 90,
    )

    @Test
    fun storesTheAllowedSizesPerCameraAndListsOneRatioEntryEach() {
        val store = MemoryStore()
        val settings = PictureSizeSettings(store, RuntimeEnvironment.getApplication())

        settings.applyDefaultSizes(1, capabilities(1))
        // Area at most 1280x1280, only 4:3, 16:9, 1:1 or the screen's ratio, largest first.
        assertEquals("1280x960,1280x720,960x960,720x720,640x480", store.values["pref_front_picture_sizes_key"])
        // The front camera's default ratio is the first, largest stored size.
        assertEquals("1280x960", store.values["pref_camera_picture_ratio_key_1"])

        store.values["pref_camera_picture_ratio_key_1"] = "960x960"
        settings.applyDefaultSizes(0, capabilities(0))
        // The back camera follows the ratio chosen for the front one.
        assertEquals("960x960", store.values["pref_camera_picture_ratio_key_0"])
        assertEquals("1280x960", store.values["pref_camera_video_ratio_key_0"])

        val group = settings.getPreferenceGroup(SettingsGroup.DEFAULT, 0, capabilities(0, CameraCompat.FlashMode.OFF))
        // Without a flash the flash settings go; the back camera never shows the front one's.
        assertNull(group.findPreference("pref_camera_flash_mode_key"))
        assertNull(group.findPreference("pref_camera_front_flash_mode_key"))
        val ratio = group.findPreference("pref_camera_picture_ratio_key") as PictureRatioPreference
        // One entry each for 16:9, 4:3 and 1:1, each the largest size of its ratio, so 640x480 and
        // 720x720 are not offered.
        assertEquals(listOf("1280x720", "1280x960", "960x960"), ratio.entryValues.map { it.toString() })
        assertEquals("960x960", ratio.value)

        // Choosing an entry writes its value back under the camera's own key, with the _0 suffix.
        ratio.valueIndex = 0
        assertEquals("1280x720", store.values["pref_camera_picture_ratio_key_0"])
    }
}
