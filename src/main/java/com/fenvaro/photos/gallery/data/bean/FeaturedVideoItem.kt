/*
 * Room entity for a video with an extra label, stored in the column named featuredYear.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "FeaturedVideoItem")
class FeaturedVideoItem : VideoItem {

    @ColumnInfo(name = "featuredYear")
    var featuredLabel: String? = null

    constructor() : super()

    @Ignore
    constructor(type: Int) : super(type)

    @Ignore
    constructor(other: VideoItem) : super(other)

    /**
     * The label is set after the copy constructor runs, so the copy keeps it.
     */
    override fun copy(): FeaturedVideoItem = FeaturedVideoItem(this).also { it.featuredLabel = featuredLabel }
}
