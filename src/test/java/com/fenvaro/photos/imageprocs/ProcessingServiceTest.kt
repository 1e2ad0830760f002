package com.fenvaro.photos.imageprocs

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.filter.SketchFilterItem
import app.imageprocess.ImageProcess
import common.util.BitmapConsumer
import common.util.EditResult
import common.util.ParseContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProcessingServiceTest {

    private fun photo(service: ProcessingService): Uri {
        val file = File(service.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(160, 160, 160)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun awaitResult(request: EditResult): Bitmap? {
        var out: Bitmap? = null
        request.setListener(BitmapConsumer<Bitmap> { out = it })
        val deadline = System.currentTimeMillis() + 10_000
        while (!request.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return out
    }

    @Test
    fun boundServiceRendersPreviewWithFiltersIntoTheImageStack() {
        val controller = Robolectric.buildService(ProcessingService::class.java).create()
        val binder = controller.get().onBind(null) as ProcessingService.LocalBinder
        val service = binder.service
        val uri = photo(service)
        service.setPreviewSize(200)

        val request = EditResult(ParseContext.Preview, 4).apply { this.uri = uri; isPreview = true }
        service.loadItems(listOf(request), listOf(SketchFilterItem().apply {
            filterId = ImageProcess.FilterType.BRIGHTNESS; intensity = 0.5f
        }))
        val out = awaitResult(request)!!

        // 800 px halves twice to 200, the preview size; brightness lifts the grey
        assertEquals(200, out.width)
        assertEquals(186f, Color.red(out.getPixel(10, 10)).toFloat(), 2f)
        assertEquals(1, service.cache[uri]!!.items.size)
        assertEquals(out, service.result)
        controller.destroy()
    }

    @Test
    fun unreadableImageFinishesWithoutResult() {
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        val request = EditResult(ParseContext.Extend, 1).apply { uri = Uri.fromFile(File("/nonexistent.png")) }
        service.submit(request)
        assertNull(awaitResult(request))
        assertEquals(0, service.cache[request.uri]!!.items.size)
        assertNotNull(service.history)
    }
}
