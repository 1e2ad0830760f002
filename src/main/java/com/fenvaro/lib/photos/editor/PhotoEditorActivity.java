package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.brush.BrushController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.AdjustFragment;
import com.fenvaro.lib.photos.editor.view.AdjustPanel;
import com.fenvaro.lib.photos.editor.view.FreeOperateFragment;
import com.fenvaro.lib.photos.editor.view.BrushSettingsFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.EditorMenuFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.ToolPanelFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment2;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import app.background.BackgroundItem;
import app.callback.EditorHost;
import app.callback.EditorListeners;
import app.collage.CollageItem;
import app.collage.CollageManager;
import app.editor.EditorCallback;
import app.editor.ExportCallback;
import app.editor.LayerHost;
import app.editor.SaveCallback;
import app.editor.UriListener;
import app.editor.ProgressListener;
import app.editor.BrushHost;
import app.editor.RotateControl;
import app.editor.OpacityControl;
import app.frame.FrameItem;
import editor.history.EditHistory;
import app.layout.LayoutItem;
import app.layout.LayoutRepository;
import app.resources.ResourceManager;
import app.resources.ResourceProvider;
import app.state.EditorState;
import common.util.BlendProcessor;
import java.util.ArrayList;
import java.util.List;

import app.layer.AdjustLayer;
import app.layer.BackgroundLayer;
import app.layer.DualExposureBitmapLayer;
import app.layer.DualExposureLayer;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.ImageTool;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayerTool;

import app.cutout.sticker.MoreListFragment;
import app.cutout.sticker.StickerAdapter;
import app.cutout.sticker.StickerCategory;
import app.cutout.sticker.StickerEditor;
import app.cutout.sticker.StickerGroup;
import app.cutout.sticker.StickerItem;
import app.cutout.sticker.TextElement;

import app.poster.PosterLayout;
import app.poster.PosterText;

import device.navigation.IdMap;

/**
 * Host activity for the photo editor. It implements the callback interfaces its panels, layers and
 * widgets report through, so fragments and views talk back to this one object rather than to each
 * other.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        EditorListeners.ChangeListener,
        EditorHost,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost, ProgressListener, StickerLayer.Listener, IndicatorBarListener, Toolbar.OnMenuItemClickListener {
    private com.fenvaro.lib.photos.editor.view.BottomBarView bottomBarView;
    private boolean isReadOnly;
    private BottomPanelFragment bottomPanelView;
    private boolean canRedo;
    private StickerItem stickerItem;
    private CategoryOperateFragment adjustFragment;
    BrushSettingsFragment brushSettingsFragment;
    private AdjustPanel adjustPanel;
    private int statusBarHeight;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private AdjustFragment adjustDetailFragment;
    private LottieAnimationView loadingAnimation;
    private EditorMenuFragment editorMenuFragment;
    private FreeOperateFragment colorPickerView;
    FrameLayout bottomPanel;
    private PosterCoverFragment cropView;
    FrameLayout bottomBarFrame;
    private EditorState editorState;
    private PosterOperateFragment layoutFragment;
    private FrameLayout overlayContainer;
    private OpacityControl editCallback;
    private SplicingCategoryFragment textureView;
    private FrameLayout bottomAdFrame;
    private PosterText currentTextItem;
    private PosterOperateFragment2 layoutFragment2;
    private FrameLayout adContainer;
    private CollageManager collageManager;
    private int previousMode;
    TextElement editorOptions;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private int imageCount;
    private SharedPreferences sharedPreferences;
    private DualExposureBitmapLayer exportController;
    private ConstraintLayout mainLayout;
    private String imagePath;
    private FrameLayout stickerContainer;
    private ImageTool cropTool;
    private Toolbar toolbar;
    private String savePath;
    private FreeSplicingLayer freeEditor;
    private FrameLayout textContainer;
    private AppCompatImageView toolbarIcon;
    private String outputPath;
    private String imageFormatValue;
    private FragmentManager fragmentManager;
    private String intentAction;
    private String callerSource;
    EditorView editorView;
    private String selectPath;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FrameLayout fragmentContainer;
    private IdMap<FrameItem> frameItems;
    private StickerGroup stickerGroup;
    private FrameLayout overlayFrame;
    private IdMap<BackgroundItem> backgroundItems;
    private StickerCategory stickerCategory;
    EditorGestureFrameLayout gestureLayout;
    private IdMap<PosterLayout> filterSource;
    private MoreListFragment currentItem;
    private ResourceManager resourceManager;
    private IdMap<CollageItem> collageResults;
    private float aspectRatio;
    private ResourceProvider resourceProvider;
    private CollageItem currentCollageItem;
    private ShapeView shapeView;
    private LayoutRepository layoutRepository;
    private BackgroundLayer backgroundEditor;
    private EditorHelper editorHelper;
    private DualExposureLayer adjustManager;
    private String downloadTipContent;
    private ImageButton undoButton2;
    private StickerEditor stickerEditor;
    private StickerAdapter stickerAdapter;
    ImageButton undoButton;
    private TextLayerTool textLayerTool;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView colorIcon;
    private AdjustLayer adjustLayer;
    private String jumpAppTipTitle;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private SplicingBackgroundLayer doodleTool;
    private BlendProcessor blendProcessor;
    private CropControllerView cropController;
    private int screenWidth;
    private ImageView previewImage;
    private FreeBackgroundLayer doodleController;
    private int screenHeight;
    private ImageView previewImage2;
    private SingleImageLayer cropManager;
    private BrushController brushController;
    private ImageView compareImage;
    /**
     * The service connection below sets this on connect and sets it back to null on disconnect, so
     * any use must allow for null.
     */
    private ProcessingService processingService;
    private SaveCallback saveCallback;
    private int displaySize;
    private AppCompatTextView titleText;
    private UriListener previewController;
    private ExportCallback exportListener;
    private String intensityPanel;
    private IndicatorSeekBar heightSeekBar;
    private ToolPanelFragment bottomPanel2;
    private RotateControl rotateControl;
    private AppCompatTextView valueText;
    /**
     * Must be assigned before the processing service connects, because onServiceConnected posts to
     * it without a null check.
     */
    private Handler uiHandler;
    private int activeTool;
    private LinearLayout linearLayout;
    private EditText editText;
    EditorScrollView scrollView;
    private AppCompatImageView afterImageView;
    private ConstraintLayout textPanel;
    private LinearLayout editStickerBottomBar;
    private String initialImagePath;
    private CategoryFragment adapterFragment;
    private ConstraintLayout freeTransform;
    /**
     * Filled from the processing service's history when the service connects. It stays unset until
     * then.
     */
    private EditHistory bottomSheet;
    private PosterRatioFragment adjustTool;
    private TextEditorFragment brushView;
    private com.fenvaro.lib.photos.editor.view.BorderFragment borderFragment;
    private InputMethodManager inputMethodManager;
    private com.fenvaro.lib.photos.editor.view.CutoutFragment activeFragment2;
    private boolean isCropMode = false;
    private Fragment activeFragment = null;
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private String editModeName = "single";
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    private String currentStyle = "default";
    private String editorKey = "photoEditor";
    private int requestCode = -1;
    private boolean adLoaded = false;
    private boolean hasChanges = false;
    private boolean followSystem = false;
    private boolean immersiveStatusBar = false;
    private long lastTouchTime = -1L;
    private boolean isHistoryEnabled = false;
    private int pendingOperationId = 0;
    private boolean isSelectionActive = false;
    private boolean isLandscape = false;
    private boolean containEraser = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean isFirstLaunch = false;
    private boolean isAnimating = false;
    private float lastZoomLevel = 0.0F;
    private int layoutPosition = 0;
    private boolean needsRefresh = false;
    private boolean isEditingPanel = false;
    private int blendMode = 0;
    boolean isEditingText = false;
    private int collageIndex = 0;
    private int elapsedTime = 0;
    private int textClickId = 0;
    private int previousModeValue = 0;
    private boolean firstRun = true;
    private boolean backgroundLoaded = false;
    private boolean isSaving = false;
    private boolean hasPendingEdit = false;
    private boolean adjustMode = false;
    private long lastClickTime = 0L;
    private boolean consumedTouch = false;
    private int editType = 1;
    private boolean isActive = false;
    private boolean autoSave = false;
    private boolean isAdShown = false;
    private boolean hasBackground = false;
    private boolean isToolbarVisible = true;
    private boolean isNoAds = false;
    boolean isVisibleFreeTransform = false;
    private boolean actionLocked = false;
    /**
     * -16777216 is 0xFF000000 as an ARGB int, and -1 below is 0xFFFFFFFF.
     */
    private int defaultColor = -16777216;
    private int highlightColor = -1;
    private int bottomInset = 0;
    private boolean isEnabled = true;
    private boolean isWarned = false;
    private int elapsedTicks = 0;
    private boolean hasPending = false;
    private boolean isGridVisible = false;
    private boolean isCompareMode = false;
    private int columnCount = 3;
    private boolean hasExitAd = false;
    private boolean canShowOverlay = true;
    private boolean canChangeMode = true;
    private boolean hasFocus = false;
    private int defaultColorIndex = 0;
    private int lastOrientation = 0;
    private int displaySizeValue = 1080;
    private boolean animateValue = true;
    private boolean isButtonVisibleValue = true;
    private boolean isVisible = true;
    private boolean autoSaveValue = false;
    private boolean allowSaveOnExitValue = false;
    private boolean isStickerMode = false;
    private boolean isButtonVisible = true;
    private boolean allowQuickExit = false;
    private boolean isLoading = false;
    private boolean isExporting = false;
    private boolean hasSaved = false;
    private boolean isCutoutMode = false;
    private int categoryFunctionType = -1;
    private boolean isPaused = false;
    private boolean isClosing = false;
    private boolean isFilterApplied = false;
    private boolean isCollageMode = false;
    private boolean isPosterMode = false;
    private boolean showGuide = true;
    private boolean isFreeMode = false;
    private boolean isSplicingMode = false;
    /**
     * Starts as an empty list rather than null, so it can be read or appended to before any
     * layouts are loaded.
     */
    private List<LayoutItem> layoutItems = new ArrayList<>();

    /**
     * Connection for the bound ProcessingService. Both callbacks update the shared
     * processingService field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the binder is the service's own LocalBinder. A binder of any other
            // type would throw ClassCastException here.
            ProcessingService.LocalBinder processingServiceBinder =
                    (ProcessingService.LocalBinder) binder;
            processingService = processingServiceBinder.getService();
            // Message 1 is only posted while isAdShown is false. It is handled through uiHandler
            // rather than inside this callback.
            if (!isAdShown) {
                uiHandler.obtainMessage(1).sendToTarget();
            }

            // The history is read only when the binder returned a service. Otherwise bottomSheet
            // keeps whatever value it already had.
            if (processingService != null) {
                bottomSheet = processingService.getHistory();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later code sees null after the service is lost. bottomSheet is not cleared here and
            // keeps its last history.
            processingService = null;
        }
    };

    /**
     * Lifecycle callbacks that drop this activity's references to a fragment once d is called with
     * it, so stale panel fields are not reused.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void d(FragmentManager fm, Fragment f) {
            // Keeps the base class's behaviour before the type-specific cleanup below.
            super.d(fm, f);
            // The type checks run in this order. A fragment matching more than one type only gets
            // the first matching branch's cleanup, but the identity checks at the end still run
            // for it.
            if (f instanceof TextEditorFragment) {
                if (brushView != null) {
                    // brushView is removed while the reference is still held and only nulled
                    // afterwards. Nulling it first would leave nothing to pass to removeFragment2.
                    removeFragment2(brushView);
                    brushView = null;
                }
            } else if (f instanceof PosterRatioFragment) {
            } else if (f instanceof com.fenvaro.lib.photos.editor.view.BorderFragment) {
            } else if (f instanceof BottomPanelFragment) {
                // Same order as the TextEditorFragment case: remove the tracked panel first, then
                // drop the field so a later check sees no panel.
                if (bottomPanelView != null) {
                    removeFragment2(bottomPanelView);
                    bottomPanelView = null;
                }
            } else if (f instanceof BrushSettingsFragment) {
                // The field is dropped and setBrushController is called with null, so brush input
                // no longer goes to a controller tied to the old settings panel.
                brushSettingsFragment = null;
                setBrushController(null);
            } else {
                boolean isBottomBar = f instanceof com.fenvaro.lib.photos.editor.view.BottomBarView;
            }

            // These identity checks run for every fragment type, after the branch above. A field
            // is cleared only when it holds this exact instance, so a newer fragment already
            // stored in the field is left alone.
            if (currentFragment == f) {
                currentFragment = null;
            }

            if (activeFragment == f) {
                activeFragment = null;
            }

            if (blendProcessor == f) {
                blendProcessor = null;
            }
        }
    };
}
