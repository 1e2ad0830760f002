/*
 * Collects launch options for a photo editor screen and starts it. Static fields hold process-wide
 * settings read and written through static accessors, and packageName also seeds the intentUri
 * default of each new builder and launcher. A caller creates EditorBuilder with an Activity,
 * chains setters, then calls build() to copy every option into an EditorLauncher. The caller then
 * calls start(), which packs the options into Intent extras and opens the editor activity by class
 * name. Nothing is launched when the image list is empty.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Holds only static state, so every value here is shared by all callers in the process, and its
 * reads and writes have no synchronization.
 */
public class EditorConfig {

    /**
     * Set only through setAppContext; no code in this class reads it back.
     */
    public static Context appContext;

    /**
     * Returned by getDefaultTheme and replaced by setDefaultTheme; a null passed to the setter is
     * stored as is.
     */
    public static String defaultTheme = "default";
    /**
     * Starts true and is read and changed through the accessor pair below, separately from the
     * per-launch loadAds option of the builder and launcher.
     */
    public static boolean adsEnabled = true;
    /**
     * Copied into intentUri when each EditorBuilder or EditorLauncher is constructed, so a later
     * change affects only objects created afterwards.
     */
    public static String packageName = "collage.photocollage.editor.collagemaker";
    /**
     * This class offers a getter but no setter, so the value changes only by writing the public
     * field.
     */
    public static boolean debugMode = false;

    /**
     * Stores the given reference as is, and it is kept until the next call replaces it.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static String getDefaultTheme() {
        return defaultTheme;
    }

    public static void setDefaultTheme(String theme) {
        EditorConfig.defaultTheme = theme;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void setAdsEnabled(boolean value) {
        EditorConfig.adsEnabled = value;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Chainable option collector: each setter stores one value and returns this, and nothing is
     * checked or combined until build().
     */
    public static class EditorBuilder {
        private final Activity activity;
        private ArrayList<Uri> imageUris;
        private Uri singleImageUri;

        private Fragment fragment;
        /**
         * -1 means no result is wanted: a negative code makes start() call startActivity instead
         * of startActivityForResult.
         */
        private int requestCode = -1;
        /**
         * Builder defaults differ from EditorLauncher's in places (eraser on here, off there);
         * since build() copies every field across, these are the defaults that take effect.
         */
        private boolean containEraser = true;
        private String savePath;
        private String editorType;
        private String editorStyle;
        private boolean showStyle = false;
        private String functionType = "photoEditor";
        /**
         * Captured from the static packageName at the moment this builder is constructed.
         */
        private String intentUri = packageName;
        private String intentFrom;
        private String jumpAppTipTitle;
        /**
         * Passed through build() unchanged and sent as the key_jump_app_icon extra when no icon is
         * set.
         */
        private int jumpAppIcon = -1;
        private String downloadTipTitle;
        private String downloadTipContent;
        private boolean removePromotion = false;
        private String intentAction;
        private boolean loadAds = true;
        private boolean keepExif = false;
        private boolean privateDirectory = false;
        /**
         * Sent as -1 unless setSelectPosition is called, because build() overwrites the launcher's
         * own default of 0.
         */
        private int selectPosition = -1;
        private String selectPath;
        private String stickerGroupName;
        private boolean showSetting = true;
        private boolean transparentBackground = true;
        private boolean followSystem = false;
        private boolean immersiveStatusBar = false;
        private boolean goBeauty = false;

        private boolean isDomestic = false;

        private int categoryFunctionType = -1;
        private boolean useCutoutLib = false;

        private String imageFormat;
        private boolean isNewMultiple = false;

        public EditorBuilder setUseCutoutLib(boolean useCutoutLib) {
            this.useCutoutLib = useCutoutLib;
            return this;
        }

        public EditorBuilder setDomestic(boolean domestic) {
            isDomestic = domestic;
            return this;
        }

        public EditorBuilder setTransparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
            return this;
        }

        public EditorBuilder setShowSetting(boolean showSetting) {
            this.showSetting = showSetting;
            return this;
        }

        public EditorBuilder setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
            return this;
        }

        public EditorBuilder setEditorType(String editorType) {
            this.editorType = editorType;
            return this;
        }

        public EditorBuilder setFollowSystem(boolean followSystem) {
            this.followSystem = followSystem;
            return this;
        }

        public EditorBuilder setImmersiveStatusBar(boolean immersiveStatusBar) {
            this.immersiveStatusBar = immersiveStatusBar;
            return this;
        }

        public EditorBuilder setGoBeauty(boolean goBeauty) {
            this.goBeauty = goBeauty;
            return this;
        }

        /**
         * The list starts empty so that build() can fold in a single URI by checking its size.
         */
        public EditorBuilder(Activity activity) {
            this.activity = activity;
            this.imageUris = new ArrayList<>();
        }

        public EditorBuilder setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
            return this;
        }

        public EditorBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Takes effect only if the URI list is still empty when build() runs; otherwise this URI
         * is not used.
         */
        public EditorBuilder setSingleImageUri(Uri singleImageUri) {
            this.singleImageUri = singleImageUri;
            return this;
        }

        public EditorBuilder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public EditorBuilder setShowStyle(boolean show) {
            this.showStyle = show;
            return this;
        }

        /**
         * The list object itself is kept, so build() may add to it and the launcher receives that
         * same list.
         */
        public EditorBuilder setImageUris(ArrayList<Uri> imageUris) {
            this.imageUris = imageUris;
            return this;
        }

        public EditorBuilder setFunctionType(String functionType) {
            this.functionType = functionType;
            return this;
        }

        public EditorBuilder setIntentUri(String intentUri) {
            this.intentUri = intentUri;
            return this;
        }

        public EditorBuilder setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
            return this;
        }

        public EditorBuilder setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
            return this;
        }

        public EditorBuilder setJumpAppIcon(int jumpAppIcon) {
            this.jumpAppIcon = jumpAppIcon;
            return this;
        }

        public EditorBuilder setIntentAction(String intentAction) {
            this.intentAction = intentAction;
            return this;
        }

        public EditorBuilder setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
            return this;
        }

        public EditorBuilder setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
            return this;
        }

        public EditorBuilder setPrivateDirectory(boolean privateDirectory) {
            this.privateDirectory = privateDirectory;
            return this;
        }

        public EditorBuilder setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            return this;
        }

        public EditorBuilder setSelectPath(String selectPath) {
            this.selectPath = selectPath;
            return this;
        }

        public EditorBuilder setStickerGroupName(String stickerGroupName) {
            this.stickerGroupName = stickerGroupName;
            return this;
        }

        public EditorBuilder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        /**
         * Creates the launcher and hands it every stored option in turn. Example: setImageUris([a,
         * b]) plus setSingleImageUri(c) gives the launcher [a, b], while only setSingleImageUri(c)
         * gives [c]. Calling build() twice on a builder that started empty does not add c twice,
         * because the list already holds one item the second time.
         */
        public EditorLauncher build() {
            EditorLauncher editorLauncher = new EditorLauncher(activity);
            editorLauncher.setRequestCode(requestCode);
            if (singleImageUri != null && imageUris.size() == 0) {
                imageUris.add(singleImageUri);
            }
            editorLauncher.setImageUris(imageUris);
            editorLauncher.setFragment(fragment);
            editorLauncher.setContainEraser(containEraser);
            editorLauncher.setSavePath(savePath);
            editorLauncher.setEditorType(editorType);
            editorLauncher.setEditorStyle(editorStyle);
            editorLauncher.setShowStyle(showStyle);
            editorLauncher.setFunctionType(functionType);
            editorLauncher.setIntentUri(intentUri);
            editorLauncher.setIntentFrom(intentFrom);
            editorLauncher.setDownloadTipTitle(downloadTipTitle);
            editorLauncher.setDownloadTipContent(downloadTipContent);
            editorLauncher.setRemovePromotion(removePromotion);
            editorLauncher.setJumpAppTipTitle(jumpAppTipTitle);
            editorLauncher.setJumpAppIcon(jumpAppIcon);
            editorLauncher.setIntentAction(intentAction);
            editorLauncher.setLoadAds(loadAds);
            editorLauncher.setKeepExif(keepExif);
            editorLauncher.setPrivateDirectory(privateDirectory);
            editorLauncher.setSelectPosition(selectPosition);
            editorLauncher.setSelectPath(selectPath);
            editorLauncher.setStickerGroupName(stickerGroupName);
            editorLauncher.setShowSetting(showSetting);
            editorLauncher.setTransparentBackground(transparentBackground);
            editorLauncher.setFollowSystem(followSystem);
            editorLauncher.setImageFormat(imageFormat);
            editorLauncher.setImmersiveStatusBar(immersiveStatusBar);
            editorLauncher.setGoBeauty(goBeauty);
            editorLauncher.setDomestic(isDomestic);
            editorLauncher.setCategoryFunctionType(categoryFunctionType);
            editorLauncher.setUseCutoutLib(useCutoutLib);
            editorLauncher.setNewMultiple(isNewMultiple);
            return editorLauncher;
        }
    }

    /**
     * Created through EditorBuilder.build(), since its constructor is package-private. It holds
     * the final option values and turns them into an Intent in start(), and its setters return
     * nothing, unlike the builder's.
     */
    public static class EditorLauncher {
        private final Activity activity;
        private ArrayList<Uri> imageUris;

        private Fragment fragment;
        private int requestCode = -1;
        private boolean containEraser = false;
        private String savePath;
        private String editorType;
        /**
         * These defaults last only until build() copies the builder values over them, so
         * editorStyle becomes null unless the builder was given one.
         */
        private String editorStyle = "default";
        private boolean showStyle = false;
        private String functionType = "photoEditor";
        private String intentUri = packageName;
        private String intentFrom;
        private String jumpAppTipTitle;
        private int jumpAppIcon = -1;
        private String downloadTipTitle;
        private String downloadTipContent;
        private boolean removePromotion = false;
        private String intentAction;
        private boolean loadAds = true;
        private boolean keepExif = false;
        private boolean privateDirectory = false;
        /**
         * Stays 0 only for a launcher not made by build(), which always sets it.
         */
        private int selectPosition;
        private String selectPath;
        private String stickerGroupName;
        private boolean showSetting = true;
        private boolean transparentBackground = true;
        private boolean followSystem = false;
        /**
         * Public as well as settable, so other classes can change it directly before start().
         */
        public boolean immersiveStatusBar = false;

        private boolean goBeauty = false;

        private boolean isDomestic = false;

        private int categoryFunctionType = -1;
        private boolean useCutoutLib = false;

        private String imageFormat;
        private boolean isNewMultiple = false;

        public void setUseCutoutLib(boolean useCutoutLib) {
            this.useCutoutLib = useCutoutLib;
        }

        public void setCategoryFunctionType(int categoryFunctionType) {
            this.categoryFunctionType = categoryFunctionType;
        }

        public void setDomestic(boolean domestic) {
            isDomestic = domestic;
        }

        public void setTransparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
        }

        public void setShowSetting(boolean showSetting) {
            this.showSetting = showSetting;
        }

        public void setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
        }

        void setEditorType(String editorType) {
            this.editorType = editorType;
        }

        public void setFollowSystem(boolean followSystem) {
            this.followSystem = followSystem;
        }

        public void setImmersiveStatusBar(boolean immersiveStatusBar) {
            this.immersiveStatusBar = immersiveStatusBar;
        }

        public void setGoBeauty(boolean goBeauty){
            this.goBeauty = goBeauty;
        }

        EditorLauncher(Activity activity) {
            this.activity = activity;
        }

        void setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
        }

        void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public void setShowStyle(boolean show) {
            this.showStyle = show;
        }

        /**
         * start() calls size() on this list first, so a list must be set before start() is called.
         */
        void setImageUris(ArrayList<Uri> imageUris) {
            this.imageUris = imageUris;
        }

        void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        public void setIntentUri(String intentUri) {
            this.intentUri = intentUri;
        }

        public void setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
        }

        public void setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
        }

        public void setJumpAppIcon(int jumpAppIcon) {
            this.jumpAppIcon = jumpAppIcon;
        }

        public void setIntentAction(String intentAction) {
            this.intentAction = intentAction;
        }

        public void setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
        }

        public void setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
        }

        public void setRemovePromotion(boolean removePromotion) {
            this.removePromotion = removePromotion;
        }

        public void setLoadAds(boolean loadAds) {
            this.loadAds = loadAds;
        }

        public void setKeepExif(boolean keepExif) {
            this.keepExif = keepExif;
        }

        public void setPrivateDirectory(boolean privateDirectory) {
            this.privateDirectory = privateDirectory;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        public void setSelectPath(String selectPath) {
            this.selectPath = selectPath;
        }

        void setStickerGroupName(String stickerGroupName) {
            this.stickerGroupName = stickerGroupName;
        }

        /**
         * Each call builds a fresh Intent from the current field values, so setters called between
         * two starts change only the next launch.
         */
        public void start() {
            // An empty list means there is nothing to edit, so the call returns without launching
            // or reporting anything.
            if (imageUris.size() == 0) {
                return;
            }
            Intent intent = new Intent();
            // The target activity is named by a string, so renaming or moving that class breaks
            // the launch at run time rather than at compile time.
            intent.setClassName(activity, "com.fenvaro.lib.photos.editor.PhotoEditorActivity");
            // Uri implements Parcelable, which lets the whole list travel as a single parcelable
            // ArrayList extra.
            intent.putParcelableArrayListExtra("extra-image-uris", imageUris);
            // Extras are matched only by these exact key strings, which mix dash, underscore and
            // camel-case styles; the reading side must use each spelling exactly as written.
            intent.putExtra("key-contain-eraser", containEraser);
            intent.putExtra("key-save-path", savePath);
            intent.putExtra("key_editor_type", editorType);
            intent.putExtra("key_editor_style", editorStyle);
            intent.putExtra("key_is_show_style", showStyle);
            intent.putExtra("key_function_type", functionType);
            intent.putExtra("key_intent_uri", intentUri);
            intent.putExtra("key_download_tip_title", downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", downloadTipContent);
            intent.putExtra("key_remove_promotion", removePromotion);
            intent.putExtra("key_intent_from", intentFrom);
            intent.putExtra("key_jump_app_tip_title", jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", jumpAppIcon);
            intent.putExtra("key_intent_action", intentAction);
            intent.putExtra("key_load_ads", loadAds);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_select_position", selectPosition);
            intent.putExtra("key_select_path", selectPath);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_sticker_group_name", stickerGroupName);
            intent.putExtra("key_show_setting", showSetting);
            intent.putExtra("isTransparentBackground", transparentBackground);
            intent.putExtra("key_follow_system", followSystem);
            intent.putExtra("key_image_format", imageFormat);
            intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
            intent.putExtra("key_go_beauty", goBeauty);
            intent.putExtra("key_is_domestic", isDomestic);
            intent.putExtra("keyCategoryFunctionType", categoryFunctionType);
            intent.putExtra("key_use_cutout_lib_cutout", useCutoutLib);

            intent.putExtra("key_is_new_multiple", isNewMultiple);
            // With the builder default of -1 this branch runs and no result comes back to the
            // caller.
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else {
                // When a fragment is set, the result goes to that fragment's onActivityResult
                // rather than the activity's.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        }

        /**
         * A null format is sent as a null string extra.
         */
        public void setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
        }

        public void setNewMultiple(boolean newMultiple) {
            isNewMultiple = newMultiple;
        }
    }
}
