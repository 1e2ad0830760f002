package com.fenvaro.lib.photos.editor

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.fenvaro.photos.imageprocs.ProcessingService
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the editor as the builder does, on photos the tests write. */
object EditorLaunch {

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

    fun start(launcher: Activity, uris: ArrayList<Uri>, type: String): PhotoEditorActivity {
        EditorConfig.EditorBuilder(launcher).setImageUris(uris).setRequestCode(121)
            .setEditorType(type).build().start()
        val intent = shadowOf(launcher).nextStartedActivityForResult.intent

        // The editor binds the processing service; the test hands it the running service's binder.
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(launcher.application).setComponentNameAndServiceForBindService(
            ComponentName(launcher, ProcessingService::class.java), service.onBind(null))

        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return editor
    }
}
