/*
 * Holds Android string resource ids for the built-in album titles as int constants, so a caller
 * can pass one wherever a string resource id is expected and resolve it to text for the current
 * locale.
 */
package com.fenvaro.photos.gallery.data;

import com.fenvaro.camera5.R;

/**
 * Names of the built-in albums.
 */
public final class GalleryStrings {
    public static final int ALL_MEDIA = R.string.gallery_album_all_media;
    public static final int FAVORITES = R.string.gallery_album_favorites;
    public static final int RECENTLY_ADDED = R.string.gallery_album_recently_added;
    public static final int HIDDEN = R.string.gallery_album_hidden;
    public static final int SCREENSHOTS = R.string.gallery_album_screenshots;
    public static final int CAMERA = R.string.gallery_album_camera;
    public static final int RECENT = R.string.gallery_album_recent;
    public static final int TRASH = R.string.gallery_album_trash;
    public static final int PRIVATE = R.string.gallery_album_private;
    public static final int INTERNAL_STORAGE = R.string.gallery_album_internal_storage;
    public static final int UNNAMED = R.string.gallery_album_unnamed;

    /**
     * The private constructor keeps the class from being instantiated, because it only holds
     * constants.
     */
    private GalleryStrings() {
    }
}
