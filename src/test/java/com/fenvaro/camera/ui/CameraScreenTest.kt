package com.fenvaro.camera.ui

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import com.fenvaro.camera.adorn.utils.CameraUtils
import org.robolectric.shadows.ShadowCamera
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.core.CameraActivity
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.R
import com.fenvaro.camera.core.SaveVideoOrPhotoActivity
import com.fenvaro.camera.facear.FaceArCallback
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera5.activity.MainCameraActivity
import com.fenvaro.lib.cameracompat.CameraCompat
import com.fenvaro.lib.cameracompat.CameraSize
import com.fenvaro.lib.cameracompat.preferences.IconListPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.fenvaro.camera.core.BluetoothPhase
import androidx.work.WorkManager
import androidx.work.Configuration
import com.fenvaro.camera.fa.data.faCameraDb
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.fa.data.AdornGroup
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutFilterGroup
import common.StorageUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.concurrent.Executors
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/**
 * The camera screen as MainCameraActivity shows it on a phone's screen: a user touches its
 * controls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CameraScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val io = Executors.newSingleThreadExecutor()
    private val server = MockWebServer()
    private val activity by lazy { start() }
    private val uiViewModel by lazy { ViewModelProvider(activity)[CameraUiViewModel::class.java] }

    @Test
    fun shutterTabSwitchesBetweenPhotoAndVideo() {
        assertEquals(HomeTab.Photo, uiViewModel.shutterMode.value ?: HomeTab.Photo)
        click(labelled("Video"))
        assertEquals(HomeTab.Video, uiViewModel.shutterMode.value)
        click(labelled("Photo"))
        assertEquals(HomeTab.Photo, uiViewModel.shutterMode.value)
    }

    @Test
    fun beautyOptionAndSliderFollowTheFingerAndReset() {
        val beauty = ViewModelProvider(activity)[BeautyParamsViewModel::class.java]
        touch(labelled("Camera beauty"))
        assertEquals(BottomState.Beauty, uiViewModel.bottomState.value)
        touch(labelled("Skin Smooth"))
        assertEquals(BeautyMode.Smooth, beauty.optionLiveData.value)
        val start = beauty.levelLiveData.value!!

        // A drag from the thumb leaves it under the finger; the renderer gets the level.
        val slider = nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }.boundsInWindow
        val thumb = 8 * activity.resources.displayMetrics.density
        fun x(level: Float) = slider.left + thumb + level * (slider.width - 2 * thumb)
        drag(x(start), x(0.8f), slider.center.y)
        assertEquals(0.8f, beauty.levelLiveData.value!!, 0.005f)
        assertEquals(0.8f * 0.5f, renderer().getSmoothLevel(), 0.005f)
        drag(x(0.8f), x(0.25f), slider.center.y)
        assertEquals(0.25f, beauty.levelLiveData.value!!, 0.005f)

        // The reset button beside the panel's close label asks first.
        val bar = nodes().first { n -> n.children.any { text(it).contains("美颜") } }
        touch(bar.children.first { it.config.getOrNull(SemanticsActions.OnClick) != null && text(it).isEmpty() })
        touch(labelled("Confirm", dialogRoot()), ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(start, beauty.levelLiveData.value)
    }

    @Test
    fun aFilterDownloadsWhenChosenAndReachesTheRendererUnlessTheServerFails() {
        val dao = app.faCameraDb.selroLiaDao()
        db {
            dao.insertGroups(listOf(LutFilterGroup(1, 0.8f, "warm", 0, "Warm", "warm.png", 1)))
            dao.insertFilters(listOf(
                LutFilter(11, "sunset", 1, 0, "Sunset", "sunset.png", "sunset.png", 0.8f, 1, false, false, false),
                LutFilter(12, "dawn", 1, 0, "Dawn", "dawn.png", "dawn.png", 0.8f, 2, false, false, false),
            ))
        }
        // The server has the dawn table and fails the sunset one.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/facamera/luts/warm/dawn.png") MockResponse().setBody("dawn lut") else MockResponse().setResponseCode(404)
        }
        // The device's network is up and validated, as the downloads' constraint asks.
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        touch(labelled("Camera filter"))
        assertEquals(BottomState.Filter, uiViewModel.bottomState.value)

        touch(tile("Sunset"))
        waitFor { server.requestCount.takeIf { it > 0 } }
        assertFalse(db { dao.getFilterById(11) }.isDownloaded)
        assertFalse(renderer().isLutReady())

        touch(tile("Dawn"))
        waitFor { renderer().isLutReady().takeIf { it } }
        assertEquals("dawn lut", File(renderer().getLutPath()).readText())
        assertTrue(db { dao.getFilterById(12) }.isDownloaded)
    }

    @Test
    fun topMenuTogglesHandOnTheValueJustChosen() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // The app's flash "on" is the torch, which the preview's frames need.
        Camera.open(0).apply { parameters.set("flash-mode-values", "auto,on,off,torch"); release() }
        openCamera()

        // The store writes its values in the background; the camera and the label do not wait.
        val store = activity.getPreferenceStore()!!
        touch(labelled("Flash"))
        assertEquals(BluetoothPhase.FlashBt, uiViewModel.menuState.value)
        assertEquals(CameraCompat.FlashMode.TORCH, activity.getCamera()!!.getParameters()!!.getFlashMode())
        assertEquals("Flash On", uiViewModel.clickMenuString.value)
        assertEquals("1", waitFor { store.getString("pref_camera_flash_mode_key", "0").takeIf { it == "1" } })
        // The label's toast closes by itself, after which the next touch reaches the menu.
        waitFor { (uiViewModel.clickMenu.value == false).takeIf { it } }
        touch(labelled("Timer"))
        assertEquals(BluetoothPhase.DefaultBt, uiViewModel.menuState.value)
        assertEquals("Timer 3" + app.getString(R.string.up_text), uiViewModel.clickMenuString.value)
        // The switch opens the front camera, whose preference group is published in its turn.
        click(labelled("Switch camera"))
        assertEquals(1, waitFor { uiViewModel.selectedIndex.value.takeIf { it == 1 } })
    }

    @Test
    fun aRatioChosenInThePopupChangesThePreviewAndThePicture() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Robolectric's camera has 4:3 sizes alone: this one also has 16:9 and 1:1.
        Camera.open(0).apply {
            parameters.set("picture-size-values", "800x600,1280x720,720x720")
            parameters.set("preview-size-values", "800x600,1280x720,720x720")
            release()
        }
        val viewfinder = openCamera()
        assertEquals(CameraSize(1280, 720), activity.getCurrentPreviewSize())

        // Compose's popup asks for a frame on every frame: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        touch(labelled("Picture ratio"))
        val popup = windows().last()
        val ratio = uiViewModel.preferenceGroup.value!!.findPreference("pref_camera_picture_ratio_key") as IconListPreference
        val icons = nodes(root(popup)!!).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        assertEquals(ratio.entryValues.size, icons.size)
        touch(icons[ratio.entryValues.indexOfFirst { it == "800x600" }], popup)
        ShadowChoreographer.setPaused(false)
        idle()
        assertEquals(false, uiViewModel.menuPopup.value)

        // The preview waits for the viewfinder to take the new ratio, which its view reports.
        assertEquals(CameraSize(800, 600), waitFor { uiViewModel.previewSize.value.takeIf { it == CameraSize(800, 600) } })
        repeat(20) { nodes(); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        assertEquals(0.75f, viewfinder.height.toFloat() / viewfinder.width, 0.01f)
        viewfinder.surfaceTextureListener!!.onSurfaceTextureSizeChanged(SurfaceTexture(false), viewfinder.width, viewfinder.height)
        waitFor { activity.getCamera()!!.isPreviewing().takeIf { it } }
        assertEquals(CameraSize(800, 600), activity.getCurrentPreviewSize())

        // The shutter's picture has the ratio chosen.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        uiViewModel.viewEvent.value!!.handle(ViewEvent.Retry)
        val shot = waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == SaveVideoOrPhotoActivity::class.java.name } }
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shot.data!!.path, size)
        assertEquals(0.75f, size.outHeight.toFloat() / size.outWidth, 0.01f)
    }

    @Test
    fun stickerPanelChoosesAStickerAndDeletesLocalOnesAfterConfirming() {
        val dao = app.faCameraDb.adornDao()
        db {
            dao.insertAdornGroups((1L..4L).map { AdornGroup(it, "g$it", "Group $it", "g.png", it.toInt(), 0, 0) })
            dao.insertAdorns(*(1L..4L).map { Adorn(10 + it, it, "Sticker $it", "s$it.png", "s$it.zip", "t$it.png", isHot = true, isDownloaded = true) }.toTypedArray())
        }
        // With the camera allowed, the bottom bar's sticker button is the only one of that name.
        touch(labelled("Camera sticker"))
        assertEquals(BottomState.Sticker, uiViewModel.bottomState.value)

        // The pager opens on the popular page; a sticker's button shows only its picture. The
        // renderer gets the sticker's files.
        labelled("Popular")
        touch(waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && text(it) == listOf("") } })
        assertEquals(11L, uiViewModel.selectedAdorn.value!!.adorn!!.id)
        assertTrue(renderer().isAdornReady())
        assertTrue(renderer().getImagePath().endsWith("/t1.png"))

        touch(labelled("Local"))
        touch(labelled("Sticker deleted"))
        touch(waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } })
        // Cancel keeps them; OK deletes them.
        touch(labelled("Delete(4)"))
        touch(labelled("Cancel", dialogRoot()), ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(4, db { dao.getDownloadedAdorns() }.size)
        touch(labelled("Delete(4)"))
        touch(labelled("OK", dialogRoot()), ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(emptyList<Adorn>(), waitFor { db { dao.getDownloadedAdorns() }.takeIf { it.isEmpty() } })
        // The sticker in use was among them, so it is taken off the preview.
        assertNull(uiViewModel.selectedAdorn.value!!.adorn)
        assertFalse(renderer().isAdornReady())
    }

    @Before
    fun setUp() {
        // The downloads run in WorkManager, which the app's startup provider sets up.
        WorkManager.initialize(app, Configuration.Builder().build())
        server.start()
        StorageUtils.setLocalServer(server.url("/").toString())
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
    }

    @After
    fun tearDown() {
        ShadowChoreographer.setPaused(false)
        endCameraScreen(screen?.get())
        WorkManager.getInstance(app).cancelAllWork()
        // The camera database outlives one test's application: its seeds must not reach others.
        db { app.faCameraDb.clearAllTables() }
        StorageUtils.setLocalServer(null)
        server.shutdown()
    }

    private fun <T> db(block: () -> T): T = io.submit<T> { block() }.get()

    /** Room and its LiveData load off the main thread: waits for what they bring. */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(50) {
            value()?.let { return it }
            Thread.sleep(100)
            idle()
        }
        return value()!!
    }

    private fun start(): MainCameraActivity {
        // The camera screen needs GL ES above 3.0.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        val activity = Robolectric.buildActivity(MainCameraActivity::class.java).setup().also { screen = it }.get()
        idle()
        return activity
    }

    private var screen: ActivityController<MainCameraActivity>? = null

    /** Hands the viewfinder a surface, as its view would, and waits for the preview group. */
    private fun openCamera(): TextureView {
        val viewfinder = viewfinder(activity.window.decorView)!!
        viewfinder.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 1920)
        waitFor { uiViewModel.preferenceGroup.value }
        waitFor { activity.getCamera()?.isPreviewing()?.takeIf { it } }
        return viewfinder
    }

    /** What the camera screen hands to the face-AR renderer. */
    private fun renderer(): FaceArCallback =
        CameraActivity::class.java.getDeclaredField("faceArCallback").apply { isAccessible = true }.get(activity) as FaceArCallback

    /** A filter's tile, the button before its title, waited for until the panel lists it. */
    private fun tile(title: String): SemanticsNode {
        val row = waitFor { nodes().firstOrNull { n -> n.children.any { title in text(it) } } }.children
        return row.subList(0, row.indexOfFirst { title in text(it) }).last { it.config.getOrNull(SemanticsActions.OnClick) != null }
    }

    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun text(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Waits for the node: lazy lists and pagers fill in only over layout passes. */
    private fun labelled(label: String, root: ViewRootForTest = root(activity.window.decorView)!!): SemanticsNode =
        waitFor { nodes(root).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && label in text(it) } }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** A finger's tap at the node's centre, in the window [view] roots. */
    private fun touch(node: SemanticsNode, view: View = activity.window.decorView) {
        val at = node.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        idle()
    }

    /** A finger's drag along y from x0 to x1, in ten steps. */
    private fun drag(x0: Float, x1: Float, y: Float) {
        val view = activity.window.decorView
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (step in 1..10) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0))
        idle()
    }

    private fun dialogRoot(): ViewRootForTest = root(ShadowDialog.getLatestDialog().window!!.decorView)!!

    /** The windows on screen, the activity's first; a popup adds its own. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        return ArrayList(views.get(global.getMethod("getInstance").invoke(null)) as List<View>)
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(root: ViewRootForTest = root(activity.window.decorView)!!): List<SemanticsNode> {
        // Robolectric runs no layout pass of its own after a change.
        root.measureAndLayoutForTest()
        return all(root.semanticsOwner.rootSemanticsNode)
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun root(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) root(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun viewfinder(view: View): TextureView? {
        if (view is TextureView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) viewfinder(view.getChildAt(i))?.let { return it }
        return null
    }
}
