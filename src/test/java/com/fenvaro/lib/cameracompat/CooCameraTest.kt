/*
 * Runs CooCamera on Robolectric's shadow cameras inside a bare AppCompat activity. Recorder is the
 * UICallback: it keeps the camera handed to onCameraCreated and logs opening, preview, shutter,
 * picture, focus and closing as strings in arrival order. Its other answers include a 1080 by 1920
 * preview rect, back facing and no mirroring. Each test adds shadow cameras and registers the
 * recorder after create and before start. It then checks the log and the camera's state through
 * the activity's lifecycle, and the second test maps a tap to a focus area.
 */
package com.fenvaro.lib.cameracompat

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CooCameraTest {
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, since AppCompatActivity needs an AppCompat
            // theme in place when it sets up.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }
    }

    private class Recorder(private val activity: AppCompatActivity) : CooCamera.UICallback {
        val events = mutableListOf<String>()
        var camera: CooCamera? = null
        var picture: ByteArray? = null
        override val context: Context get() = activity
        override fun onCameraCreated(camera: CooCamera?) { this.camera = camera }
        override fun onCameraOpened(cameraId: Int) { events += "opened $cameraId" }
        override fun onCameraConfigured(cameraId: Int) {}
        override fun getPreviewSurface(): SurfaceTexture = SurfaceTexture(false)
        override fun onConfigurePreview(params: CooCamera.PreviewParams) {}
        override fun onPreviewStarted() { events += "preview" }
        override fun onPreviewSizeChanged(width: Int, height: Int) {}
        override fun onShutter() { events += "shutter" }
        override fun onPictureTaken(data: ByteArray?, format: Int) {
            // JPEG is logged as jpeg, and any other format as its number.
            events += "picture ${if (format == ImageFormat.JPEG) "jpeg" else format}"
            picture = data
        }
        override fun onCaptureParams(params: CooCamera.CaptureParams) {}
        override fun onRecordParams(params: CooCamera.RecordParams) {}
        override fun onRecordingChanged(recording: Boolean) {}
        override fun onFocusChanged(focused: Boolean) { events += "focused $focused" }
        override fun onCameraStateChanged(enabled: Boolean) {}
        override fun onCameraClosed(camera: CooCamera?) { events += "closed" }
        override fun getCameraFacing(): Int = CooCamera.FACING_BACK
        override fun getDeviceOrientation(): Int = 0
        override fun getFocusOverlay(): FocusOverlay.Indicator = object : FocusOverlay.Indicator {
            override fun showStart(x: Float, y: Float) {}
            override fun showSuccess() {}
            override fun showFail() {}
            override fun clear() {}
        }
        override fun getPreviewRect(): Rect = Rect(0, 0, 1080, 1920)
        override fun isMirrorEnabled(): Boolean = false
    }

    private fun addCamera(id: Int, facing: Int) {
        // Every added camera reports a sensor orientation of 90.
        ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing; orientation = 90 })
    }

    @Test
    fun opensOnResumeStartsPreviewTakesPictureAndClosesOnPause() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK)
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT)
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val recorder = Recorder(controller.get())
        // Registration must hand over the camera through onCameraCreated, since the !! on the next
        // line needs it.
        CooCamera.register(controller.get(), recorder)
        val camera = recorder.camera!!

        controller.start().resume()
        // Resume opens the back camera, id 0, and starts its preview, with nothing else logged.
        assertEquals(listOf("opened 0", "preview"), recorder.events)
        assertTrue(camera.isPreviewing())
        assertNotNull(camera.getCharacteristics())
        // The back camera gives 90, the same as its sensor orientation, with the device at 0.
        assertEquals(90, camera.getDisplayOrientation(CooCamera.FACING_BACK))

        camera.takePicture()
        assertTrue(recorder.events.containsAll(listOf("shutter", "picture jpeg")))

        camera.switchCamera(CooCamera.FACING_FRONT)
        // Switching to front opens the shadow camera with id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())

        controller.pause()
        // Pause closes the camera, so closed is the last event.
        assertEquals("closed", recorder.events.last())
        assertFalse(camera.isOpened())
    }

    @Test
    fun aTapOnTheUprightPreviewFocusesOnTheSensorPointUnderIt() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK)
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val recorder = Recorder(controller.get())
        CooCamera.register(controller.get(), recorder)
        controller.start().resume()
        val camera = recorder.camera!!
        val parameters = camera.getParameters()!!.raw
        // Lets the shadow parameters report room for one focus area; the assertion below reads
        // that single area back.
        Shadow.extract<ShadowCamera.ShadowParameters>(parameters).setMaxNumFocusAreas(1)

        // Near the top middle of the 1080 x 1920 preview: the sensor, turned 90 degrees, has it
        // near its left middle.
        camera.focusAt(540, 192)
        // Focus areas use the camera's -1000 to 1000 space. The tap's x of 540 out of 1080 maps to
        // 0, and its y of 192 out of 1920 maps to -800. Turned 90 degrees, that is sensor point
        // (-800, 0), and a box 200 wide around it gives (-900, -100, -700, 100).
        assertEquals(Rect(-900, -100, -700, 100), camera.getParameters()!!.raw.focusAreas!!.single().rect)
    }
}
