package camera.ui.binding

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.core.AppId
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera5.activity.MainCameraActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import com.fenvaro.camera5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EditorBindingTest {

    @Test
    fun topBarInflatesWithBothBarsBoundAndHandsCardClicksToTheListener() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = EditorBaseBinding.inflate(LayoutInflater.from(context), null)

        assertSame(binding.collapsingLayout, binding.topBarNormal.root.parent)
        assertSame(binding.collapsingLayout, binding.topBarPinned.root.parent)
        assertEquals(AppId.CONTAINER, binding.fragmentContainer.id)
        assertNotNull(binding.topBarNormal.giftSwitch.findViewById<ImageView>(AppId.GIFT_ICON))
        assertNotNull(binding.topBarPinned.giftSwitch.findViewById<ImageView>(AppId.GIFT_PIN_ICON))

        val clicked = mutableListOf<Int>()
        val listener = View.OnClickListener { clicked += it.id }
        binding.topBarNormal.setClickListener(listener)
        binding.topBarPinned.setClickListener(listener)
        shadowOf(Looper.getMainLooper()).idle()

        binding.topBarNormal.cardTop.performClick()
        binding.topBarNormal.cardExtra.performClick()
        binding.topBarPinned.buttonTop.performClick()
        binding.topBarPinned.cardMiddle.performClick()
        assertEquals(listOf(AppId.previewReady, AppId.giftSwitch, AppId.appBarExpand, AppId.recordingStopped), clicked)
    }

    @Test
    fun cameraEditorTabsTopBarCardOpensThePickerForItsMode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*CameraUtils.getCameraAudioPermissions())
        // the camera screen needs GL ES above 3.0
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        val camera = Robolectric.buildActivity(MainCameraActivity::class.java).setup().get()
        val screen = shadowOf(camera)
        while (screen.nextStartedActivityForResult != null) Unit

        ViewModelProvider(camera)[CameraUiViewModel::class.java].updateShutterMode(HomeTab.Editor)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        camera.window.decorView.findViewById<View>(AppId.recordingStopped).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val picker = screen.nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(115, picker.requestCode)
    }
}
