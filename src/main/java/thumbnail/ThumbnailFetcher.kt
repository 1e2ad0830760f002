/*
 * Glide data fetcher that decodes one video frame at the thumbnail's timeUs and scales it to the
 * thumbnail's width and height. loadData opens the video with a shared MediaMetadataRetriever,
 * reads rotation and size metadata to work out the target size, grabs the frame and hands the
 * result to the callback. cleanup and cancel both release that same retriever.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class ThumbnailFetcher(
    private val context: Context,
    private val thumbnail: Thumbnail
) :
    DataFetcher<Bitmap> {

    /**
     * One retriever per fetcher: loadData opens the source on it, and cleanup or cancel release
     * it.
     */
    private val retriever = MediaMetadataRetriever()

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            retriever.setDataSource(context, thumbnail.uri)
            val rotationStr =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            // Missing rotation falls back to 0; a non-numeric value throws NumberFormatException,
            // which the catch below turns into onLoadFailed.
            val rotation = rotationStr?.toInt() ?: 0

            val widthStr =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            // The 320 by 180 defaults apply only when the width or height metadata is absent.
            val realWidth = widthStr?.toInt() ?: 320

            val heightStr =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val realHeight = heightStr?.toInt() ?: 180

            // A rotation of 90 or 270 swaps the axes. Example: a 1920x1080 video at rotation 90
            // with a 200x300 thumbnail gives width 300 and height 1920*300/1080 = 533 (integer
            // division). Unrotated, a 320-wide thumbnail gives height 1080*320/1920 = 180. A zero
            // video dimension throws ArithmeticException, which the catch handles.
            val shouldRotate = rotation == 270 || rotation == 90
            val width = if (shouldRotate) thumbnail.height else thumbnail.width
            // Keep the video's aspect ratio for the target height
            val height = if (shouldRotate) {
                (realWidth * thumbnail.height) / realHeight
            } else {
                (realHeight * thumbnail.width) / realWidth
            }
            var thumb: Bitmap? = null
            // API 27 and up decode straight to the target size. Older versions decode the full
            // frame, then scale it. OPTION_CLOSEST_SYNC takes the sync frame nearest timeUs, not
            // necessarily the exact time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                thumb =
                    retriever.getScaledFrameAtTime(
                        thumbnail.timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        width, height
                    )
            } else {
                thumb =
                    retriever.getFrameAtTime(
                        thumbnail.timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    )
                if (thumb != null) {
                    // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy is
                    // made.
                    thumb = ThumbnailUtils.extractThumbnail(
                        thumb,
                        width,
                        height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                    )
                }
            }

            // A null frame is reported as a failure, so Glide is never handed a null bitmap.
            thumb?.let {
                callback.onDataReady(it)
            } ?: callback.onLoadFailed(java.lang.Exception("thumb is null"))

        } catch (e: java.lang.Exception) {
            // Any exception, such as bad metadata, a zero dimension or an unreadable uri, reaches
            // Glide as a failed load.
            e.printStackTrace()
            callback.onLoadFailed(e)
        }
    }

    override fun cleanup() {
        retriever.release()
    }

    override fun cancel() {
        retriever.release()
    }

    /**
     * Tells Glide the fetcher yields a Bitmap that comes from a local source.
     */
    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

    override fun getDataSource(): DataSource = DataSource.LOCAL
}
