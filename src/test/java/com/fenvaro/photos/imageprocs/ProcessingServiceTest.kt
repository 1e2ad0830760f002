/*
 * Drives ProcessingService through Robolectric with several kinds of request: a preview built by
 * loadItems, a sticker asset and a save task handed to process, and a single edit and a group
 * handed to submit. Most tests write a uniform grey 800×600 PNG into the service's cache folder
 * with photo(), hand a request over, and wait with awaitResult. That helper keeps draining the
 * main looper until the request reports finished. The save test registers FileMediaProvider so the
 * saved picture lands in a cache file and can be decoded again.
 */
package com.fenvaro.photos.imageprocs

import android.graphics.Bitmap
import editor.history.EditItem
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.filter.SketchFilterItem
import app.imageprocess.ImageProcess
import common.util.BitmapConsumer
import common.util.EditResult
import common.util.ParseContext
import android.app.Activity
import android.graphics.BitmapFactory
import android.util.JsonWriter
import common.util.EditorImage
import core.SaveConfig
import core.SaveHandler
import render.SaveTask
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The media provider for the test: each inserted image is a file under the cache folder. */
class FileMediaProvider : android.content.ContentProvider() {
    override fun onCreate() = true
    /**
     * The returned uri is the table uri with the row's _display_name appended, so its last segment
     * is the file name openFile later uses under cacheDir; inserting with a display name of a.png
     * gives a uri ending in a.png. The values must not be null, as !! throws.
     */
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri =
        Uri.withAppendedPath(uri, values!!.getAsString("_display_name"))
    /**
     * Opens the cache file named by the uri's last segment, with the mode string parsed by
     * ParcelFileDescriptor.parseMode, so the saver's write and openInputStream's read both reach
     * the same file.
     */
    override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
        android.os.ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!),
            android.os.ParcelFileDescriptor.parseMode(mode))
    /**
     * Only insert and openFile take part in the save; queries answer null, and delete and update
     * report no rows.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = "image/png"
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ProcessingServiceTest {

    /**
     * Always writes the same cache file, photo.png, so a second call overwrites it. PNG is
     * lossless, so every pixel decodes back as exactly (160, 160, 160), the value the pixel
     * assertions start from.
     */
    private fun photo(service: ProcessingService): Uri {
        val file = File(service.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(160, 160, 160)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Installs a consumer through setListener that keeps the delivered value, then polls for up to
     * ten seconds. It returns null both when the request finishes without delivering and when the
     * deadline passes first. Callers that expect a value use !!, so a timeout shows up as a
     * NullPointerException.
     */
    private fun <T> awaitResult(request: common.request.Request): T? {
        var out: T? = null
        request.setListener(BitmapConsumer<T> { out = it })
        val deadline = System.currentTimeMillis() + 10_000
        while (!request.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Runs the tasks queued on the paused main looper, so that whatever the service posts
            // there, such as a delivery to the consumer, gets to run during the wait.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return out
    }

    @Test
    fun boundServiceRendersPreviewWithFiltersIntoTheImageStack() {
        val controller = Robolectric.buildService(ProcessingService::class.java).create()
        // Casting onBind's result to LocalBinder is how the test reaches the running service
        // instance.
        val binder = controller.get().onBind(null) as ProcessingService.LocalBinder
        val service = binder.service
        val uri = photo(service)
        service.setPreviewSize(200)

        val request = EditResult(ParseContext.Preview, 4).apply { this.uri = uri; isPreview = true }
        service.loadItems(listOf(request), listOf(SketchFilterItem().apply {
            filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 0.5f
        }))
        val out = awaitResult<EditItem>(request)!!.bitmap!!

        // 800 px halves twice to 200, the preview size; brightness lifts the grey
        assertEquals(200, out.width)
        // 186 within 2 is 160 plus 0.1 × 255 = 25.5, the brightness step that FinalImageTaskTest
        // notes for intensity 0.5.
        assertEquals(186f, Color.red(out.getPixel(10, 10)).toFloat(), 2f)
        // One request on this uri leaves exactly one item in the service's cache entry for it.
        assertEquals(1, service.cache[uri]!!.items.size)
        // The delivered bitmap is also what the service keeps as its result.
        assertEquals(out, service.result)
        // Destroys the service created for the bind, running its onDestroy.
        controller.destroy()
    }

    @Test
    fun aStickerRequestHandsItsPictureToTheStickerAtTheSizeAsked() {
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        val request = app.asset.AssetRequest(service, app.data.StickerData(photo(service).path, 0))
        // 400×300 is half of the 800×600 photo on both axes, so the aspect is kept.
        request.setSize(400, 300)

        service.process(request)
        val picture = awaitResult<android.graphics.drawable.BitmapDrawable>(request)!!.bitmap
        assertEquals(400, picture.width)
        // Scaling a uniform grey leaves 160 unchanged, so the check is exact: no filter touches
        // the sticker's picture here.
        assertEquals(160, Color.red(picture.getPixel(5, 5)))
    }

    @Test
    fun unreadableImageFinishesWithoutResult() {
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        // The file does not exist, so the load fails.
        val request = EditResult(ParseContext.Extend, 1).apply { uri = Uri.fromFile(File("/nonexistent.png")) }
        service.submit(request)
        assertNull(awaitResult<EditItem>(request))
        // The failed load still leaves a cache entry for the uri, with no items; !! would throw if
        // there were no entry at all.
        assertEquals(0, service.cache[request.uri]!!.items.size)
        assertNotNull(service.history)
    }

    @Test
    fun saveRendersTheSessionsEditsOntoTheSourceAndReturnsTheSavedUri() {
        // "media" is the MediaStore authority, so the MediaStore inserts and file opens made while
        // saving reach FileMediaProvider.
        Robolectric.setupContentProvider(FileMediaProvider::class.java, "media")
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        val source = photo(service)
        val edit = EditResult(ParseContext.Extend, 2).apply {
            filters = listOf(SketchFilterItem().apply { filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 0.5f })
        }
        // Builds the session text as an object whose LAYERS array holds one layer, with IMAGE set
        // to the source uri, and a PRESETS array. edit.serialize writes its entry inside that open
        // array, so the begin and end calls around it must stay paired.
        val session = StringWriter().also { text ->
            JsonWriter(text).apply {
                beginObject(); name("LAYERS"); beginArray(); beginObject()
                name("IMAGE").value(source.toString()); name("PRESETS"); beginArray(); edit.serialize(this); endArray()
                endObject(); endArray(); endObject(); close()
            }
        }.toString()
        // The output asked for is a 400×300 PNG, half the source's width, which is why the decoded
        // width is 400.
        val image = EditorImage("Camera5").apply { setSize(400, 300); format = parseFormat("png") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = SaveHandler(service.application, activity)
        // The same handler is given both to the config and to the task.
        val task = SaveTask(session, handler, SaveConfig(image).apply { setHandler(handler) }, image)

        service.process(task)
        val saved = awaitResult<Uri>(task)!!
        // Reads the saved uri back through the content resolver, which ends in
        // FileMediaProvider.openFile on the cache file.
        val written = service.contentResolver.openInputStream(saved)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(400, written.width)
        assertEquals(186f, Color.red(written.getPixel(5, 5)).toFloat(), 2f)
    }

    @Test
    fun saveWithoutASourceImageTellsTheListenerItFailed() {
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        val image = EditorImage("Camera5").apply { setSize(400, 300) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = SaveHandler(service.application, activity)
        // An empty session names no layer and so no source image.
        val task = SaveTask("", handler, SaveConfig(image), image)
        var failed = false
        // One object serves as both consumer and request listener so that the failure callback is
        // seen. awaitResult is not used here because it would install a listener of its own.
        task.setListener(object : BitmapConsumer<Uri>, request.RequestListener {
            override fun accept(t: Uri) {}
            override fun onRequestFailed() { failed = true }
        })

        service.process(task)
        val deadline = System.currentTimeMillis() + 10_000
        while (!task.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // One more idle after the loop runs a failure callback posted after the request already
        // reports finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, failed)
    }

    @Test
    fun aGroupTellsItsListenerAfterItsRequestsRan() {
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        val uri = photo(service)
        val edits = listOf(EditResult(ParseContext.Preview, 1).apply { this.uri = uri; isPreview = true },
            EditResult(ParseContext.Preview, 1).apply { this.uri = uri; isPreview = true })
        // -1 marks that onResult has not run yet; the loop below waits on it rather than on a
        // single request.
        var done = -1
        var finishedBefore = false
        val group = common.util.ConfigModel<EditResult>(ParseContext.Preview)
        group.setItems(edits)
        group.setRequestListener(object : request.RequestListener {
            override fun onResult(request: common.request.Request?, code: Int) {
                done = code
                // Captured at callback time, so it is true only if both edits had finished before
                // the group reported.
                finishedBefore = edits.all { it.isFinished }
            }
        })

        service.submit(group)
        val deadline = System.currentTimeMillis() + 10_000
        while (done < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The group of two edits reports code 2.
        assertEquals(2, done)
        assertEquals(true, finishedBefore)
    }
}
