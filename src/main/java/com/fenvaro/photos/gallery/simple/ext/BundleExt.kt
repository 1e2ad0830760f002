/*
 * Stores AlbumItem lists in a Bundle as parcelable array lists. Reading a missing key yields a new
 * empty list, never null, and writing first copies the list into an ArrayList.
 */
package com.fenvaro.photos.gallery.simple.ext

import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.AlbumItem

fun Bundle.getAlbumItems(key: String): ArrayList<AlbumItem> {
    val items = ArrayList<AlbumItem>()
    val currentItems: ArrayList<AlbumItem>? = this.getParcelableArrayList(key)
    currentItems?.let {
        items.addAll(it)
    }
    return items
}

fun Bundle.putAlbumItems(key: String, list: List<AlbumItem>) {
    val items = ArrayList<AlbumItem>().apply {
        addAll(list)
    }
    this.putParcelableArrayList(key, items)
}
