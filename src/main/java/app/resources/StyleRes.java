/*
 * Holds three R.style ids as int constants: one toolbar title style from EditorActivity and two
 * popup styles from EditorPanels.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Styles of the editor screen.
 */
public final class StyleRes {
    public static final int toolbarTitleStyle = R.style.EditorActivity_ToolbarTitle;
    public static final int popupTypeSwitchDialogStyle = R.style.EditorPanels_PopupTypeSwitchDialog;
    public static final int popupAnimation = R.style.EditorPanels_PopupAnimation;
}
