package mediaprovider

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.gallery.util.StoragePaths
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** The gallery tests' media: the media provider stand-in, storage permissions, files in it. */
object MediaFixtures {
    /** Registers the media provider stand-in, grants the storage permissions, makes the gallery's folders. */
    fun setUp(app: Application) {
        Robolectric.setupContentProvider(LocalMediaProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        StoragePaths.initDirectories(app, null)
        // Each test posts through a bus of its own: the default bus whose main-thread message went
        // with an earlier test's looper never delivers a background thread's event again.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, its clock 50 ms on each turn, until [done] holds (the gallery loads off it). */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** Answers the system's confirmation request (the provider's pending intent) [activity] started: OK. */
    fun confirmSystemRequest(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /** The list of the popup menu shown last (the detail screens' "more" menu). */
    fun popupMenuList(app: Application): ListView = firstList(shadowOf(app).latestPopupWindow.contentView)

    private fun firstList(view: View): ListView =
        if (view is ListView) view else (0 until (view as ViewGroup).childCount).map { firstList(view.getChildAt(it)) }.first()

    /** A real JPEG picture (under native graphics) of one [color]. */
    fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.JPEG, 100, it)
    }.toByteArray()

    /** Writes [file] ([bytes]) and adds it to the media provider, taken at [taken]; a .mp4 is a video. */
    fun add(app: Application, file: File, taken: Long, bytes: ByteArray = ByteArray(64) { it.toByte() }): Uri {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        val table = if (file.name.endsWith(".mp4")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return app.contentResolver.insert(table, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DATE_TAKEN, taken)
        })!!
    }
}
