package com.fenvaro.photos.gallery.data.bean

import java.util.concurrent.atomic.AtomicInteger

/**
 * The "other albums" entry of the album list: folders outside the main albums.
 */
class OtherAlbumItem(
    type: Int,
    displayName: String?,
    folderPath: String?,
    imageCount: AtomicInteger,
    videoCount: AtomicInteger
) : AlbumItem(type, displayName, folderPath, imageCount, videoCount)
