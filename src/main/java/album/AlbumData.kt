/*
 * Holds a selectable count, an album list and an index.
 */
package album

import com.fenvaro.photos.gallery.data.bean.AlbumItem

data class AlbumData(var canSelectSize:Int = 0, val albumList:List<AlbumItem>, var moreAlbumIndex: Int = 0)
