/*
 * Copies layout resource ids from the generated R class into int constants that other code reads
 * by these field names.
 */
package com.fenvaro.photos.gallery.simple;

/** Layouts of the simple gallery's screens. */
public final class GalleryLayouts {
    public static final int activityCutoutAlbumChildren = R.layout.activity_cutout_album_children;
    public static final int fragmentCutoutAlbumChildren = R.layout.fragment_cutout_album_children;
    public static final int fragmentMediaSelect = R.layout.fragment_media_select;
}
