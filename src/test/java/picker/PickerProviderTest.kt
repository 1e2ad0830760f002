/*
 * Checks the intent that PickerProvider's launcher starts for result: its target, its request code
 * and its maximum selection count.
 */
package picker

import android.app.Activity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickerProviderTest {
    /** The editor's picker opens the gallery's select screen for one image, for the given request. */
    @Test
    fun opensTheGallerySelectScreenForOneImage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The 11 comes back as the request code and the 1 as the args-max-select-count extra, per
        // the assertions below.
        PickerProvider.get().launcher.launch(activity, null, 11, 1)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, started.intent.component!!.className)
        assertEquals(11, started.requestCode)
        // A missing extra would read the default 0 and fail.
        assertEquals(1, started.intent.getIntExtra("args-max-select-count", 0))
    }
}
