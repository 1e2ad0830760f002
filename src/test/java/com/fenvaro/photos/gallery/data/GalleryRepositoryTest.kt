/*
 * Exercises GalleryRepository against a LocalMediaProvider registered as the MediaStore authority,
 * with real files under external storage. addMedia writes a small file and inserts its MediaStore
 * row. The tests then compare the repository's lists, the rows' DATA paths and the files on disk.
 * Calling release() between two repository() calls models a restart, so state that must persist is
 * read back from storage. Mutating calls receive the no-op done callback, and the assertions read
 * their effects right after each call returns.
 */
package com.fenvaro.photos.gallery.data

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import app.settings.HomeSettings
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.runBlocking
import mediaprovider.LocalMediaProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()
    /**
     * One day in milliseconds, 86 400 000, used to place items on distinct days.
     */
    private val day = 24 * 3600 * 1000L
    private val now = System.currentTimeMillis()
    /**
     * Does nothing; the tests check each mutation's effect directly instead of waiting on
     * onComplete.
     */
    private val done = object : SyncCallback {
        override fun onComplete() {}
    }

    @Before
    fun setUp() {
        // Routes every contentResolver call on MediaStore URIs in this test to LocalMediaProvider.
        Robolectric.setupContentProvider(LocalMediaProvider::class.java, MediaStore.AUTHORITY)
        StoragePaths.initDirectories(app, null)
    }

    @After
    fun tearDown() {
        GalleryRepository.release()
    }

    private fun repository(): MediaRepository = runBlocking { GalleryRepository.create(app) }

    /** A restart: the next repository() starts from the stored state. */
    private fun release() = GalleryRepository.release()

    /** A file on disk and its MediaStore row, as the media scanner would add it. */
    private fun addMedia(path: String, taken: Long): Uri {
        // Creates any missing parent folders, then writes 64 bytes, 0 to 63, so the file exists
        // with a non-zero size.
        val file = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        // Only a .mp4 suffix selects the video table; every other path becomes an image row.
        val video = path.endsWith(".mp4")
        val table = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DATE_TAKEN, taken)
        }
        return app.contentResolver.insert(table, values)!!
    }

    private fun names(items: List<MediaItem>) = items.map { it.fileName }

    /**
     * Null once the row has been deleted; otherwise the row's current DATA path, which renames and
     * moves are expected to rewrite.
     */
    private fun rowPath(uri: Uri): String? =
        app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    @Test
    fun loadsNewestFirstGroupsByAlbumAndDateAndFollowsMediaStore() = runBlocking(Dispatchers.IO) {
        val old = addMedia("DCIM/Camera/a.jpg", now - 3 * day)
        addMedia("Pictures/Trip/b.jpg", now - day)
        addMedia("Movies/c.mp4", now - 2 * day)
        val repo = repository()

        // Taken at minus 1, 2 and 3 days, the three come back as b, c, a; getMediaByType(1) leaves
        // out c.mp4.
        assertEquals(listOf("b.jpg", "c.mp4", "a.jpg"), names(repo.getMediaByType(0)))
        assertEquals(listOf("b.jpg", "a.jpg"), names(repo.getMediaByType(1)))
        assertEquals(setOf("Camera", "Trip", "Movies"), repo.getAlbums(0).map { it.displayName }.toSet())
        val page = repo.getCategoryPage(0, 0)
        // Three items a day apart give three TimeLineGroupItem entries, and b.jpg, the newest,
        // sits at index 1.
        assertEquals(3, page.count { it is TimeLineGroupItem })
        assertEquals("b.jpg", (page[1] as MediaItem).fileName)

        // d.jpg is added and a.jpg's row deleted without telling the repository; refreshAll must
        // pick up both changes.
        addMedia("Pictures/Trip/d.jpg", now)
        app.contentResolver.delete(old, null, null)
        repo.refreshAll()

        assertEquals(listOf("d.jpg", "b.jpg", "c.mp4"), names(repo.getMediaByType(0)))
        // Trip now holds b.jpg and d.jpg.
        assertEquals(2, repo.getAlbums(1).first { it.displayName == "Trip" }.itemCount)
        release()
        // Opening the Room database by name after release shows the refreshed image list was
        // written to disk, not only held in memory.
        val db = Room.databaseBuilder(app, AppMediaDatabase::class.java, "cgallery-db").build()
        assertEquals(setOf("b.jpg", "d.jpg"), names(db.mediaDao().getAllImages()).toSet())
        db.close()
    }

    @Test
    fun aMediaStoreChangeReloadsTheCacheASecondAfterItSettles() {
        addMedia("DCIM/Camera/a.jpg", now - day)
        val repo = repository()
        // This first read fills the repository's list before b.jpg is inserted.
        runBlocking(Dispatchers.IO) { repo.getMediaByType(0) }

        addMedia("DCIM/Camera/b.jpg", now)
        // At 900 ms of main-looper time after the insert, the list still holds only a.jpg. 200 ms
        // more, 1100 in all, lets the reload run, and the poll then waits up to 5000 ms for the
        // second item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(listOf("a.jpg"), runBlocking(Dispatchers.IO) { names(repo.getMediaByType(0)) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val reloaded = runBlocking(Dispatchers.IO) {
            withTimeout(5000) {
                while (repo.getMediaByType(0).size < 2) delay(20)
                names(repo.getMediaByType(0))
            }
        }
        assertEquals(listOf("b.jpg", "a.jpg"), reloaded)
    }

    @Test
    fun renameAndMoveToAlbumChangeRowsAndFiles() = runBlocking(Dispatchers.IO) {
        val uri = addMedia("Pictures/Trip/b.jpg", now)
        val repo = repository()
        val item = repo.getMediaByType(1).single()

        val trip = File(root, "Pictures/Trip")
        // duplicateItem with a new name and full path renames in place: the same row now points at
        // beach.jpg, and b.jpg is gone.
        val renamed = repo.duplicateItem(item, "beach.jpg", File(trip, "beach.jpg").absolutePath)!!
        assertEquals(File(trip, "beach.jpg").absolutePath, rowPath(uri))
        assertTrue(File(trip, "beach.jpg").exists())
        assertFalse(File(trip, "b.jpg").exists())

        // Moves the item into a Holiday folder under StoragePaths.picturesDir; index 1 of the
        // returned value holds the moved item with its new path.
        val moved = repo.groupItemsByDate("Holiday", mutableListOf(renamed), done)
        val target = File(StoragePaths.picturesDir, "Holiday/beach.jpg")
        assertEquals(target.absolutePath, moved[1].single().filePath)
        assertEquals(target.absolutePath, rowPath(uri))
        assertTrue(target.exists())
        assertEquals(listOf("Holiday"), repo.getAlbums(1).map { it.displayName })

        // Renaming the album moves the file into Summer, leaves no file at the Holiday path, and
        // updates both the item's path and the album list.
        repo.renameAlbum(repo.getAlbums(1).single(), "Summer", done)
        val renamedAlbum = File(StoragePaths.picturesDir, "Summer/beach.jpg")
        assertTrue(renamedAlbum.exists())
        assertFalse(target.exists())
        assertEquals(listOf(renamedAlbum.absolutePath), repo.getMediaByType(1).map { it.filePath })
        assertEquals(listOf("Summer"), repo.getAlbums(1).map { it.displayName })
    }

    @Test
    fun favouritePrivateAndRecycleBinPersistAcrossRestart() = runBlocking(Dispatchers.IO) {
        addMedia("DCIM/Camera/a.jpg", now - 3 * day)
        addMedia("DCIM/Camera/b.jpg", now - 2 * day)
        val c = addMedia("DCIM/Camera/c.jpg", now - day)
        var repo = repository()
        // The list is newest first, so it destructures as c, b, a.
        val (itemC, itemB, itemA) = repo.getMediaByType(1)

        // a is made a favourite, b goes through sortItems and c through restoreItems. Only a.jpg
        // then stays in the main list, and c's file and MediaStore row are removed.
        repo.setItemsFavorite(listOf(itemA), true, done)
        repo.sortItems(mutableListOf(itemB), done)
        repo.restoreItems(listOf(itemC), done)
        assertEquals(listOf("a.jpg"), names(repo.getMediaByType(0)))
        assertFalse(File(root, "DCIM/Camera/c.jpg").exists())
        assertEquals(null, rowPath(c))

        // After the restart, the favourite, private and bin lists come back from storage: a in
        // getItemsByKind(0), one item with a file at its privatePath, and c in getItemsByCount(0).
        release()
        repo = repository()
        assertEquals(listOf("a.jpg"), names(repo.getMediaByType(0)))
        assertEquals(listOf("a.jpg"), names(repo.getItemsByKind(0)))
        val private = repo.getItemsByType(0).single()
        assertTrue(File(private.privatePath!!).exists())
        assertEquals(listOf("c.jpg"), names(repo.getItemsByCount(0)))

        // cacheItems brings c.jpg back from the bin: its file and list entry return, the bin
        // empties, and the first item's id resolves to an Images row again.
        repo.cacheItems(repo.getItemsByCount(0), done)
        assertEquals(listOf("c.jpg", "a.jpg"), names(repo.getMediaByType(0)))
        assertTrue(File(root, "DCIM/Camera/c.jpg").exists())
        assertTrue(repo.getItemsByCount(0).isEmpty())
        val row = repo.getMediaByType(0).first()
        assertTrue(rowPath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.id.toLong())) != null)
    }

    @Test
    fun sameNamedPhotosFromTwoFoldersComeBackFromTheRecycleBinWithTheirOwnBytes() = runBlocking(Dispatchers.IO) {
        addMedia("DCIM/Camera/x.jpg", now - day)
        addMedia("Pictures/Trip/x.jpg", now)
        // Both files share the name x.jpg but get different contents, so a collision in the bin
        // would show up as swapped or lost bytes.
        val camera = File(root, "DCIM/Camera/x.jpg").apply { writeText("camera") }
        val trip = File(root, "Pictures/Trip/x.jpg").apply { writeText("trip") }
        val repo = repository()

        repo.restoreItems(repo.getMediaByType(1), done)
        val binned = repo.getItemsByCount(0)
        // Two distinct recycleBinPath values, both existing, show that the same-named files did
        // not overwrite each other.
        assertEquals(2, binned.map { it.recycleBinPath }.toSet().size)
        assertTrue(binned.all { File(it.recycleBinPath!!).exists() })

        repo.cacheItems(binned, done)
        assertEquals("camera", camera.readText())
        assertEquals("trip", trip.readText())
    }

    /**
     * A database the first release wrote (version 1) is carried through every migration to the
     * entities of version 6, keeping the gallery's state.
     */
    @Test
    fun aVersionOneDatabaseMigratesToSixKeepingTheState() = runBlocking(Dispatchers.IO) {
        val file = app.getDatabasePath("cgallery-db").apply { parentFile!!.mkdirs() }
        val media = "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL," +
                "'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT," +
                "'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL," +
                "'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL," +
                "'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT," +
                "'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT"
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE ImageItem ($media,'orientation' INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE VideoItem ($media,'duration' INTEGER NOT NULL,'resolution' TEXT)")
            // The row's 16th value, 1, fills the favorite column; the two placeholders bind the
            // taken time and a.jpg's absolute path.
            db.execSQL(
                "INSERT INTO ImageItem VALUES (1, ?, 0, 0, 'a', 'a.jpg', 'image/jpeg', 0, 0, 64, ?, 0, 'Camera'," +
                        " 0, 0, 1, 0, NULL, 0, 0, NULL, 0)",
                arrayOf<Any>(now, File(root, "DCIM/Camera/a.jpg").absolutePath)
            )
            // Sets SQLite's user_version, which Room reads as the stored version and migrates up
            // from.
            db.version = 1
        }
        // Gives the migrated row a matching file and MediaStore row at the same path.
        addMedia("DCIM/Camera/a.jpg", now)

        val repo = GalleryRepository.create(app)

        // The favourite flag set in version 1 survives, so a.jpg comes back from
        // getItemsByKind(0).
        assertEquals(listOf("a.jpg"), names(repo.getItemsByKind(0)))
        // After create, HomeSettings reports that a refresh is needed.
        assertTrue(HomeSettings.getInstance(app).isNeedRefresh())
    }
}
