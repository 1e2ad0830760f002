package com.fenvaro.photos.gallery.data.bean

/**
 * The copy constructor leaves featuredLabel null.
 */
class FeaturedVideoItem : VideoItem {

    var featuredLabel: String? = null

    constructor(type: Int) : super(type)

    constructor(other: VideoItem) : super(other)

}
