/*
 * Fills each video's year from its timestamp when the year is null or a forced update is set.
 */
package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.VideoItem

class VideoDateProcessor : MediaItemProcessor<VideoItem>() {

    override fun processBatch(data: List<VideoItem>) {
        for (item in data) {
            if (item.year == null || isForceUpdate()) {
                item.year = TimeFormatter.formatYear(item.getTimestamp())
            }
        }
    }

}
