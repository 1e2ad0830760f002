package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import asset.parser.FreeParserTask
import asset.parser.PosterParserTask
import asset.parser.SplicingParserTask
import asset.parser.StickerManager
import asset.parser.StickerSyncTask
import com.fenvaro.photos.imageprocs.ProcessingService
import device.navigation.BitmapLoader
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the editor as the builder does, on photos the tests write. */
object EditorLaunch {

    /** The editors that the running test started, which [end] ends. */
    private val editors = mutableListOf<ActivityController<PhotoEditorActivity>>()

    /** The editor on [intent], ended by [end] when the test is over. */
    fun build(intent: Intent): ActivityController<PhotoEditorActivity> =
        Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).also { editors += it }

    /**
     * Ends the editors that the test started, as leaving them does, and runs what their ending
     * queues: none of their work then reaches a later test's main looper.
     */
    fun end() {
        val started = editors.toList()
        editors.clear()
        started.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun launcher(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Writes a 60 x 40 PNG of one [color] into the launcher's cache. */
    fun png(launcher: Activity, name: String, color: Int): Uri {
        val file = File(launcher.cacheDir, name)
        file.outputStream().use {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return Uri.fromFile(file)
    }

    /** Runs the main looper until [done] holds, for at most 10 s (decoding and saving run off it). */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * The editor's tap throttle keeps its last tap across tests while the clock restarts with each,
     * so each editor starts with it cleared.
     */
    fun clearTapThrottle() {
        BitmapLoader::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Whether some pixel (of every fourth row and column) is [color], give or take 12 a channel. */
    fun Bitmap.hasColor(color: Int): Boolean {
        for (y in 0 until height step 4) for (x in 0 until width step 4) {
            val p = getPixel(x, y)
            if (listOf(16, 8, 0).all { Math.abs((p shr it and 255) - (color shr it and 255)) < 12 }) return true
        }
        return false
    }

    /** Imports the bundled catalogues (stickers, free backgrounds, poster and splicing covers) as the app's start does. */
    fun importCatalogues(app: Application) {
        StickerManager.instance = null
        StickerManager.getInstance(app, false)
        StickerSyncTask(null).execute().get()
        FreeParserTask(null).execute().get()
        PosterParserTask(null).execute().get()
        SplicingParserTask(null).execute().get()
    }

    /** Draws the window (which lays out the views hosted in it) and writes it to target/screens/[name].png. */
    fun screen(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream()
            .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A finger's tap at the middle of [bounds] (in the window), through the window's views. */
    fun tap(activity: Activity, bounds: RectF) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time + 50, action, bounds.centerX(), bounds.centerY(), 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger's tap at the middle of [view], through the window's views. */
    fun tap(activity: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        tap(activity, RectF(at[0].toFloat(), at[1].toFloat(), (at[0] + view.width).toFloat(), (at[1] + view.height).toFloat()))
    }

    fun start(launcher: Activity, uris: ArrayList<Uri>, type: String): PhotoEditorActivity {
        clearTapThrottle()
        EditorConfig.EditorBuilder(launcher).setImageUris(uris).setRequestCode(121)
            .setEditorType(type).build().start()
        return open(launcher, shadowOf(launcher).nextStartedActivityForResult.intent)
    }

    /** Starts the editor on the [intent] that [launcher] sent for it. */
    fun open(launcher: Activity, intent: Intent): PhotoEditorActivity {
        // The editor binds the processing service; the test hands it the running service's binder.
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(launcher.application).setComponentNameAndServiceForBindService(
            ComponentName(launcher, ProcessingService::class.java), service.onBind(null))

        val editor = build(intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return editor
    }
}
