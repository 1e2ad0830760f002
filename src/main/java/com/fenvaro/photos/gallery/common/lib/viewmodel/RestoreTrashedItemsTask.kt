/*
 * Clears the recycled flag on each given item in place, then passes that same list to the
 * repository's hideItems using the view model's application.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository

internal suspend fun restoreTrashedItems(
        items: List<MediaItem>,
        galleryViewModel: GalleryViewModel
) {
    items.forEach { item -> item.isRecycled = false }
    GalleryRepository.create(galleryViewModel.getApplication()).hideItems(items)
}
