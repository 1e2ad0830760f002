package app.gallery.process

import app.gallery.util.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.VideoItem

class VideoExifProcessor : MediaItemProcessor<VideoItem>() {

    override fun processBatch(data: List<VideoItem>) {
        for (item in data) {
            // Both fields derive from w(); each is filled on its own when null or forced.
            if (item.z() == null || isForceUpdate()) {
                item.P(TimeFormatter.formatYearMonth(item.w()))
            }
            if (item.D() == null || isForceUpdate()) {
                item.Q(TimeFormatter.formatMonthYear(item.w()))
            }
        }
    }

}
