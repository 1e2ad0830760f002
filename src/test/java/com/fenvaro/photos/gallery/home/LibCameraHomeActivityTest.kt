/*
 * Drives the gallery home that the camera opens through Robolectric activity controllers, along
 * with its albums page, album and search screens, the viewer and the recycle bin. openHome
 * launches the home through GalleryLauncher and waits for its timeline. openViewer then taps a
 * timeline cell, stops the home and builds LibMediaDetailActivity from the intent the tap started.
 * pages() reads the home's pager pages from the single HomeFragment's child fragments, and each
 * step waits with waitFor before asserting. The two NATIVE-graphics tests draw the window and
 * compare one pixel with the colour of the JPEG that was added.
 */
package com.fenvaro.photos.gallery.home

import android.os.Environment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.fenvaro.photos.gallery.common.lib.ui.child.RecycleBinHintFragment
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.album.CameraAlbumFragment
import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity
import com.fenvaro.photos.gallery.common.lib.ui.child.ChildAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment2
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchResultFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import albums.AlbumAdapter
import gallery.timeline2.TimeLineFragment
import mediaprovider.MediaFixtures
import mediaprovider.MediaFixtures.confirmSystemRequest
import mediaprovider.MediaFixtures.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import res.R
import java.io.File
import java.util.Calendar

/** The gallery home the camera opens, over the media-provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibCameraHomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()
    /**
     * Kept so tearDown can destroy the home and, when openViewer built one, the viewer.
     */
    private var controller: ActivityController<LibCameraHomeActivity>? = null
    private var viewer: ActivityController<LibMediaDetailActivity>? = null

    @Before
    fun setUp() {
        MediaFixtures.setUp(app)
    }

    @After
    fun tearDown() {
        // The viewer goes first, the reverse of the order in which the two were built.
        viewer?.pause()?.stop()?.destroy()
        controller?.pause()?.stop()?.destroy()
        // Releasing the repository lets the next test's create start again from storage.
        GalleryRepository.release()
    }

    private fun addImage(path: String, taken: Long) {
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), path), taken)
    }

    /**
     * Names of the timeline's MediaItem rows in adapter order; group headers are skipped.
     */
    private fun timelineNames(activity: LibCameraHomeActivity): List<String?> =
        pages(activity).filterIsInstance<TimeLineFragment>().single().getGalleryAdapter().currentList.filterIsInstance<MediaItem>().map { it.fileName }

    /**
     * Opens the home as the camera does and taps the photo [name] in its timeline; the home stops
     * under the viewer (LibMediaDetailActivity) that the tap opens, returned once its title names it.
     */
    private fun openViewer(name: String): LibMediaDetailActivity {
        val home = openHome(name)
        timelineCell(home, name).performClick()
        // The intent that the cell's click started; Robolectric records it on the home's shadow
        // rather than opening anything.
        val started = shadowOf(home).nextStartedActivity
        // Paused and stopped as it would be under the viewer, so a later restart() in the delete
        // test is a valid lifecycle step.
        controller!!.pause().stop()
        val detail = Robolectric.buildActivity(LibMediaDetailActivity::class.java, started).also { viewer = it }.setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_title)?.text?.toString() == name }
        // Two more seconds of looper time let queued work settle before the caller looks at the
        // viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return detail
    }

    /** Opens the home as the camera does, returned once its timeline lists [name]. */
    private fun openHome(name: String): LibCameraHomeActivity {
        GalleryLauncher.getInstance().launch(app)
        // launch(app) starts the activity from the application, so its intent is read from the
        // application's shadow.
        val home = Robolectric.buildActivity(LibCameraHomeActivity::class.java, shadowOf(app).nextStartedActivity).also { controller = it }.setup().get()
        // Both the fragment's view and the named item must exist before timelineCell can find the
        // row.
        waitFor { pages(home).any { it is TimeLineFragment && it.view != null } && name in timelineNames(home) }
        return home
    }

    private fun timelineCell(home: LibCameraHomeActivity, name: String): View {
        val timeline = pages(home).filterIsInstance<TimeLineFragment>().single()
        // The position counts group headers too, because it indexes the adapter's full list.
        val position = timeline.getGalleryAdapter().currentList.indexOfFirst { (it as? MediaItem)?.fileName == name }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // item must be on screen.
        return timeline.view!!.findViewById<RecyclerView>(R.id.gallery_recycler_view).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Whether [root], drawn, shows [color] (a JPEG's, within a step or two) at [point]; saves the picture as [name]. */
    private fun screenShows(root: View, name: String, color: Int, point: () -> Pair<Int, Int>): Boolean {
        val draw = { Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) } }
        // Compares red, green and blue, at bits 16, 8 and 0, each within 15. For GREEN,
        // 0xFF00FF00, a pixel 0xFF05F80A passes with differences of 5, 7 and 10. Alpha is not
        // compared.
        val shown = { p: Bitmap -> point().let { (x, y) -> listOf(16, 8, 0).all { Math.abs((p.getPixel(x, y) shr it and 255) - (color shr it and 255)) < 16 } } }
        // Redraws until the colour shows, then draws once more for the saved PNG and the returned
        // check.
        waitFor { shown(draw()) }
        val picture = draw()
        // The path is relative to the working directory; each call overwrites
        // target/screens/<name>.png.
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return shown(picture)
    }

    private fun pages(activity: LibCameraHomeActivity): List<Fragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments

    @Test
    fun cameraHomeShowsTheTimelineAndTheAlbums() {
        // Calendar months start at 0, so 5 is June: the photo is dated 10 June 2023 at the current
        // time of day.
        addImage("DCIM/Camera/a.jpg", Calendar.getInstance().apply { set(2023, 5, 10) }.timeInMillis)
        addImage("Pictures/Trip/b.jpg", now)
        // The camera opens its gallery through the launcher.
        GalleryLauncher.getInstance().launch(app)
        val started = shadowOf(app).nextStartedActivity
        // The launcher must resolve to LibCameraHomeActivity, which the test then builds from that
        // same intent.
        assertEquals(LibCameraHomeActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(LibCameraHomeActivity::class.java, started).also { controller = it }.setup().get()

        val timeline = { pages(activity).filterIsInstance<TimeLineFragment>().single().getGalleryAdapter() }
        waitFor { pages(activity).any { it is TimeLineFragment } && timeline().currentList.count { it is MediaItem } == 2 }
        val rows = timeline().currentList
        assertEquals(listOf("b.jpg", "a.jpg"), rows.filterIsInstance<MediaItem>().map { it.fileName })
        // One row per year (the default grouping) over its items, headed by the year.
        assertEquals(2, rows.count { it is TimeLineGroupItem })
        val list = pages(activity).filterIsInstance<TimeLineFragment>().single().view!!.findViewById<RecyclerView>(R.id.gallery_recycler_view)
        // Only rows currently laid out are read, in child order: the current year's header over
        // b.jpg, then 2023 over a.jpg.
        val headers = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.time_line_group_date)?.text?.toString() }
        assertEquals(listOf(Calendar.getInstance()[Calendar.YEAR].toString(), "2023"), headers)
        val tabs = activity.findViewById<TabLayout>(R.id.home_tab)
        // Tab labels come from each tab's custom TextView, not from the tab's own text.
        assertEquals(listOf("Photos", "Albums"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })

        // Switches to the albums page without animation.
        activity.findViewById<ViewPager2>(R.id.pager).setCurrentItem(1, false)
        val albums = { pages(activity).filterIsInstance<CameraAlbumFragment>().single().view!!.findViewById<RecyclerView>(R.id.album_recycler_view).adapter as AlbumAdapter }
        waitFor { pages(activity).any { it is CameraAlbumFragment && it.view != null } && albums().itemCount == 2 }
        assertEquals(setOf("Camera", "Trip"), (0 until albums().itemCount).map { albums().getItem(it)!!.displayName }.toSet())
    }

    @Test
    fun anAlbumOpensItsItems() {
        addImage("DCIM/Camera/a.jpg", now - 1000)
        addImage("Pictures/Trip/b.jpg", now)
        addImage("Pictures/Trip/c.jpg", now - 2000)
        // Built with no intent, unlike the launcher path in the first test.
        val activity = Robolectric.buildActivity(LibCameraHomeActivity::class.java).also { controller = it }.setup().get()
        val timeline = { pages(activity).filterIsInstance<TimeLineFragment>().singleOrNull()?.takeIf { it.view != null }?.getGalleryAdapter() }
        waitFor { timeline()?.currentList?.count { it is MediaItem } == 3 }
        activity.findViewById<ViewPager2>(R.id.pager).setCurrentItem(1, false)
        val list = { pages(activity).filterIsInstance<CameraAlbumFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.album_recycler_view) }
        waitFor { (list()?.adapter?.itemCount ?: 0) == 2 }
        val albums = list()!!.adapter as AlbumAdapter
        val trip = (0 until albums.itemCount).single { albums.getItem(it)!!.displayName == "Trip" }
        // Measured and laid out at 1080 by 1920 so the adapter's rows get view holders that can be
        // clicked.
        list()!!.measure(1080, 1920); list()!!.layout(0, 0, 1080, 1920)
        list()!!.findViewHolderForAdapterPosition(trip)!!.itemView.performClick()

        val child = { activity.supportFragmentManager.fragments.filterIsInstance<ChildAlbumFragment>().singleOrNull() }
        waitFor { child()?.view != null && child()!!.getGalleryAdapter().currentList.size == 2 }
        // Only Trip's photos appear, newest first: b.jpg (now) before c.jpg (now - 2000); a.jpg is
        // in Camera.
        assertEquals(listOf("b.jpg", "c.jpg"), child()!!.getGalleryAdapter().currentList.map { (it as MediaItem).fileName })
        assertEquals("Trip", child()!!.view!!.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun searchFindsItemsByNameAndAlbumAndOpensAResult() {
        addImage("Pictures/Trip/beach.jpg", now)
        addImage("Pictures/Trip/hill.jpg", now - 1000)
        addImage("DCIM/Camera/trip-note.jpg", now - 2000)
        addImage("DCIM/Camera/home.jpg", now - 3000)
        val activity = Robolectric.buildActivity(LibCameraHomeActivity::class.java).also { controller = it }.setup().get()
        // Triggers the toolbar's search action as if its menu item had been tapped.
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.home_toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        waitFor { activity.supportFragmentManager.fragments.any { it is SearchFragment && it.view != null } }

        val box = activity.findViewById<EditText>(R.id.edt_search)
        box.setText("trip")
        // Sends the keyboard's search action for the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment2>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.search_result_list) }
        waitFor { (list()?.adapter?.itemCount ?: 0) == 2 }
        list()!!.measure(1080, 1920); list()!!.layout(0, 0, 1080, 1920)
        val rows = (0 until 2).map { list()!!.findViewHolderForAdapterPosition(it)!!.itemView }
        val titles = rows.map { it.findViewById<TextView>(R.id.title).text.toString() to it.findViewById<TextView>(R.id.subtitle).text.toString() }
        // Results are albums with a count. trip-note.jpg matches by name, giving Camera 1, and
        // both Trip photos match by album, giving Trip 2; home.jpg matches neither.
        assertEquals(setOf("Camera" to "1", "Trip" to "2"), titles.toSet())

        rows[titles.indexOfFirst { it.first == "Trip" }].performClick()
        val result = { activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().singleOrNull() }
        waitFor { result()?.view != null && result()!!.getGalleryAdapter().currentList.size == 2 }
        // Opening the Trip result lists its two photos newest first.
        assertEquals(listOf("beach.jpg", "hill.jpg"), result()!!.getGalleryAdapter().currentList.map { (it as MediaItem).fileName })
    }

    @Test
    fun theCameraAlbumScreenListsTheAlbums() {
        addImage("DCIM/Camera/a.jpg", now - 1000)
        addImage("Pictures/Trip/b.jpg", now)
        val albumScreen = Robolectric.buildActivity(LibCameraAlbumActivity::class.java).setup()
        // This activity is not held in the controller fields, so it is destroyed here even when an
        // assertion fails.
        try {
            val activity = albumScreen.get()
            val albums = { activity.supportFragmentManager.fragments.filterIsInstance<CameraAlbumFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.album_recycler_view)?.adapter as AlbumAdapter? }
            waitFor { albums()?.itemCount == 2 }
            assertEquals(setOf("Camera", "Trip"), (0 until albums()!!.itemCount).map { albums()!!.getItem(it)!!.displayName }.toSet())
        } finally {
            albumScreen.pause().stop().destroy()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun theViewerShowsThePhotoWithItsBars() {
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.jpg"), now, MediaFixtures.jpeg(Color.GREEN))
        val detail = openViewer("green.jpg")

        val root = detail.window.decorView
        // The middle of the screen shows the photo (JPEG green, within a step or two).
        assertTrue(screenShows(root, "gallery-viewer", Color.GREEN) { root.width / 2 to root.height / 2 })
        // An alpha of 1 means both bars are fully opaque, and the title must have a width.
        assertEquals(1f, detail.findViewById<View>(R.id.gallery_detail_toolbar).alpha)
        assertEquals(1f, detail.findViewById<View>(R.id.gallery_detail_bottom_bar).alpha)
        assertTrue(detail.findViewById<TextView>(R.id.tv_title).width > 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun theTimelineCellShowsItsPhoto() {
        MediaFixtures.add(app, File(Environment.getExternalStorageDirectory(), "DCIM/Camera/red.jpg"), now, MediaFixtures.jpeg(Color.RED))
        val home = openHome("red.jpg")

        // The cell's window position plus half its size gives its centre, in the same coordinates
        // as the drawn decor view.
        val centre = { timelineCell(home, "red.jpg").let { cell -> IntArray(2).also { cell.getLocationInWindow(it) }.let { it[0] + cell.width / 2 to it[1] + cell.height / 2 } } }
        assertTrue(screenShows(home.window.decorView, "gallery-timeline", Color.RED, centre))
    }

    @Test
    fun renamingInTheViewerRetitlesIt() {
        addImage("DCIM/Camera/green.jpg", now)
        val detail = openViewer("green.jpg")

        detail.findViewById<View>(R.id.bottom_control_more).performClick()
        // Popup position 0 opens the input dialog used for the new name.
        MediaFixtures.popupMenuList(app).performItemClick(null, 0, 0L)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("sunset")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        confirmSystemRequest(detail)
        // Only the base name is typed; the title is expected to come back as sunset.jpg with the
        // extension kept.
        waitFor { detail.findViewById<TextView>(R.id.tv_title).text.toString() == "sunset.jpg" }

        assertEquals("sunset.jpg", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sunset.jpg").exists())
    }

    @Test
    fun deletingInTheViewerMovesThePhotoToTheRecycleBinAndRestoreBringsItBack() {
        addImage("DCIM/Camera/a.jpg", now - 1000)
        addImage("DCIM/Camera/green.jpg", now)
        val detail = openViewer("green.jpg")

        detail.findViewById<View>(R.id.bottom_control_delete).performClick()
        confirmSystemRequest(detail)
        // Reads the bin list through a repository from create on each call.
        val binNames = { runBlocking { GalleryRepository.create(app).getItemsByCount(0) }.map { it.fileName } }
        waitFor { binNames() == listOf("green.jpg") }
        assertEquals(listOf("green.jpg"), binNames())
        // The viewer goes on with the next photo.
        assertEquals("a.jpg", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("a.jpg"), GalleryLiveData.mediaListLiveData.value!!.map { it.fileName })
        // The viewer is destroyed, and the stopped home is brought back through restart, start and
        // resume, as on returning from the viewer.
        viewer!!.pause().stop().destroy()
        // Cleared so tearDown does not destroy the viewer a second time.
        viewer = null
        val home = controller!!.restart().start().resume().get()
        waitFor { timelineNames(home) == listOf("a.jpg") }
        assertEquals(listOf("a.jpg"), timelineNames(home))

        // The albums page lists the recycle bin; a photo picked there and restored goes back.
        home.findViewById<ViewPager2>(R.id.pager).setCurrentItem(1, false)
        val albums = { pages(home).filterIsInstance<CameraAlbumFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.album_recycler_view) }
        // Waits for the album entry of type 6, the entry the next lines open.
        waitFor { (0 until (albums()?.adapter?.itemCount ?: 0)).any { (albums()!!.adapter as AlbumAdapter).getItem(it)!!.type == 6 } }
        val adapter = albums()!!.adapter as AlbumAdapter
        albums()!!.findViewHolderForAdapterPosition((0 until adapter.itemCount).single { adapter.getItem(it)!!.type == 6 })!!.itemView.performClick()
        val bin = { home.supportFragmentManager.fragments.filterIsInstance<RecycleBinHintFragment>().singleOrNull()?.takeIf { it.view != null } }
        waitFor { bin()?.getGalleryAdapter()?.currentList?.size == 1 }
        // One more idle so the bin's list has laid out its row before it is long-clicked.
        shadowOf(Looper.getMainLooper()).idle()
        bin()!!.view!!.findViewById<RecyclerView>(R.id.gallery_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        bin()!!.view!!.findViewById<View>(R.id.select_recover_layout).performClick()
        confirmSystemRequest(home)
        waitFor { timelineNames(home).size == 2 }

        // Restoring puts green.jpg back ahead of a.jpg, because it was taken a second later.
        assertEquals(listOf("green.jpg", "a.jpg"), timelineNames(home))
        assertEquals(emptyList<String>(), binNames())
    }
}
