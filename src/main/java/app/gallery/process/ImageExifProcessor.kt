/*
 * Fills each image's yearMonth and monthYear from its timestamp. Each field is set on its own when
 * it is null or a forced update is on, so a filled field never blocks the other one.
 */
package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem

class ImageExifProcessor : MediaItemProcessor<ImageItem>() {

    override fun processBatch(data: List<ImageItem>) {
        for (item in data) {
            if (item.yearMonth == null || isForceUpdate()) {
                item.yearMonth = TimeFormatter.formatYearMonth(item.getTimestamp())
            }
            if (item.monthYear == null || isForceUpdate()) {
                item.monthYear = TimeFormatter.formatMonthYear(item.getTimestamp())
            }
        }
    }

}
