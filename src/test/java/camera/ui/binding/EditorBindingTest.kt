/*
 * Checks the editor base layout's generated binding. Both top bars must sit inside the collapsing
 * layout, and the container and gift icons must carry the ids from AppId. One click listener is
 * given to both bars, four views are clicked, and the ids the listener receives are compared in
 * order.
 */
package camera.ui.binding

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.fenvaro.camera.core.AppId
import com.fenvaro.camera5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorBindingTest {

    @Test
    fun topBarInflatesWithBothBarsBoundAndHandsCardClicksToTheListener() {
        // Inflated with the app theme so that theme attributes in the layouts resolve.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = EditorBaseBinding.inflate(LayoutInflater.from(context), null)

        // The normal and pinned bars are both direct children of the same collapsing layout.
        assertSame(binding.collapsingLayout, binding.topBarNormal.root.parent)
        assertSame(binding.collapsingLayout, binding.topBarPinned.root.parent)
        assertEquals(AppId.CONTAINER, binding.fragmentContainer.id)
        assertNotNull(binding.topBarNormal.giftSwitch.findViewById<ImageView>(AppId.GIFT_ICON))
        assertNotNull(binding.topBarPinned.giftSwitch.findViewById<ImageView>(AppId.GIFT_PIN_ICON))

        val clicked = mutableListOf<Int>()
        val listener = View.OnClickListener { clicked += it.id }
        binding.topBarNormal.setClickListener(listener)
        binding.topBarPinned.setClickListener(listener)
        // Runs any main-looper work queued by inflation or setClickListener before clicking.
        shadowOf(Looper.getMainLooper()).idle()

        binding.topBarNormal.cardTop.performClick()
        binding.topBarNormal.cardExtra.performClick()
        binding.topBarPinned.buttonTop.performClick()
        binding.topBarPinned.cardMiddle.performClick()
        // The listener receives each clicked view's own id. cardTop, cardExtra, buttonTop and
        // cardMiddle therefore carry the previewReady, giftSwitch, appBarExpand and
        // recordingStopped ids, in click order.
        assertEquals(listOf(AppId.previewReady, AppId.giftSwitch, AppId.appBarExpand, AppId.recordingStopped), clicked)
    }
}
