/*
 * Checks EditorConfig.EditorBuilder on a plain Robolectric activity: start() is recorded by the
 * shadow rather than carried out. The tests read back the recorded intent's target class, request
 * code and extras, and check that nothing starts when no image was given.
 */
package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorConfigTest {

    @Test
    fun builderStartsEditorForResultWithExtras() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val uris = arrayListOf(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg"))
        // setShowStyle and setContainEraser are called, but no extra below checks them.
        EditorConfig.EditorBuilder(activity).setImageUris(uris)
            .setRequestCode(121).setEditorType("free")
            .setEditorStyle("white").setShowStyle(false).setContainEraser(true)
            .setPrivateDirectory(true).setImmersiveStatusBar(true)
            .build().start()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(121, started.requestCode)
        val intent = started.intent
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", intent.component!!.className)
        assertEquals(uris, intent.getParcelableArrayListExtra<Uri>("extra-image-uris"))
        assertEquals("free", intent.getStringExtra("key_editor_type"))
        assertEquals("white", intent.getStringExtra("key_editor_style"))
        assertEquals(true, intent.getBooleanExtra("key_private_directory", false))
        assertEquals(true, intent.getBooleanExtra("isImmersiveStatusBar", false))
        // key_intent_uri carries EditorConfig.packageName, not one of the image URIs.
        assertEquals(EditorConfig.packageName, intent.getStringExtra("key_intent_uri"))
        // The read default is 0, so the -1 must have been put there by the builder even though no
        // position was set.
        assertEquals(-1, intent.getIntExtra("key_select_position", 0))
    }

    @Test
    fun singleUriUsedOnlyWithoutListAndNothingStartsWithoutImages() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A builder with no images starts nothing, so the shadow has no started activity to
        // return.
        EditorConfig.EditorBuilder(activity).build().start()
        assertNull(shadowOf(activity).nextStartedActivity)

        val single = Uri.parse("file:///sdcard/c.jpg")
        // The single URI goes into a one-element list under the same extra that setImageUris uses.
        EditorConfig.EditorBuilder(activity).setSingleImageUri(single).build().start()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(arrayListOf(single), intent.getParcelableArrayListExtra<Uri>("extra-image-uris"))
    }
}
