/*
 * Checks under Robolectric that the colours ResourceLoader hands to its EditorHost carry over from
 * one BackgroundRepository to a second one built on the same context, and that the background page
 * then matches them. The callback only records the list; the test polls for it before it uses
 * either repository.
 */
package viewmodel

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.callback.EditorHost
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.editor.view.BackgroundFragment
import androidx.fragment.app.Fragment
import editor.BackgroundItem
import loader.ResourceLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import poster.StickerItem

@RunWith(RobolectricTestRunner::class)
class BackgroundRepositoryTest {

    @Test
    fun bundledColoursAreLoadedAndKeptForTheNextEditor() {
        val context = RuntimeEnvironment.getApplication()
        var received: List<BackgroundItem>? = null
        val host = object : EditorHost {
            override fun onFragmentClosed(fragment: Fragment) {}
            override fun onBackgroundItemsChanged(items: List<BackgroundItem>) { received = items }
            override fun onStickerSelected(item: StickerItem, position: Int) {}
            override fun showAd() {}
        }
        ResourceLoader(context, host).load()
        // Idling the main looper runs whatever has been posted to it, and the sleep gives any
        // background loading time. The loop ends once the callback sets received, or after 5 s, in
        // which case the !! below throws a NullPointerException.
        val deadline = System.currentTimeMillis() + 5000
        while (received == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val items = received!!
        assertEquals("#ffffff", items[0].colorName)
        // Straight from the loader, the second item's stroke colour is 0. After the repository
        // round trip below, the same position is expected to hold 0xFF000000.
        assertEquals(0, items[1].strokeColor)

        val repository = BackgroundRepository(context)
        repository.setItems(items)
        items.forEach { repository.load(it.colorName) }

        // This is a fresh instance, so the list set and loaded through the first repository has to
        // outlive that instance.
        val kept = BackgroundRepository(context).items.value!!
        assertEquals(items.size, kept.size)
        assertEquals(0xFF000000.toInt(), kept[1].strokeColor)
        assertEquals(0xFFF44336.toInt(), kept[2].strokeColor)

        // The background page shows a swatch for each loaded colour, white first.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BackgroundFragment()).commitNow()
        assertEquals(items.size, activity.findViewById<LinearLayout>(R.id.ef_background_colors).childCount)
    }
}
