/*
 * Runs the detail screen over one seeded camera photo and moves it into the private area through
 * the PIN flow. Pressing the bottom edit action shows a PIN fragment instead of starting an
 * activity. Entering a first PIN leads to a request started for a result, which the test answers
 * with RESULT_OK. The test then checks that the private container is hidden, that the repository
 * lists the photo as private, and that HomeSettings keeps the PIN. MediaFixtures seeds media
 * before each test; tearDown ends the activity and releases GalleryRepository.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import app.settings.HomeSettings
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.pinview.fragment.PinFragment
import kotlinx.coroutines.runBlocking
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The gallery's detail screen: its extra action moves the item into the private vault behind the PIN. */
@RunWith(RobolectricTestRunner::class)
class GalleryDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cameraDir = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
    /**
     * Kept in a field so tearDown can end the activity even when the test fails partway; it stays
     * null if the activity was never built.
     */
    private var controller: ActivityController<GalleryDetailActivity>? = null

    @Before
    fun setUp() = MediaFixtures.setUp(app)

    @After
    fun tearDown() {
        // The activity goes through its remaining lifecycle in order before the repository is
        // released.
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    /**
     * Advances the main looper's clock by 500 ms, running every task that falls due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Runs the main looper until [done] holds, letting the repository's IO work finish. */
    @Test
    fun theExtraActionMovesTheItemIntoTheVaultOnceThePinIsSet() {
        MediaFixtures.add(app, File(cameraDir, "a.jpg"), System.currentTimeMillis())
        val repository = runBlocking { GalleryRepository.create(app) }
        // The shared media list is filled before the activity starts, so the detail screen opens
        // with the seeded photo.
        GalleryLiveData.mediaListLiveData.value = runBlocking { repository.getMediaByType(0) }
        GalleryLiveData.countLiveData.value = 0
        val c = Robolectric.buildActivity(GalleryDetailActivity::class.java, Intent(app, GalleryDetailActivity::class.java)).setup()
        // Stored before any assertion, so tearDown still ends the activity if an assertion fails.
        controller = c
        val activity = c.get()
        idle()

        activity.findViewById<View>(R.id.bottom_control_edit).performClick()
        idle()
        // The vault's action opens nothing else (no editor).
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // single() fails if there is no PinFragment or more than one.
        val pin = activity.supportFragmentManager.fragments.filterIsInstance<PinFragment>().single()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.detail_private_container).visibility)
        pin.enterPin("1234")
        // The PIN is handled off the main thread, so the test polls until the for-result request
        // appears.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        // The requested activity never runs under Robolectric; the test answers it as approved,
        // with RESULT_OK and no data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        // The move finishes in the background; the test polls until the private listing is
        // non-empty.
        waitFor { runBlocking { repository.getItemsByType(0) }.isNotEmpty() }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.detail_private_container).visibility)
        val vault = runBlocking { repository.getItemsByType(0) }
        assertEquals(listOf("a.jpg"), vault.map { it.displayName })
        // The one private item must be the seeded photo, flagged private.
        assertTrue(vault.single().isPrivate)
        // The PIN set on first use is kept as the vault's password.
        assertEquals("1234", HomeSettings.getInstance(app).getPrivatePassword())
    }
}
