/*
 * Checks that numeric resource ids held in plain Kotlin objects point at entries of the right type
 * in the app's linked resources. Drawable, string, colour and dimen ids are resolved directly. A
 * menu id is inflated and its item count checked, and an XML id is parsed until its root element.
 */
package app.resources

import android.view.Menu
import android.widget.PopupMenu
import android.widget.FrameLayout
import com.fenvaro.camera.core.SecondaryStyleIds
import com.fenvaro.photos.gallery.data.GalleryDataResIds
import com.fenvaro.photos.gallery.simple.GallerySimpleColorIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser

/** The raw numeric ids that the code passes to Android resolve in the linked resource table. */
@RunWith(RobolectricTestRunner::class)
class RawResIdsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun drawableAndStringIdsResolve() {
        // getResourceTypeName checks the id's type without loading the resource.
        assertEquals("drawable", context.resources.getResourceTypeName(ImageResIds.imageResX))
        assertNotNull(context.getDrawable(ImageResIds.imageResSmallP))
        assertNotNull(context.getDrawable(ImageResIds.imageResN0))
        assertEquals("d", context.getString(StringResIds.stringResSmallD))
        assertEquals("color", context.resources.getResourceTypeName(GallerySimpleColorIds.dialogBackgroundDark))
        assertEquals("dimen", context.resources.getResourceTypeName(GalleryDataResIds.gridSpacing))
    }

    @Test
    fun menuAndPreferenceIdsResolve() {
        // PopupMenu supplies a real Menu to inflate into; the FrameLayout serves only as its
        // anchor.
        val menu = PopupMenu(context, FrameLayout(context)).menu
        android.view.MenuInflater(context).inflate(ColorResIds.colorRes, menu)
        // The menu resource defines exactly five items.
        assertEquals(5, menu.size())
        val parser = context.resources.getXml(SecondaryStyleIds.themeStyle)
        // Skips the prolog and any whitespace to reach the root element.
        while (parser.next() != XmlPullParser.START_TAG) Unit
        assertEquals("PreferenceScreen", parser.name)
    }
}
