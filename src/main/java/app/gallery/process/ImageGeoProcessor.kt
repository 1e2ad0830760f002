/*
 * Sets each image's dateMedium from its timestamp when it is null or forcing is on, and otherwise
 * leaves the existing value.
 */
package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem

class ImageGeoProcessor : MediaItemProcessor<ImageItem>() {

    override fun processBatch(data: List<ImageItem>) {
        for (item in data) {
            if (item.dateMedium == null || isForceUpdate()) {
                item.dateMedium = TimeFormatter.formatDateMedium(item.getTimestamp())
            }
        }
    }

}
