/*
 * Holds the editor screen's animation resource ids as int constants, for callers that want a name
 * instead of R.anim; many of the names share a single id.
 */
package app.resources;

import com.fenvaro.camera5.R;

/**
 * Panel slide animations of the editor screen.
 */
public final class AnimationResources {
    /**
     * Five names hold editor_activity_enter and six hold editor_activity_exit, while
     * slideOutBottom alone points at a third resource, so editing either XML changes every alias
     * at once.
     */
    public static final int enter = R.anim.editor_activity_enter;
    public static final int ENTER_ANIM = R.anim.editor_activity_enter;
    public static final int enterAnim = R.anim.editor_activity_enter;
    public static final int exit = R.anim.editor_activity_exit;
    public static final int EXIT_ANIM = R.anim.editor_activity_exit;
    public static final int exitAnim = R.anim.editor_activity_exit;
    public static final int EXIT_ANIMATION = R.anim.editor_activity_exit;
    public static final int slideOutBottom = R.anim.editor_activity_slide_out_bottom;
    public static final int shopEnter = R.anim.editor_activity_enter;
    public static final int shopExit = R.anim.editor_activity_exit;
    public static final int shop_enter = R.anim.editor_activity_enter;
    public static final int shop_exit = R.anim.editor_activity_exit;
}
