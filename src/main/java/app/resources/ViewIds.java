package app.resources;

import com.fenvaro.camera5.R;

/**
 * View ids of the editor screen and its layer list, by the names the code uses.
 */
public final class ViewIds {
    public static final int editor_root = R.id.editor_root;
    public static final int root = R.id.root;
    public static final int overlay_fragment_container = R.id.overlay_fragment_container;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_icon = R.id.toolbar_icon;
    public static final int view_editor_page = R.id.view_editor_page;
    public static final int top_replace = R.id.top_replace;
    public static final int options_wrapper = R.id.options_wrapper;
    public static final int editor_view = R.id.editor_view;
    public static final int bottom_replace = R.id.bottom_replace;
    public static final int selection_overlays = R.id.selection_overlays;
    public static final int icon_arrow_iv = R.id.icon_arrow_iv;
    public static final int exit_button = R.id.exit_button;
    public static final int undo_button = R.id.undo_button;
    public static final int redo_button = R.id.redo_button;
    public static final int prompt_text_tv = R.id.prompt_text_tv;
    public static final int tv_template_name = R.id.tv_template_name;
    public static final int more_rv = R.id.more_rv;
    public static final int aspect_wrapper = R.id.aspect_wrapper;
    public static final int scale_blur_bottom_bar = R.id.scale_blur_bottom_bar;
    public static final int crop_bar = R.id.crop_bar;
    public static final int tv_seek = R.id.tv_seek;
    public static final int layout_aspect_setting = R.id.layout_aspect_setting;
    public static final int lv_export_progress = R.id.lv_export_progress;
    public static final int titleTextView3 = R.id.titleTextView3;
    public static final int previewImageView = R.id.previewImageView;
    public static final int compare_button = R.id.compare_button;
    public static final int title_text_view = R.id.title_text_view;
    public static final int arrow_container = R.id.arrow_container;
    public static final int view_item = R.id.view_item;
    public static final int editor_view_container = R.id.editor_view_container;
    public static final int option_panel = R.id.option_panel;
    public static final int editor_close_btn = R.id.editor_close_btn;
    public static final int ic_crop = R.id.ic_crop;
    public static final int bannerAdContainer = R.id.bannerAdContainer;
    public static final int progressOverlay = R.id.progressOverlay;
    public static final int loading_progress = R.id.loading_progress;
    public static final int image_editor_constraint_layout = R.id.image_editor_constraint_layout;
    public static final int CATEGORY_CONTAINER = R.id.tv_template_name;
    public static final int LAYOUTS_CONTAINER = R.id.more_rv;
    public static final int fragmentContainer = R.id.root;
    public static final int fragmentContainerId = R.id.root;
    public static final int overlayContainer = R.id.scale_blur_bottom_bar;
    public static final int saveContainer = R.id.save_container;
    public static final int adContainer = R.id.bannerAdContainer;
    public static final int layoutRoot = R.id.top_replace;
    public static final int toggleRecycler = R.id.exit_button;
    public static final int undoAction = R.id.undo_button;
    public static final int redoAction = R.id.redo_button;
    public static final int clearText = R.id.clear_text;
    public static final int confirmText = R.id.ic_crop;
    public static final int cancelText = R.id.cancel_text;
    public static final int newMultiple = R.id.toolbar;
    public static final int goBeauty = R.id.toolbar_icon;
    public static final int menuSave = R.id.menu_save;
    public static final int menuInfo = R.id.menu_info;
    public static final int menuSettings = R.id.menu_settings;
    public static final int editButton = R.id.editButton;
    public static final int reEditMenu = R.id.reEditMenu;
    public static final int layerLabel = R.id.layerLabel;
    public static final int layerToggleButton = R.id.layerToggleButton;
}
