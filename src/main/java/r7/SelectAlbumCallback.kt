package r7

/** The actions of the album list's select bar (SelectAlbumControlBar). */
interface SelectAlbumCallback {
    fun onRenameClick()

    fun onDeleteClick()

    fun onMarkTopClick()
}
