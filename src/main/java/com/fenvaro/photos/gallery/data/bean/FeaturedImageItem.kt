/*
 * Room entity for an image with an extra label, stored in the column named featuredYear.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "FeaturedImageItem")
class FeaturedImageItem : ImageItem {

    @ColumnInfo(name = "featuredYear")
    var featuredLabel: String? = null

    constructor() : super()

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: ImageItem) : super(other)

    /**
     * The label is set after the copy constructor runs, so the copy keeps it.
     */
    override fun copy(): FeaturedImageItem = FeaturedImageItem(this).also { it.featuredLabel = featuredLabel }
}
