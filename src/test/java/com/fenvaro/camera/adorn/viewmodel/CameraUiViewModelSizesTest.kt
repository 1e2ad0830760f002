/*
 * Checks that CameraUiViewModel.loadPictureSizes reports the picture ratio stored for a camera id,
 * both as the ratio string and as a parsed preview size. A camera id with nothing stored must
 * report nothing. The shared preference store is created through androidx.startup and seeded for
 * camera 1. The listener collects both callbacks for comparison.
 */
package com.fenvaro.camera.adorn.viewmodel

import android.app.Application
import androidx.startup.AppInitializer
import org.robolectric.RuntimeEnvironment
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.lib.cameracompat.CameraSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraUiViewModelSizesTest {
    @Test
    fun storedPictureRatioOfTheOpenedCameraBecomesThePreviewSize() {
        val app = RuntimeEnvironment.getApplication()
        val store = AppInitializer.getInstance(app).initializeComponent(PrefsDataStoreInitializer::class.java)
        // The key ends in the camera id, so only camera 1 has a ratio.
        store.putString("pref_camera_picture_ratio_key_1", "1280x720")
        // The store writes on a background thread.
        repeat(50) { if (store.getString("pref_camera_picture_ratio_key_1", null) == null) Thread.sleep(20) }
        val ratios = mutableListOf<String>()
        val sizes = mutableListOf<CameraSize>()
        val listener = object : CameraUiViewModel.SizeChangeListener {
            override fun onPreviewSizeChanged(size: CameraSize) { sizes += size }
            override fun onRatioChanged(ratio: String) { ratios += ratio }
        }
        val vm = CameraUiViewModel(app)

        // Camera 7 has no stored ratio.
        vm.loadPictureSizes(7, store, listener)
        vm.loadPictureSizes(1, store, listener)

        // One entry each: camera 7 reported nothing, and camera 1's "1280x720" was parsed to width
        // 1280 and height 720.
        assertEquals(listOf("1280x720"), ratios)
        assertEquals(listOf(CameraSize(1280, 720)), sizes)
    }
}
