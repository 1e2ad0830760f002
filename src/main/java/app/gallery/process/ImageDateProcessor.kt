/*
 * Fills each image's year from its timestamp when the year is null or a forced update is set.
 */
package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem

class ImageDateProcessor : MediaItemProcessor<ImageItem>() {

    override fun processBatch(data: List<ImageItem>) {
        for (item in data) {
            if (item.year == null || isForceUpdate()) {
                item.year = TimeFormatter.formatYear(item.getTimestamp())
            }
        }
    }

}
