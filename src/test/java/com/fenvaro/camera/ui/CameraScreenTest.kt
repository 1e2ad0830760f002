package com.fenvaro.camera.ui

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.fenvaro.camera.adorn.utils.CameraUtils
import org.robolectric.shadows.ShadowCamera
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
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera5.activity.MainCameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertNotNull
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
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.Executors
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The camera screen as MainCameraActivity shows it: a user taps its controls. */
@RunWith(RobolectricTestRunner::class)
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
    fun beautyLevelSliderMovesAndResets() {
        val beauty = ViewModelProvider(activity)[BeautyParamsViewModel::class.java]
        click(labelled("Camera beauty"))
        assertEquals(BottomState.Beauty, uiViewModel.bottomState.value)
        val start = beauty.levelLiveData.value
        val slider = nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        slider.config[SemanticsActions.SetProgress].action!!.invoke(0.8f)
        idle()
        assertEquals(0.8f, beauty.levelLiveData.value!!, 0.01f)
        assertNotEquals(start, beauty.levelLiveData.value)

        // The reset button beside the panel's close label asks first.
        val bar = nodes().first { n -> n.children.any { text(it).contains("美颜") } }
        click(bar.children.first { it.config.getOrNull(SemanticsActions.OnClick) != null && text(it).isEmpty() })
        click(labelled("Confirm", dialogRoot()))
        assertEquals(start, beauty.levelLiveData.value)
    }

    @Test
    fun choosingALutNotYetDownloadedStartsItsDownload() {
        val dao = app.faCameraDb.selroLiaDao()
        db {
            dao.insertGroups(listOf(LutFilterGroup(1, 0.8f, "warm", 0, "Warm", "warm.png", 1)))
            dao.insertFilters(listOf(LutFilter(11, "sunset", 1, 0, "Sunset", "sunset.png", "sunset.png", 0.8f, 1, false, false, false)))
        }
        click(labelled("Camera filter"))
        assertEquals(BottomState.Filter, uiViewModel.bottomState.value)
        val tile = waitFor { nodes().firstOrNull { n -> n.children.any { "Sunset" in text(it) } } }
        click(tile.children.last { it.config.getOrNull(SemanticsActions.OnClick) != null })
        // The download's request id is stored with the filter once it is queued.
        assertNotNull(waitFor { db { dao.getFiltersByGroupId(1) }.single().requestUUID })
        assertFalse(db { dao.getFiltersByGroupId(1) }.single().isDownloaded)
    }

    @Test
    fun topMenuControlsChangeTheViewModelsState() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
        activity.getSurfaceListener().onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 1920)
        waitFor { uiViewModel.preferenceGroup.value }

        // The store writes its values in the background: the menu's own reads may lag a click.
        val store = activity.getPreferenceStore()!!
        click(labelled("Flash"))
        assertEquals(BluetoothPhase.FlashBt, uiViewModel.menuState.value)
        assertEquals("1", waitFor { store.getString("pref_camera_flash_mode_key", "0").takeIf { it == "1" } })
        click(labelled("Timer"))
        assertEquals(BluetoothPhase.DefaultBt, uiViewModel.menuState.value)
        assertTrue(uiViewModel.clickMenuString.value!!.startsWith("Timer"))
        assertEquals("3", waitFor { store.getString("pref_camera_timer_key", "0").takeIf { it == "3" } })
        // The switch opens the front camera, whose preference group is published in its turn.
        click(labelled("Switch camera"))
        assertEquals(1, waitFor { uiViewModel.selectedIndex.value.takeIf { it == 1 } })
        // The ratio opens its icons popup; Compose's popup polls its position on every frame, so
        // the looper is not run after this click.
        labelled("Picture ratio").config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(true, uiViewModel.menuPopup.value)
    }

    @Test
    fun stickerPanelChoosesAStickerAndDeletesLocalOnesAfterConfirming() {
        val dao = app.faCameraDb.adornDao()
        db {
            dao.insertAdornGroups((1L..4L).map { AdornGroup(it, "g$it", "Group $it", "g.png", it.toInt(), 0, 0) })
            dao.insertAdorns(*(1L..4L).map { Adorn(10 + it, it, "Sticker $it", "s$it.png", "s$it.zip", isHot = true, isDownloaded = true) }.toTypedArray())
        }
        // With the camera allowed, the bottom bar's sticker button is the only one of that name.
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
        click(labelled("Camera sticker"))
        assertEquals(BottomState.Sticker, uiViewModel.bottomState.value)

        // The pager opens on the popular page; a sticker's button shows only its picture.
        labelled("Popular")
        click(waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && text(it) == listOf("") } })
        assertEquals(11L, uiViewModel.selectedAdorn.value!!.adorn!!.id)

        click(labelled("Local"))
        click(labelled("Sticker deleted"))
        click(waitFor { nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } })
        click(labelled("Delete(4)"))
        click(labelled("OK", dialogRoot()))
        assertEquals(emptyList<Adorn>(), waitFor { db { dao.getDownloadedAdorns() }.takeIf { it.isEmpty() } })
        // The sticker in use was among them, so it is taken off the preview.
        assertNull(uiViewModel.selectedAdorn.value!!.adorn)
    }

    @Before
    fun setUp() {
        // WorkManager outlives one test's application.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        server.start()
        StorageUtils.setLocalServer(server.url("/").toString())
    }

    @After
    fun tearDown() {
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
        val activity = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get()
        idle()
        return activity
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

    private fun dialogRoot(): ViewRootForTest = root(ShadowDialog.getLatestDialog().window!!.decorView)!!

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
}
