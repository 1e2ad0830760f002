package app.resources;

import com.fenvaro.camera5.R;

/**
 * View id resources of the editor, by the names the code uses.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int backgroundBadge = R.id.background_badge;
    public static final int backgroundCheck = R.id.background_check;
    public static final int backgroundContainer = R.id.background_container;
    public static final int backgroundImage = R.id.background_image;
    public static final int borderImage = R.id.border_image;
    public static final int borderImageFrame = R.id.border_image_frame;
    public static final int borderThumb = R.id.border_thumb;
    public static final int borderThumbFrame = R.id.border_thumb_frame;
    public static final int categoryColor = R.id.category_color;
    public static final int categoryContainer = R.id.category_container;
    public static final int categoryIcon = R.id.category_icon;
    public static final int categoryName = R.id.category_name;
    public static final int coverImage = R.id.cover_image;
    public static final int coverSelectedMark = R.id.cover_selected_mark;
    public static final int dialog_cancel_layout = R.id.dialog_cancel_layout;
    public static final int dialog_confirm_layout = R.id.dialog_confirm_layout;
    public static final int dialog_message = R.id.dialog_message;
    public static final int fileCheckBox = R.id.file_check_box;
    public static final int fileIcon = R.id.file_icon;
    public static final int fileName = R.id.file_name;
    public static final int pathIcon = R.id.path_icon;
    public static final int pathLabel = R.id.path_label;
    public static final int posterBadge = R.id.poster_badge;
    public static final int posterCover = R.id.poster_cover;
    public static final int shapeCheck = R.id.shape_check;
    public static final int shapeContainer = R.id.shape_container;
    public static final int shapeImage = R.id.shape_image;
    public static final int shapeOverlay = R.id.shape_overlay;
    public static final int toolContainer = R.id.tool_container;
    public static final int toolIcon = R.id.tool_icon;
    public static final int toolTitle = R.id.tool_title;
}
