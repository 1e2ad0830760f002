/*
 * Maps style resource ids to int constants: two dialog themes, then themes for the select, camera
 * and cut-out detail screens, each paired with a full-screen variant.
 */
package com.fenvaro.photos.gallery.simple;

/**
 * Themes of the gallery's screens and dialogs.
 */
public final class GalleryThemes {
    public static final int darkTheme = R.style.GalleryDialog_Dark;
    public static final int lightTheme = R.style.GalleryDialog_Light;
    public static final int selectDetail = R.style.SelectDetailTheme;
    public static final int selectDetailFullScreen = R.style.SelectDetailTheme_FullScreen;
    public static final int cameraDetail = R.style.CameraDetailTheme;
    public static final int cameraDetailFullScreen = R.style.CameraDetailTheme_FullScreen;
    /**
     * THEME_DARK and THEME_LIGHT name the detail themes, not the dialog themes of darkTheme and
     * lightTheme.
     */
    public static final int THEME_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int THEME_LIGHT = R.style.GalleryDetailTheme;
    public static final int cutoutDetail = R.style.CutoutDetailTheme;
    public static final int cutoutDetailFullScreen = R.style.CutoutDetailTheme_FullScreen;
}
