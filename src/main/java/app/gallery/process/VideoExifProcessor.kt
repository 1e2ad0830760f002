package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.VideoItem

class VideoExifProcessor : MediaItemProcessor<VideoItem>() {

    override fun processBatch(data: List<VideoItem>) {
        for (item in data) {
            // Both fields derive from the timestamp; each is filled on its own when null or forced.
            if (item.yearMonth == null || isForceUpdate()) {
                item.yearMonth = TimeFormatter.formatYearMonth(item.getTimestamp())
            }
            if (item.monthYear == null || isForceUpdate()) {
                item.monthYear = TimeFormatter.formatMonthYear(item.getTimestamp())
            }
        }
    }

}
