/*
 * Sets each video's dateMedium from its timestamp when it is null or forcing is on, and otherwise
 * leaves the existing value.
 */
package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.VideoItem

class VideoGeoProcessor : MediaItemProcessor<VideoItem>() {

    override fun processBatch(data: List<VideoItem>) {
        for (item in data) {
            if (item.dateMedium == null || isForceUpdate()) {
                item.dateMedium = TimeFormatter.formatDateMedium(item.getTimestamp())
            }
        }
    }

}
