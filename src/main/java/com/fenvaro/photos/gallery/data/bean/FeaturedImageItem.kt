package com.fenvaro.photos.gallery.data.bean

/**
 * The copy constructor leaves featuredLabel null.
 */
class FeaturedImageItem : ImageItem {

    var featuredLabel: String? = null

    constructor(type: Int) : super(type)

    constructor(other: ImageItem) : super(other)

}
