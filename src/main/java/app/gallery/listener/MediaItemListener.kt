/*
 * Reports a changed media item; the default body does nothing.
 */
package app.gallery.listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * @ClassName: MediaItemListener
 */
interface MediaItemListener {

    fun onItemChanged(newItem: MediaItem){}
}
