/*
 * Contract a media list uses to report clearing, media changes, empty-state toggling, range and
 * move events and loading, and to query position, selection and loading state.
 */
package app.gallery.listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * @ClassName: MediaActionCallback
 */
interface MediaActionCallback {

    fun onClear()

    fun isEmptyState(): Boolean

    fun onMediaChanged(item: MediaItem)

    fun onShowEmpty()

    fun onHideEmpty()

    fun onRangeChanged(start: Long, end: Long)

    fun getCurrentPosition(): Int

    fun isSelecting(): Boolean

    fun onItemsMoved(fromPosition: Int, toPosition: Int)

    fun onLoadStart()

    fun onLoadEnd()

    fun isLoading(): Boolean
}
