/*
 * Robolectric tests drive LibFileManagerHomeActivity over media seeded through MediaFixtures,
 * checking its photo list, tab titles and album grid, plus the recycle bin and the vault opened
 * from that grid. Each test seeds files first and then calls open(), which stores the controller
 * so tearDown can pause, stop and destroy the activity before GalleryRepository.release() runs.
 * pages() reaches the pager's child fragments through the single HomeAlbumFragment. The lambdas
 * built on it are re-run inside waitFor because fragments, views and adapter lists appear only
 * after asynchronous loading.
 */
package com.fenvaro.photos.gallery.home

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import albums.AlbumAdapter
import app.gallery.fragments.AlbumFragment
import com.fenvaro.photos.gallery.album.SimpleAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.PrivacyHintFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.RecycleBinHintFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.pinview.fragment.PinFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The file-manager flavour of the gallery home, over the media-provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibFileManagerHomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured once per test so relative taken times order items predictably, e.g. b.jpg at now
     * sorts before a.jpg at now - 1000.
     */
    private val now = System.currentTimeMillis()
    /**
     * Null until open() runs, so the safe calls in tearDown skip the activity when a test never
     * opened it.
     */
    private var controller: ActivityController<LibFileManagerHomeActivity>? = null

    @Before
    fun setUp() = MediaFixtures.setUp(app)

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        GalleryRepository.release()
    }

    /**
     * Paths are relative to external storage; the returned value is what the recycle-bin test
     * compares against each item's uri.
     */
    private fun addImage(path: String, taken: Long) =
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), path), taken)

    /**
     * also stores the controller before setup(), so tearDown still sees it if setup fails.
     */
    private fun open(): LibFileManagerHomeActivity =
        Robolectric.buildActivity(LibFileManagerHomeActivity::class.java).also { controller = it }.setup().get()

    /**
     * single() fails the test if the activity holds no HomeAlbumFragment or more than one.
     */
    private fun pages(activity: LibFileManagerHomeActivity): List<Fragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<HomeAlbumFragment>().single()
            .childFragmentManager.fragments

    @Test
    fun fileManagerHomeShowsItsPhotosAndAlbums() {
        addImage("DCIM/Camera/a.jpg", now - 1000)
        addImage("Pictures/Trip/b.jpg", now)
        val activity = open()

        // takeIf drops the fragment until its view exists, so photos() stays null and waitFor
        // keeps polling instead of touching an unbuilt adapter.
        val photos = { pages(activity).filterIsInstance<AlbumFragment>().singleOrNull()?.takeIf { it.view != null }?.getGalleryAdapter() }
        waitFor { photos()?.currentList?.count { it is MediaItem } == 2 }
        // Newest first: b.jpg (now) comes before a.jpg (now - 1000).
        assertEquals(listOf("b.jpg", "a.jpg"), photos()!!.currentList.filterIsInstance<MediaItem>().map { it.fileName })
        val tabs = activity.findViewById<TabLayout>(R.id.home_tab)
        // Titles are read from each tab's custom TextView rather than the tab's own text.
        assertEquals(listOf("Files", "Recently added"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })

        // Passing false skips the smooth scroll, so the album page is created without running an
        // animation.
        activity.findViewById<ViewPager2>(res.R.id.pager).setCurrentItem(1, false)
        val albums = { pages(activity).filterIsInstance<SimpleAlbumFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.album_recycler_view)?.adapter as AlbumAdapter? }
        waitFor { albums()?.itemCount == 2 }
        // Compared as a set, because the album order is not asserted; each expected name is the
        // file's parent folder.
        assertEquals(setOf("Camera", "Trip"), (0 until albums()!!.itemCount).map { albums()!!.getItem(it)!!.displayName }.toSet())
    }

    /** Opens the album tab and taps the album of [type] (6 recycle bin, 8 private vault). */
    private fun openBuiltInAlbum(activity: LibFileManagerHomeActivity, type: Int) {
        // position scans the album adapter for the first item whose type equals the argument and
        // stays null until that album is listed.
        activity.findViewById<ViewPager2>(res.R.id.pager).setCurrentItem(1, false)
        val list = { pages(activity).filterIsInstance<SimpleAlbumFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.album_recycler_view) }
        val position = { (list()?.adapter as AlbumAdapter?)?.let { a -> (0 until a.itemCount).firstOrNull { a.getItem(it)!!.type == type } } }
        waitFor { position() != null }
        // Measuring and laying out the list makes it bind view holders; without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list()!!.measure(1080, 1920); list()!!.layout(0, 0, 1080, 1920)
        list()!!.findViewHolderForAdapterPosition(position()!!)!!.itemView.performClick()
        // Idling the main looper lets the work posted by the click run before the caller looks for
        // the opened fragment.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRecycleBinReachedFromTheAlbumsShowsTheDeletedItemAndRestoresIt() {
        val uri = addImage("DCIM/Camera/a.jpg", now)
        // A separate repository handle lets the test move every item returned by getMediaByType(0)
        // through flushItems before the activity opens.
        val repository = runBlocking { GalleryRepository.create(app) }
        runBlocking { repository.flushItems(repository.getMediaByType(0)) }
        val activity = open()
        openBuiltInAlbum(activity, 6)
        // The bin fragment sits in the activity's own fragment manager, not among the pager's
        // children.
        val bin = activity.supportFragmentManager.fragments.filterIsInstance<RecycleBinHintFragment>().single()
        waitFor { bin.view != null && bin.getGalleryAdapter().currentList.any { it is MediaItem } }
        assertEquals(listOf(uri), bin.getGalleryAdapter().currentList.filterIsInstance<MediaItem>().map { it.uri })

        bin.selectAllItems()
        val restore = bin.requireView().findViewById<View>(R.id.select_recover_layout)
        assertEquals(View.VISIBLE, restore.visibility)
        restore.performClick()
        // The restore click starts an activity for result; receiveResult hands RESULT_OK back as a
        // confirmed system request.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        // Polls until getItemsByCount(0) is empty; the item must then appear again in
        // getMediaByType(0) under the same uri.
        waitFor { runBlocking { repository.getItemsByCount(0) }.isEmpty() }

        assertTrue(runBlocking { repository.getItemsByCount(0) }.isEmpty())
        assertEquals(listOf(uri), runBlocking { repository.getMediaByType(0) }.map { it.uri })
    }

    @Test
    fun theVaultReachedFromTheAlbumsOpensOnlyOnTheRightPin() {
        addImage("DCIM/Camera/a.jpg", now)
        val repository = runBlocking { GalleryRepository.create(app) }
        // insertItems receives every item from getMediaByType(0), so the vault has a.jpg to show
        // once it opens.
        runBlocking { repository.insertItems(repository.getMediaByType(0)) }
        val activity = open()
        val vault = { activity.supportFragmentManager.fragments.filterIsInstance<PrivacyHintFragment>().singleOrNull() }
        // The first PIN entered becomes the vault's PIN.
        openBuiltInAlbum(activity, 8)
        activity.supportFragmentManager.fragments.filterIsInstance<PinFragment>().single().enterPin("1234")
        waitFor { vault()?.view != null && vault()!!.getGalleryAdapter().currentList.any { it is MediaItem } }
        assertEquals(listOf("a.jpg"), vault()!!.getGalleryAdapter().currentList.filterIsInstance<MediaItem>().map { it.fileName })
        // Back closes the vault; idling runs the pop, so vault() must return null.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vault())

        openBuiltInAlbum(activity, 8)
        val pin = activity.supportFragmentManager.fragments.filterIsInstance<PinFragment>().single()
        // enterPin reports false for a wrong PIN and the vault stays closed; the PIN set on the
        // first visit returns true and removes every PinFragment.
        assertFalse(pin.enterPin("0000"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vault())
        assertTrue(pin.enterPin("1234"))
        waitFor { vault()?.view != null }
        assertTrue(activity.supportFragmentManager.fragments.none { it is PinFragment })
    }
}
