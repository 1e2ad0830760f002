package util

import org.junit.Assert.assertEquals
import org.junit.Test

class ImageSizeUtilsTest {

    @Test
    fun savedSingleImageKeepsItsSizeUpToTheDeviceCap() {
        // A small photo is never upscaled; a large one is capped by the device level.
        assertEquals(1200, ImageSizeUtils.computeMaxDimension(1200, 900, 1, false, true, 1080))
        assertEquals(2048, ImageSizeUtils.computeMaxDimension(4000, 3000, 1, false, true, 1080))
        assertEquals(4000, ImageSizeUtils.computeMaxDimension(4000, 3000, 3, false, true, 1080))
        // An unreadable size falls back to the screen width.
        assertEquals(1080, ImageSizeUtils.computeMaxDimension(0, 0, 2, false, true, 1080))
    }

    @Test
    fun previewEdgeFollowsTheLowerLevelAndTheImage() {
        assertEquals(1620, ImageSizeUtils.computeDisplaySize(1080, 4000, 3000, 2, 3))
        assertEquals(800, ImageSizeUtils.computeDisplaySize(1080, 800, 600, 3, 3))
    }
}
