/*
 * Five shared MutableLiveData slots hold a count, a progress value and three MediaItem lists.
 * Because this is a Kotlin object, every writer and observer in the process uses the same
 * instances.
 */
package com.fenvaro.photos.gallery.simple.data

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

object GalleryLiveData {
    val countLiveData = MutableLiveData<Int>()

    val mediaListLiveData = MutableLiveData<List<MediaItem>>()

    val progressLiveData = MutableLiveData<Int>()

    val resultListLiveData = MutableLiveData<List<MediaItem>>()

    val albumListLiveData = MutableLiveData<List<MediaItem>>()

}
