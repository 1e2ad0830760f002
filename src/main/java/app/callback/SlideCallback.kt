/*
 * Listener contract for a slide's start, its end and its progress.
 */
package app.callback

/**
 * 滑动回调
 */
interface SlideCallback {
    fun onSlideStart()
    fun onSlideEnd()
    fun onSlide(progress: Float)
}
