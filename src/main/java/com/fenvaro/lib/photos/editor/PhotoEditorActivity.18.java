package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import events.EditorEventListener;
import events.EditorEventSource;
import app.layer.StickerLayer;
import state.EditorState;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.view.EditorPanelView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import util.DeviceUtils;
import util.ImageSizeUtils;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, EditorEventSource.Callback, EditorEventListener, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.Listener, IndicatorBarListener, Toolbar.OnMenuItemClickListener {
    private LottieAnimationView loadingAnimation;
    private ArrayList<Uri> imageUris;
    private SharedPreferences preferences;
    private String savePath;
    private ProgressBar progressBar;
    private EditorState editorState;
    private ShapeView shapeView;
    private int screenWidth;
    private ImageView previewImage2;
    private int maxDimension;
    private EditorPanelView editorPanelView;
    private Fragment activeFragment = null;
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private long lastTouchTime = -1L;
    private boolean isHistoryEnabled = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean actionLocked = false;
    private int elapsedTime = 0;
    private boolean isGridVisible = false;
    private int columnCount = 3;
    private int cropMode = 0;
    private int blendMode = 0;
    private int displaySize = 1080;
    private boolean autoSave = true;
    private boolean hasPendingWork = false;
    private boolean fragmentPending = false;
    private boolean hasPendingAction = false;
    private int categoryFunctionType = -1;
    private boolean hasBackground = false;
    private boolean backgroundLoaded = false;
    private boolean firstRun = true;

    /**
     * Static handler holding only a weak reference, so queued or delayed messages never keep a
     * finished activity alive. Once the activity is collected, pending messages are dropped. It is
     * bound to the main looper, so every case runs on the UI thread.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<PhotoEditorActivity> ref;

        public ActivityHandler(PhotoEditorActivity photoEditorActivity) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(photoEditorActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (null == photoEditorActivity) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Failures while initialising the editor are logged and swallowed, so they
                    // don't crash the main thread.
                    try {
                        photoEditorActivity.initEditorForImages();
                        return;
                    } catch (Exception e) {
                        Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                        return;
                    }
                case 2:
                    photoEditorActivity.addImageLayer((Uri) msg.obj);
                    return;
                case 3: {
                    // Idle check against a 180000 ms (3 minute) budget reduced by elapsedTime.
                    // With elapsedTime 30000, it passes after 150000 ms without a touch. While
                    // lastTouchTime is still -1, the difference is huge, so it passes at once.
                    boolean isTouchFinished =
                            System.currentTimeMillis() - photoEditorActivity.lastTouchTime >=
                                    180000L - photoEditorActivity.elapsedTime;
                    if (isTouchFinished) {
                        /*Stop keeping the screen on once the timeout has passed*/
                        photoEditorActivity.isHistoryEnabled = true;
                        photoEditorActivity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        // Only one check stays queued; it re-polls every 2000 ms until the idle
                        // budget is used up.
                        removeMessages(3);
                        sendEmptyMessageDelayed(
                                3,
                                2000L);
                    }
                    return;
                }
                case 4:
                    photoEditorActivity.previewImage2.setVisibility(View.GONE);
                    return;
                case 5:
                    photoEditorActivity.actionLocked = false;
                    return;
                case 7:
                    photoEditorActivity.saveImage(false);
                    return;
                case 8:
                    photoEditorActivity.progressBar.setVisibility(View.GONE);
                    photoEditorActivity.hasPendingWork = false;
                    // A fragment deferred while work was running is shown once here, and its flag
                    // is cleared so it is not shown again.
                    if (photoEditorActivity.activeFragment != null &&
                            photoEditorActivity.fragmentPending) {
                        photoEditorActivity.fragmentPending = false;
                        photoEditorActivity.showFragment(
                                photoEditorActivity.activeFragment);
                    }
                    if (photoEditorActivity.hasPendingAction) {
                        photoEditorActivity.dispatchFragmentType(
                                photoEditorActivity.categoryFunctionType);
                    }
                    return;
                case 9:
                    // Runs at most once per activity instance, even if message 9 is sent
                    // repeatedly.
                    if (photoEditorActivity.firstRun) {
                        photoEditorActivity.firstRun = false;
                        photoEditorActivity.showMultipleFragment();
                    }
                    return;
                case 10:
                    photoEditorActivity.updateToolbarVisibility(false);
                default:
                    return;
            }
        }
    }

    /**
     * Reads settings off the main thread into activity fields, and onPostExecute applies them on
     * the UI thread. If preferences is null, every field keeps its declared default. imageUris
     * must be non-null when this runs.
     */
    class PrefsLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (preferences != null) {
                backgroundLoaded = preferences.getBoolean(
                        "prefs_background_loaded_key",
                        false);
                hasBackground = EditorConfig.isAdsEnabled();
                // Ads are switched off for multi-image editing, except in Single and Poster modes.
                if (hasBackground
                        && editMode != EditorCallback.CropMode.Single
                        && editMode != EditorCallback.CropMode.Poster
                        && imageUris.size() > 1) {
                    EditorConfig.setAdsEnabled(false);
                }
                int deviceLevel = DeviceUtils.getDeviceLevel(PhotoEditorActivity.this);
                displaySize = ImageSizeUtils.computeDisplaySize(screenWidth, cropMode, blendMode, columnCount, deviceLevel);
                savePath = preferences.getString("save_path", savePath);
                // Default save sizes differ by mode: Splicing falls back to 1080, other non-Single
                // modes to 1920.
                if (editMode == EditorCallback.CropMode.Splicing) {
                    saveImageSize =
                            preferences.getInt("save_image_size",
                                    1080);
                } else if (editMode == EditorCallback.CropMode.Single) {
                    ImageSizeUtils.prepare(PhotoEditorActivity.this);
                    // Single mode needs at least one URI in imageUris, otherwise get(0) throws.
                    readImageSize(PhotoEditorActivity.this, imageUris.get(0));
                    // With columnCount 0, the shared save_image_size key (default 1080) is used;
                    // otherwise the single-image key (default 1920) is used.
                    if (columnCount == 0) {
                        saveImageSize = preferences.getInt("save_image_size",
                                1080);
                    } else {
                        saveImageSize = preferences.getInt(
                                "save_single_image_size",
                                1920);
                    }
                    maxDimension = ImageSizeUtils.computeMaxDimension(cropMode, blendMode,
                            columnCount, isGridVisible, autoSave,
                            screenWidth);
                } else {
                    saveImageSize =
                            preferences.getInt("save_image_size",
                                    1920);
                }
                outputQuality = preferences.getInt("save_image_quality", 100);
                outputFormat = preferences.getString(
                        "save_image_format",
                        "JPEG");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The loading animation stays visible while hasBackground is true.
            if (!hasBackground) {
                loadingAnimation.setVisibility(View.GONE);
            }
            updateLayoutForEditorType();
        }
    }

    /**
     * Refreshes only the save size. There is no null check here, so preferences must be set before
     * this task runs.
     */
    class ImageSizeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (editMode == EditorCallback.CropMode.Splicing) {
                saveImageSize = preferences.getInt("save_image_size",
                        1080);
            } else {
                saveImageSize = preferences.getInt("save_image_size",
                        1920);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!hasBackground) {
                loadingAnimation.setVisibility(View.GONE);
            }
            updateLayoutForEditorType();
        }
    }
}
