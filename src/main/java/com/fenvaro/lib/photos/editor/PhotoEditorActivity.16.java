package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.EditorSession;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.brush.BrushController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.view.AdjustPanelFragment;
import com.fenvaro.lib.photos.editor.view.AdjustToolFragment;
import com.fenvaro.lib.photos.editor.view.BorderFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanel2Fragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.BottomSheetFragment;
import com.fenvaro.lib.photos.editor.view.BrushSettingsFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.CategoryTuneFragment;
import com.fenvaro.lib.photos.editor.view.CollageBorderFragment;
import com.fenvaro.lib.photos.editor.view.FreeOperateFragment;
import com.fenvaro.lib.photos.editor.view.LayerPopupWindow;
import com.fenvaro.lib.photos.editor.view.PopupTypeSwitchDialog;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment2;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import ads.AdCallback;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import app.editor.UriListener;

import tool.ToolAdapter;
import tool.ToolItemListener;

import sticker.CutoutSource;
import sticker.MoreListFragment;
import sticker.PosterItem;
import app.cutout.sticker.TextElement;

import layer.EditorState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.ImageLayer2;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import layer.TextLayer;
import layer.TextLayerTool;

import editor.ProcessFlags;
import data.TextStyle;

import filter.ItemSet;

import editor.history.EditHistory;
import editor.history.HistoryStep;

import image.BlendProcessor;

import common.util.EditResult;
import common.util.Layer;
import common.util.LayerManager;

import template.TemplateFragment;

import device.navigation.BitmapLoader;
import device.navigation.IdMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photo editor activity is used to display different editing tools. This includes editing one image.
 * It also supports multi-image modes such as poster and splicing.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ToolAdapter.ToolPanelListener,
        ToolItemListener, View.OnClickListener,
        View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.Listener, IndicatorBarListener, Toolbar.OnMenuItemClickListener {
    private BottomSheetFragment bottomSheet;
    private BottomPanelFragment bottomPanelView;
    private boolean canRedo;
    private CategoryOperateFragment simpleEdit;
    BrushSettingsFragment brushSettingsFragment;
    private AdjustPanelFragment adjustPanel;
    private FrameLayout adContainer;
    private LottieAnimationView loadingAnimation;
    private FreeOperateFragment colorPickerView;
    private PosterCoverFragment cropView;
    private PosterOperateFragment layoutFragment;
    private SplicingCategoryFragment textureView;
    private PosterOperateFragment2 layoutFragment2;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private String callerTag;
    private String callerSource;
    private AppCompatImageView toolbarIcon;
    private String outputPath;
    private String savePath;
    private FragmentManager fragmentManager;
    private String downloadTipContent;
    private String intentAction;
    EditorView editorView;
    private String jumpAppTipTitle;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FrameLayout topContainer;
    private CutoutSource cutoutSource;
    private IdMap<ItemSet> adjustList;
    private PosterItem backgroundSource;
    private MoreListFragment currentItem;
    private EditorSession editorSettings;
    private LayerManager layerManager;
    private FreeSplicingLayer freeEditor;
    private FreeBackgroundLayer doodleController;
    private ImageButton undoButton;
    ImageButton undoButton2;
    private TextLayerTool textLayerTool;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView previewImage;
    private TextLayer adjustLayer;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private BlendProcessor blendProcessor;
    private EditorState adjustController;
    private SingleImageLayer cropTool;
    private BrushController brushController;
    private UriListener previewController;
    private BottomPanel2Fragment bottomPanel2;
    private LinearLayout bottomBar2;
    private EditText textEditor;
    EditorScrollView scrollView;
    private CategoryFragment adapterFragment;
    private ConstraintLayout textPanel;
    private EditHistory editHistory;
    private AdjustToolFragment adjustTool;
    private TextEditorFragment brushView;
    private BorderFragment borderFragment;
    private InputMethodManager inputMethodManager;
    private Fragment activeFragment = null;
    EditorCallback.CropMode editMode = CropMode.None;
    private EditorCallback.EditorViewMode colorTheme = EditorViewMode.DEFAULT;
    private String currentStyle = "default";
    private String editorKey = "photoEditor";
    private int requestCode = -1;
    private boolean adLoaded = false;
    private boolean hasChanges2 = false;
    private boolean followSystem = false;
    private boolean immersiveStatusBar = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean hasChanges = false;
    private boolean isActive = false;
    private int layoutPosition = 0;
    private int pendingCount = 0;
    private boolean textConfirmed = false;
    boolean hasPendingEdit = false;
    private boolean adjustMode = false;
    private boolean autoRotate = false;
    private boolean actionLocked = false;
    private boolean isEnabled = true;
    private boolean isCompareMode = false;
    private int columnCount = 3;
    private boolean hasExitAd = false;
    private boolean canChangeMode = true;
    private boolean animateTransitions = true; // Whether to use a transparent background
    private boolean hasPendingWork = false;
    private boolean isReady = true;
    private boolean isFinishAfterSave = false;
    private boolean needsRefresh = false;
    private ImageSaveListener pageListener = new ImageSaveListener();

    /**
     * Back handling is a priority cascade: only the first branch whose panel or fragment is open
     * acts, so one press closes exactly one level. Moving a branch changes which panel a press
     * closes when several are open at once.
     */
    @Override
    public void onBackPressed() {
        // While the second bottom panel exists, back reopens its image and nothing else is
        // touched.
        if (bottomPanel2 != null) {
            openImage(bottomPanel2.getImageUri());
        } else if (textPanel.getVisibility() == View.VISIBLE) {
            // Hide the text input panel and the keyboard
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            //Return to the text style setting interface when layering
            if (autoRotate) {
                TextStyle style = null;
                if (brushView != null && autoRotate) {
                    style = brushView.buildStyle();
                }
                if (brushView == null) {
                    brushView = new TextEditorFragment();
                    setMenuController(brushView);
                    showFragmentAnimated(brushView);
                    syncLayerLayout();
                }
                if (style != null) {
                    brushView.restoreStyle(style);
                }
                // Style editing is resumed and the flag cleared, so a second back press takes the
                // other path.
                adjustMode = true;
                autoRotate = false;
            } else {
                // Without autoRotate the text input is abandoned: the selected child of the
                // current image layer is removed and the layer is notified so it redraws.
                if (layerManager != null) {
                    Layer item = layerManager.getCurrentLayer();
                    if (item instanceof ImageLayer2) {
                        ImageLayer2 selectedImageItem = (ImageLayer2) item;
                        selectedImageItem.removeChild(selectedImageItem.getSelectedChild());
                        selectedImageItem.notifyChanged();
                    }
                }
                updateToolbarVisibility(false);
            }
            // Both flags are cleared on every exit from the text panel, whichever path was taken.
            hasChanges2 = false;
            actionLocked = false;
        } else if (colorPickerView != null) {
            showFragment(colorPickerView);
            if (freeEditor != null) {
                freeEditor.finishPendingItems();
            }
            cutoutSource = null;
            colorPickerView = null;
        } else if (layoutFragment != null) {
            showFragment(layoutFragment);
            if (posterEditor != null) {
                posterEditor.resetSelection();
            }
            layoutFragment = null;
            backgroundSource = null;
        } else if (layoutFragment2 != null) {
            showFragment(layoutFragment2);
            if (splicingEditor != null) {
                splicingEditor.clearSelection();
            }
            layoutFragment2 = null;
            currentItem = null;
            // Scrolling is turned back on once no splicing item is being edited.
            scrollView.setCanScroll(true);
        } else if (currentFragment != null && !(currentFragment instanceof CategoryFragment)) {
            adjustMode = false;
            if (currentFragment instanceof TemplateFragment) {
                hideFragment(currentFragment);
                // The undo/redo buttons are hidden and the multi-image transition runs only when
                // isReady is true.
                if (isReady) {
                    redoButton.setVisibility(View.GONE);
                    undoButton2.setVisibility(View.GONE);
                    animateMultipleFragment(needsRefresh);
                }
            } else if (currentFragment instanceof CategoryTuneFragment) {
                ((CategoryTuneFragment) currentFragment).handleBackAction();

            } else if (currentFragment instanceof CollageBorderFragment) {
                showFragment(currentFragment);
                if (isReady) {
                    redoButton.setVisibility(View.GONE);
                    undoButton2.setVisibility(View.GONE);
                    animateMultipleFragment(needsRefresh);
                }
            } else {
                showFragment(currentFragment);
                // The adjust controller is finished only if a simple-edit fragment is also open,
                // and that fragment reference is dropped with it.
                if (adjustController != null && simpleEdit != null) {
                    adjustController.finish();
                    simpleEdit = null;
                }
            }
        } else if (bottomSheet != null || borderFragment != null || adjustTool != null || adjustPanel != null || cropView != null || textureView != null) {
            if (bottomSheet != null) {
                removeFragment(bottomSheet);
                bottomSheet = null;
            }
            if (borderFragment != null) {
                removeFragment(borderFragment);
                borderFragment = null;
            }
            if (adjustTool != null) {
                removeFragment(adjustTool);
                adjustTool = null;
            }
            if (adjustPanel != null) {
                removeFragment(adjustPanel);
                adjustPanel = null;
            }
            if (cropView != null) {
                updateToolbarVisibility(false);
                removeFragment(cropView);
                cropView = null;
            }
            if (textureView != null) {
                updateToolbarVisibility(false);
                removeFragment(textureView);
                textureView = null;
            }
        } else if (simpleEdit != null) {
            showFragment(simpleEdit);
            if (adjustController != null) {
                adjustController.finish();
            }
            simpleEdit = null;
        } else {
            // Reached only when no panel is open; this is the final exit path.
            clearProcessingData();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button's selected state mirrors the list: selected means the recycler is hidden.
        if (id == ViewIds.toggleRecycler) {
            if (undoButton.isSelected()) {
                undoButton.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                undoButton.setSelected(true);
                recyclerView.setVisibility(View.GONE);
            }
        } else if (id == ViewIds.undoAction) {
            // Clicks are throttled through BitmapLoader.isClickAllowed(500), and ignored while an
            // edit is pending.
            if (BitmapLoader.isClickAllowed(500) && !hasPendingEdit) {
                ItemProvider builder = getItemProvider();
                // hasPendingWork blocks a second undo or redo until the current one is applied. In
                // single-image mode this method leaves the flag and the progress bar set; only the
                // other modes clear them here.
                if (editHistory != null && !hasPendingWork) {
                    progressBar.setVisibility(View.VISIBLE);
                    hasPendingWork = true;
                    // The step is captured before undo() so the code knows which tool is being
                    // undone, not which step becomes current.
                    HistoryStep currentStep1 = editHistory.getCurrentStep();
                    editHistory.undo();
                    int total = editHistory.getStepCount();
                    int sourceIndex = editHistory.getCurrentPosition();
                    HistoryStep previousStep = editHistory.getCurrentStep();
                    if (previousStep != null) {
                        if (editMode == CropMode.Single) {
                            // Undoing a cutout rebuilds the image from the base step plus the
                            // recent steps, because a cutout cannot be reversed by replaying one
                            // step.
                            if (currentStep1.getTool() == EditHistory.EditTool.CUTOUT) {
                                HistoryStep prevStep = editHistory.findBaseStep();
                                List<HistoryStep> recentSteps = editHistory.getRecentSteps();
                                cropTool.attachHistory(editHistory, false);
                                restoreState(prevStep, builder, recentSteps);

                            } else {
                                // Only a crop undo re-attaches the history to the crop tool before
                                // the recent steps are rebuilt.
                                if (currentStep1.getTool() == EditHistory.EditTool.CROP) {
                                    cropTool.attachHistory(editHistory, false);
                                }
                                List<EditResult> items = builder.buildItems(editHistory.getRecentSteps(), true, true);
                                showFilters(items);
                            }

                        } else {
                            List<EditResult> items = builder.filterItems(previousStep.getProcessList(), new ProcessFlags(false, true, false));
                            showFilters(items);
                            hasPendingWork = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    // pendingCount rises by one per undo but stays below total. For example, with
                    // total = 5 it stops at 4; the second check clamps it if total has shrunk
                    // below it.
                    if (pendingCount < total - 1) {
                        pendingCount++;
                    }
                    if (pendingCount > total) {
                        pendingCount = total;
                    }
                    // After any undo a redo is possible. Undo is disabled once position 1 or lower
                    // is reached.
                    redoButton.setEnabled(true);
                    if (sourceIndex <= 1) {
                        undoButton2.setEnabled(false);
                    }
                }
            }
        } else if (id == ViewIds.redoAction) {
            if (BitmapLoader.isClickAllowed(500) && !hasPendingEdit) {
                ItemProvider builder = getItemProvider();
                if (editHistory != null && !hasPendingWork) {
                    // Unlike undo, redo does not show the progress bar here.
                    hasPendingWork = true;
                    // After redo() the current step is the one being re-applied, so its tool
                    // decides how to rebuild.
                    editHistory.redo();
                    int total = editHistory.getStepCount();
                    int sourceIndex = editHistory.getCurrentPosition();
                    HistoryStep currentStep = editHistory.getCurrentStep();
                    if (currentStep.getTool() != null) {

                        if (editMode == CropMode.Single) {
                            // Redoing a cutout clears pending crop-tool state and replays from
                            // this step with the recent steps.
                            if (currentStep.getTool() == EditHistory.EditTool.CUTOUT) {
                                cropTool.resetPending();
                                restoreState(currentStep, builder, editHistory.getRecentSteps());
                            } else if (currentStep.getTool() == EditHistory.EditTool.CROP) {
                                cropTool.attachHistory(editHistory, false);
                                List<EditResult> items = builder.buildItems(Collections.singletonList(currentStep), true, false);
                                showFilters(items);
                            } else if (editHistory.isEffectTool(currentStep.getTool())) {
                                List<EditResult> items = builder.buildItems(Collections.singletonList(currentStep), true, false);
                                showFilters(items);
                            } else {
                                List<EditResult> items = builder.filterItems(currentStep.getProcessList(), new ProcessFlags(false, true, false));
                                showFilters(items);
                            }

                        } else {
                            // Multi-image redo uses ProcessFlags(false, false, false), while undo
                            // passes true as the second flag.
                            List<EditResult> items = builder.filterItems(currentStep.getProcessList(), new ProcessFlags(false, false, false));
                            showFilters(items);
                            hasPendingWork = false;
                            progressBar.setVisibility(View.GONE);
                        }

                        // pendingCount drops by one per redo and never goes below 0.
                        pendingCount = pendingCount - 1 < 0 ? 0 : pendingCount - 1;
                        // Redo is disabled when the position reaches the step count, meaning the
                        // newest step is applied.
                        if (sourceIndex == total) {
                            redoButton.setEnabled(false);
                        }
                        undoButton2.setEnabled(true);
                    }

                }
            }
        }
        else if (id == ViewIds.clearText) {
            textEditor.setText("");
        } else if (id == ViewIds.confirmText) {
            // Apply the entered text and hide the input panel and the keyboard
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            Editable editable = textEditor.getText();
            // In poster or splicing mode, when nothing changed and autoRotate is off, the
            // confirmed text only replaces the text of the existing text layer, and the field is
            // cleared for the next use.
            if (editMode == CropMode.Poster && !hasChanges2 && !autoRotate) {
                if (textLayerTool != null) {
                    textLayerTool.setText(editable.toString());
                }
                textEditor.setText("");
            } else if (editMode == CropMode.Splicing && !hasChanges2 && !autoRotate) {
                if (adjustLayer != null) {
                    adjustLayer.setText(editable.toString());
                }
                textEditor.setText("");
            } else {
                // Otherwise a new or restyled text element is applied and the text style fragment
                // is shown.
                textConfirmed = true;
                previewImage.setVisibility(View.VISIBLE);
                // The old style is captured before a new fragment may be created, so restyling
                // keeps the previous look.
                TextStyle oldStyle = null;
                if (brushView != null && autoRotate) {
                    oldStyle = brushView.buildStyle();
                }
                activeFragment = brushView;
                adjustMode = true;
                if (brushView == null) {
                    brushView = new TextEditorFragment();
                    setMenuController(brushView);
                    showFragmentAnimated(brushView);
                    syncLayerLayout();
                }
                // Empty or whitespace-only input is replaced by the default text resource, so a
                // text layer never gets blank content.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    editable = new SpannableStringBuilder(getResources().getString(StringResIds.defaultText));
                }
                applyEditableToLayer(editable);
                if (oldStyle != null) {
                    brushView.restoreStyle(oldStyle);
                }
                adjustMode = true;
                autoRotate = false;
            }
            hasChanges2 = false;
        } else if (id == ViewIds.cancelText) {
            hasChanges2 = false;
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            // Cancel mirrors back on the text panel: with autoRotate it returns to the style
            // fragment, otherwise it removes the selected text child.
            if (autoRotate) {
                TextStyle style = null;
                if (brushView != null && autoRotate) {
                    style = brushView.buildStyle();
                }
                if (brushView == null) {
                    brushView = new TextEditorFragment();
                    showFragmentAnimated(brushView);
                    syncLayerLayout();
                }
                if (style != null) {
                    brushView.restoreStyle(style);
                }
                adjustMode = true;
                autoRotate = false;
            } else {
                if (adapterFragment != null) {
                    showFragmentAnimated(adapterFragment);
                }
                // currentFragment is cleared so a later back press does not reopen a tool for the
                // cancelled text.
                currentFragment = null;
                if (layerManager != null) {
                    Layer item = layerManager.getCurrentLayer();
                    if (item instanceof ImageLayer2) {
                        ImageLayer2 selectedImageItem = (ImageLayer2) item;
                        if (selectedImageItem != null) {
                            TextElement textItem = selectedImageItem.getSelectedChild();
                            if (textItem != null) {
                                selectedImageItem.removeChild(textItem);
                                selectedImageItem.notifyChanged();
                            }
                        }
                    }
                }
            }
            // The multi-image transition runs on cancel regardless of isReady, unlike the back
            // path.
            animateMultipleFragment(needsRefresh);
        } else if (id == ViewIds.newMultiple || id == ViewIds.goBeauty) {
            // The type switch dialog opens only while isReady is false.
            if (!isReady) {
                hasExitAd = true;
                loadingAnimation.setVisibility(View.GONE);
                // Opening the dialog records that the first-collage state has been seen.
                saveBooleanPreference("keyIsFirstCollage", false);
                PopupTypeSwitchDialog selectDialog = new PopupTypeSwitchDialog(this,
                        imageUris, editMode, toolbarIcon,
                        colorTheme, editorKey, callerTag, callerSource, outputPath, downloadTipContent,
                        jumpAppTipTitle, requestCode, intentAction, isCompareMode, immersiveStatusBar);
                selectDialog.show();
                // The listener is set after show(); the dismissal callback handles what happens
                // next.
                selectDialog.setListener(PhotoEditorActivity.this::onTypeDialogDismissed);
                // The arrow icon is turned 180 degrees while the dialog is open.
                toolbarIcon.setRotation(180);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drop the saved fragment state so that fragments are not restored
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.photoEditor);
        readIntentExtras();
        handleBackAction();
        initViews();
        initializeEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The crop tool is released before it is recycled, then dropped.
        if (cropTool != null) {
            cropTool.release();
            cropTool.recycle();
            cropTool = null;
        }
        scrollView.release();
        unbindService(serviceConnection);
        // The banner is destroyed before its container's views are removed and the container
        // reference is dropped.
        AdsHelper.getInstance(getApplication()).destroyBannerAd(adContainer);

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (brushView != null) {
            removeFragment2(brushView);
            brushView = null;
        }
        if (brushSettingsFragment != null) {
            removeFragment2(brushSettingsFragment);
            brushSettingsFragment = null;
        }
        if (bottomPanelView != null) {
            removeFragment2(bottomPanelView);
            bottomPanelView = null;
        }
        if (layoutFragment != null) {
            removeFragment2(layoutFragment);
            layoutFragment = null;
        }
        if (previewController != null) {
            previewController = null;
        }
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(allowSave);
        }
        // The remaining fields are nulled so this activity stops holding listeners and controllers
        // after destruction.
        if (brushController != null) {
            brushController = null;
        }
        if (blendProcessor != null) {
            blendProcessor = null;
        }
        if (hslListener != null) {
            hslListener = null;
        }
        if (seekBarListener != null) {
            seekBarListener = null;
        }
        if (editorSettings != null) {
            editorSettings.release();
            editorSettings = null;
        }
        if (borderFragment != null) {
            removeFragment2(borderFragment);
            borderFragment = null;
        }
        if (pageListener != null) {
            pageListener = null;
        }
        if (editorListener != null) {
            editorListener = null;
        }
        if (cutoutListener != null) {
            cutoutListener = null;
        }
        // Each multi-image editor releases its items before its reference is dropped.
        if (freeEditor != null) {
            freeEditor.releaseItems();
            freeEditor = null;
        }
        if (posterEditor != null) {
            posterEditor.finishLayers();
            posterEditor = null;
        }
        if (splicingEditor != null) {
            splicingEditor.releaseItems();
            splicingEditor = null;
        }
        if (adjustController != null) {
            adjustController.release();
            adjustController = null;
        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Keep the container at its old bounds and re-centre the editor when the root is pushed up
        if (view.getId() == ViewIds.layoutRoot && top < 0) {
            topContainer.setTop(oldTop);
            topContainer.setBottom(oldBottom);

            // The editor is centred in the old height. For example, with oldTop 0, oldBottom 1600
            // and editor height 1000: newTop = 800 - 500 = 300 and newBottom = 1300.
            int newTop = (oldBottom - oldTop) / 2 - editorView.getHeight() / 2;
            int newBottom = newTop + editorView.getHeight();
            editorView.setTop(newTop);
            editorView.setBottom(newBottom);

            // The curves view sits 10 px above the container's bottom. With container height 1600
            // and curves height 200: top2 = 1390 and bottom2 = 1590.
            int top2 = (topContainer.getHeight() - curvesView.getHeight()) - 10;
            int bottom2 = top2 + curvesView.getHeight();
            curvesView.setTop(top2);
            curvesView.setBottom(bottom2);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every menu item sets hasExitAd, not just save.
        hasExitAd = true;
        int menuItemId = menuItem.getItemId();
        if (menuItemId == ViewIds.menuSave) {
            // Save clicks are throttled through BitmapLoader.isClickAllowed(500).
            if (BitmapLoader.isClickAllowed(500)) {
                if (!adLoaded && isEnabled) {
                    if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(this, String.valueOf(new AdCallback() {
                        @Override
                        public void onAdShown() {
                        }

                        @Override
                        public void onAdCompleted() {
                            saveImage(true);
                        }
                    }))) {
                        saveImage(true);
                    } else {
                        saveImage(true);
                    }
                } else {
                    saveImage(true);
                }
            }
            // Save consumes the event; info and settings fall through to return false.
            return true;
        } else if (menuItemId == ViewIds.menuInfo) {
            // Layer info is offered only in single-image mode once the crop tool exists, and it
            // describes the first URI.
            if (editMode == EditorCallback.CropMode.Single && cropTool != null) {
                LayerPopupWindow imageMsgDialog = new LayerPopupWindow(this, imageUris.get(0), this.layerManager, cropTool.getResultBitmap());
                LayerPopupWindow finalImageMsgDialog = imageMsgDialog;
                imageMsgDialog.setListener(new LayerPopupWindow.OnLayersChangedListener() {
                    @Override
                    public void onLayersChanged() {
                        finalImageMsgDialog.dismiss();
                        // The flag is set before saveImage(false) so the save sees it; the popup
                        // is dismissed first.
                        isFinishAfterSave = true;
                        saveImage(false);
                    }
                });

                // The popup is offset by the ad container height plus 10 px, so adContainer must
                // still be non-null here.
                imageMsgDialog.showAt(this.findViewById(menuItemId), adContainer.getHeight() + 10, canChangeMode);
            }
        } else if (menuItemId == ViewIds.menuSettings) {
            Intent intent = new Intent(this, EditorSettingActivity.class);
            // These extra keys are passed as they stand; renaming one changes what the settings
            // activity receives.
            intent.putExtra("save_path", savePath);
            intent.putExtra("save_image_format", outputFormat);
            intent.putExtra("save_image_size", saveImageSize);
            intent.putExtra("save_image_quality", outputQuality);
            intent.putExtra("key_style_type", currentStyle);
            intent.putExtra("key_show_style", canRedo);
            intent.putExtra("key_device_level", columnCount);
            intent.putExtra("key_is_single_editor", editMode == CropMode.Single);
            intent.putExtra("key_follow_system", followSystem);
            intent.putExtra("isTransparentBackground", animateTransitions);
            // The result comes back with request code 6, which is the value a result handler has
            // to match.
            startActivityForResult(intent, 6);
        }
        return false;
    }
}
