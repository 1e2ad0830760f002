/*
 * Holds the string resource ids of the camera screen's labels as int constants copied from the
 * generated R class, so tabs, beauty options and group states are named here.
 */
package com.fenvaro.camera.core;

/** String ids of the camera screen's labels. */
public final class CameraStrings {
    /**
     * The tab titles, first to third: editor, photo and video.
     */
    public static final int FIRST_TAB_TITLE = R.string.editor;
    public static final int SECOND_TAB_TITLE = R.string.photo;
    public static final int THIRD_TAB_TITLE = R.string.video;
    public static final int beautyAuto = R.string.beauty_auto;
    public static final int beautyEyeMagnify = R.string.beauty_eye_magnify;
    public static final int beautyFaceSlim = R.string.beauty_face_slim;
    public static final int beautySkinColor = R.string.beauty_skin_color;
    public static final int beautySmooth = R.string.beauty_smooth;
    public static final int downAdornTitle = R.string.down_adorn_title;
    /**
     * A pair of labels for a group's two states.
     */
    public static final int groupSelected = R.string.group_selected;
    public static final int groupUnselected = R.string.group_unselected;

    private CameraStrings() {
    }
}
