/*
 * Holds the drawable resource ids of the camera screen's icons as int constants, each copied from
 * the generated R class when this class is first loaded; callers pass them wherever a drawable id
 * is needed.
 */
package com.fenvaro.camera.core;

/** Drawable ids of the camera screen's icons. */
public final class CameraIcons {
    public static final int adornPlaceholder = R.drawable.ic_adorn_placeholder;
    /**
     * Five of these beauty icons share their names with labels in CameraStrings (auto, eye
     * magnify, face slim, skin color, smooth); down and recover have no label there.
     */
    public static final int beauty = R.drawable.ic_camera_beauty;
    public static final int beautyAuto = R.drawable.ic_beauty_auto;
    public static final int beautyDown = R.drawable.ic_beauty_down;
    public static final int beautyEyeMagnify = R.drawable.ic_beauty_eye_magnify;
    public static final int beautyFaceSlim = R.drawable.ic_beauty_face_slim;
    public static final int beautyRecover = R.drawable.ic_beauty_recover;
    public static final int beautySkinColor = R.drawable.ic_beauty_skin_color;
    public static final int beautySmooth = R.drawable.ic_beauty_smooth;
    public static final int cameraSwitch = R.drawable.ic_camera_switch;
    public static final int downloadIcon = R.drawable.ic_download;
    public static final int filter = R.drawable.ic_camera_filter;
    public static final int galleryPlaceholder = R.drawable.ic_gallery_placeholder;
    public static final int videoStop = R.drawable.ic_video_stop;
    public static final int videoStopTrans = R.drawable.ic_video_stop_trans;
    /**
     * One icon per preview aspect ratio: 1:1, 4:3, 16:9 and full screen.
     */
    public static final int ratioOneOne = R.drawable.ic_ratio_one_one;
    public static final int ratioFourThree = R.drawable.ic_ratio_four_three;
    public static final int ratioSixteenNine = R.drawable.ic_ratio_sixteen_nine;
    public static final int ratioFullScreen = R.drawable.ic_ratio_full_screen;

    private CameraIcons() {
    }
}
