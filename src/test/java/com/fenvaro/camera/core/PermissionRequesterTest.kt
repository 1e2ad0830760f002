/*
 * Checks under Robolectric that PermissionRequester answers at once for a permission already
 * granted. For one not granted, it first shows an explaining dialog and asks the system only after
 * that dialog's OK button is pressed. A small AppCompat host activity builds the requester in
 * onCreate. The test reads both the callback's answers and the shadow activity's last permission
 * request.
 */
package com.fenvaro.camera.core

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {
    class HostActivity : AppCompatActivity() {
        lateinit var requester: PermissionRequester
        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme is set before super.onCreate, since AppCompat activities need an
            // AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
            requester = PermissionRequester(this)
        }
    }

    @Test
    fun grantedPermissionsAnswerAtOnceOthersAreExplainedFirst() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answers = mutableListOf<Boolean>()

        val asked = activity.requester.requestPermissions(arrayOf(Manifest.permission.CAMERA), function = { answers += it })
        // A false return means no system request was made; the callback has already run with true.
        assertFalse(asked)
        assertEquals(listOf(true), answers)

        assertTrue(activity.requester.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), function = { answers += it }))
        // Runs pending main-thread work so the dialog can be found.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // While the dialog shows, the RECORD_AUDIO callback has not run, so the list still holds
        // only the camera's answer.
        assertEquals(listOf(true), answers)
        dialog.findViewById<View>(R.id.permission_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Only after OK is the system asked, and for exactly the one permission.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }
}
