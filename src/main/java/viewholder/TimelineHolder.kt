/*
 * Adds a length label to the media cell's binding. The parent binds the thumbnail first, and then
 * a video item gets its duration formatted into the label.
 */
package viewholder

import android.view.View
import android.widget.TextView
import app.gallery.listener.GalleryOptions
import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

/** The video cell of a media grid: the thumbnail with the video's length. */
class TimelineHolder(itemView: View, listener: GalleryOptions) : MediaHolder(itemView, listener) {
    /**
     * The view is nullable, so a cell layout without the label still binds and simply shows no
     * length.
     */
    private val durationView: TextView? = itemView.findViewById(R.id.cgallery_video_duration)

    override fun bindMedia(mediaItem: MediaItem) {
        // The parent's binding runs first, so the thumbnail is set whether or not the item is a
        // video.
        super.bindMedia(mediaItem)
        if (mediaItem is VideoItem) {
            durationView?.text = TimeFormatter.formatDuration(mediaItem.duration)
        }
    }
}
