/*
 * Lists as int constants the view ids that the camera editor's top-bar layouts contain, copied
 * from the generated R class, so binding code can look views up by these names.
 */
package com.fenvaro.camera.core;

/** View ids of the camera editor top-bar layouts that the bindings map. */
public final class ViewIds {
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int contentLayout = R.id.contentLayout;
    /**
     * Same id as AppId.CONTAINER, so both constants name one view.
     */
    public static final int fragmentContainer = R.id.camera_top_bar_container;
    public static final int rootLayout = R.id.rootLayout;
    public static final int labelHint = R.id.labelHint;
    public static final int labelSide = R.id.labelSide;
    public static final int iconSide = R.id.iconSide;
    public static final int labelTop = R.id.labelTop;
    public static final int iconTop = R.id.iconTop;
    public static final int iconFooter = R.id.iconFooter;
    public static final int labelFooter = R.id.labelFooter;
    public static final int iconBottom = R.id.iconBottom;
    public static final int labelBottom = R.id.labelBottom;
    public static final int iconMiddle = R.id.iconMiddle;
    public static final int labelMiddle = R.id.labelMiddle;
    /**
     * Not the same id as AppId.giftSwitch: this one is giftSwitchView.
     */
    public static final int giftSwitch = R.id.giftSwitchView;
    public static final int marqueeTitle = R.id.marqueeTitle;

    private ViewIds() {
    }
}
