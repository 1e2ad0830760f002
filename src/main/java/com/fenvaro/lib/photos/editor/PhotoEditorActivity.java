package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Size;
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
import editor.BackgroundItem;
import app.callback.EditorHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.UriListener;
import app.editor.ProgressListener;
import app.editor.BrushHost;
import app.editor.RotateControl;
import app.editor.OpacityControl;
import editor.history.EditHistory;
import app.listener.StickerListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.layer.BackgroundLayer;
import app.layer.DualExposureBitmapLayer;
import app.layer.DualExposureLayer;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayerTool;
import poster.StickerGroup;
import poster.StickerItem;
import app.cutout.sticker.TextElement;
import app.poster.PosterLayout;
import app.poster.PosterText;
import device.navigation.IdMap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import app.resources.AnimationResources;
import app.resources.ViewIds;
import com.fenvaro.lib.photos.editor.view.AdjustPanelFragment;
import com.fenvaro.lib.photos.editor.view.BackgroundFragment;
import com.fenvaro.lib.photos.editor.view.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PreviewSize;
import editor.ColorItem;
import ads.AdHelper;
import model.ItemSet;
import app.layer.EditState;
import device.navigation.BitmapLoader;
import android.text.TextUtils;
import android.view.MotionEvent;
import app.layer.LayerListener;
import app.cutout.sticker.FreeItem;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import app.background.BackgroundElement;
import picker.PickerLauncher;
import picker.PickerSource;
import app.shape.TabItem2;
import splicing.SplicingController;
import android.graphics.RectF;
import android.text.InputFilter;
import app.resources.ColorRes;
import app.editor.DrawListener;
import app.editor.FilterHost;
import app.editor.PhotoHost;
import app.editor.StickerHost;
import app.editor.TouchListener;
import app.layer.TextLayer;
import app.cutout.sticker.CutoutItem;
import editor.history.LayerStack;
import editor.splicing.SplicingLayout;
import editor.splicing.ChildLayer;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.InputType;
import com.fenvaro.lib.photos.editor.view.ItemEditFragment;
import com.fenvaro.lib.photos.editor.view.ItemStyleFragment;
import com.fenvaro.lib.photos.editor.view.ItemToolFragment;
import app.filter.FilterItem;
import editor.splicing.ImageTextItem;
import editor.splicing.SplicingText;
import editor.LayerItem;
import tools.ItemOptionsFragment;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;
import app.editor.ImageAdjustHost;
import app.editor.SimpleCallback;
import app.editor.TextHost;
import common.util.Layer;
import common.util.LayerManager;
import app.layer.ImageLayer2;
import sticker.StickerContent;
import android.widget.Toast;
import app.crop.BrushStroke;
import app.crop.MirrorMode;
import app.editor.EditorControl;
import app.editor.FilterControl;
import app.editor.SlideControl;
import app.editor.StickerList;
import app.editor.ToolbarListener;
import app.filter.SketchFilterItem;
import app.resources.EditorConfig;
import editor.MediaSource;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import android.graphics.Bitmap;
import app.editor.ColorHost;
import app.editor.MaskHost;
import app.editor.SliderControl;
import app.crop.OverlayParameter;
import editor.ThumbnailItem;
import app.cutout.sticker.BitmapSticker;
import app.cutout.sticker.DrawingSticker;
import app.cutout.sticker.TextContent;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import androidx.appcompat.view.menu.MenuItemImpl;
import app.resources.DimenRes;
import app.resources.StringResIds;
import com.fenvaro.lib.photos.editor.view.BrushFragment;
import com.fenvaro.lib.photos.editor.view.CategoryTuneFragment;
import loader.ResourceLoader;
import android.view.ViewGroup;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import editor.history.HistoryStep;
import app.layer.OverlayLayer;
import style.StyleFragment;
import viewmodel.TemplateViewModel;
import java.util.ListIterator;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.JsonWriter;
import android.view.Gravity;
import androidx.core.util.Pair;
import com.fenvaro.lib.photos.editor.view.EditorDialog;
import com.fenvaro.lib.photos.editor.view.MenuFragment;
import com.fenvaro.lib.photos.editor.view.SaveResultFragment;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import ads.AdCallback;
import app.resources.DrawableIds;
import app.resources.ImageResIds;
import core.SaveConfig;
import core.SaveHandler;
import element.ImageElement;
import app.resources.EditorSession;
import app.editor.ItemProvider;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import app.layer.PlaceholderLayer;
import layer.SplicingGridLayer;
import app.poster.PosterImageLoader;
import common.util.AspectRatio;
import common.util.EditorImage;
import render.SaveTask;
import json.JsonSerializable;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.crop.CropParameter;
import editor.TextStyle;
import adcallback.BannerCallback;
import adunit.BannerAd;
import java.util.regex.Pattern;
import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import device.DeviceUtils;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment;
import com.fenvaro.lib.photos.editor.view.CutoutBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment;
import com.fenvaro.lib.photos.editor.view.StickerFragment;
import android.provider.MediaStore;
import com.fenvaro.lib.photos.editor.view.FocusFragment;
import com.fenvaro.lib.photos.editor.view.PreviewImageFragment;
import java.util.ConcurrentModificationException;
import android.graphics.Canvas;
import android.view.MenuItem;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.resources.ColorResIds;
import app.resources.StyleRes;
import app.request.BackgroundRequest;
import border.BorderCallback;
import border.ImageRequest;
import com.fenvaro.lib.photos.editor.view.BlankFragment;
import com.fenvaro.lib.photos.editor.view.CategorySkinFragment;
import com.fenvaro.lib.photos.editor.view.EditPanelFragment;
import com.fenvaro.lib.photos.editor.view.EditToolFragment;
import editor.history.EditItem;
import common.util.ConfigModel;
import common.util.ParseContext;
import common.util.EditResult;
import app.cutout.sticker.PosterItem;
import common.request.Request;
import request.RequestListener;
import android.animation.Animator;
import app.editor.LoadingListener;
import editor.ProcessFlags;
import viewmodel.BackgroundRepository;
import viewmodel.BackgroundViewModel;
import app.resources.LayoutIds;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.view.CollageBorderFragment;
import com.fenvaro.lib.photos.editor.view.LayerPopupWindow;
import com.fenvaro.lib.photos.editor.view.PopupTypeSwitchDialog;
import template.TemplateFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.ProgressEvent;
import app.editor.AdjustHost;
import app.cutout.sticker.ImageItem;
import editor.FreeSettings;
import com.fenvaro.lib.photos.editor.view.EffectView;
import com.fenvaro.lib.photos.editor.view.EditorCollageFragment;
import app.editor.AdjustTool;
import app.editor.ShapeListener;
import app.editor.BeautyHost;
import app.editor.CropHost;
import app.editor.EffectCallback;
import app.editor.EffectHost;
import app.editor.OverlayCallback;
import app.editor.ReplaceListener;
import app.editor.SelectionListener;
import app.editor.Toggle;
import app.editor.ToolHost;
import app.editor.ToolPanel;
import app.editor.ZoomControl;
import app.image.ImageSource;
import ads.AdManager;
import ads.PickerProvider;
import common.util.BitmapConsumer;
import app.asset.AssetRequest;
import resource.StickerSource;
import android.os.Looper;
import android.os.Message;
import java.lang.ref.WeakReference;
import util.ImageSizeUtils;


/**
 * Host activity for the photo editor. It implements the callback interfaces its panels, layers and
 * widgets report through, so fragments and views talk back to this one object rather than to each
 * other.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        SelectionListener,
        EditorHost,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost, ProgressListener, BorderCallback, StickerLayer.Listener, IndicatorBarListener, Toolbar.OnMenuItemClickListener {
    private LayoutsFragment bottomBarView;
    private boolean isReadOnly;
    private BottomPanelFragment bottomPanelView;
    private boolean canRedo;
    private boolean isLocked;
    private StickerItem stickerItem;
    private CategoryOperateFragment adjustFragment;
    BrushSettingsFragment brushSettingsFragment;
    private AdjustPanelFragment adjustPanel;
    private int statusBarHeight;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private LottieAnimationView loadingAnimation;
    private EditorMenuFragment editorMenuFragment;
    private FreeOperateFragment colorPickerView;
    FrameLayout bottomPanel;
    private PosterCoverFragment cropView;
    FrameLayout bottomBarFrame;
    private PosterOperateFragment layoutFragment;
    private FrameLayout overlayContainer;
    private OpacityControl editCallback;
    private SplicingCategoryFragment textureView;
    private FrameLayout bottomAdFrame;
    private PosterText currentTextItem;
    private PosterOperateFragment2 layoutFragment2;
    private FrameLayout adContainer;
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
    private SingleImageLayer cropTool;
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
    private StickerGroup stickerGroup;
    private FrameLayout overlayFrame;
    private IdMap<BackgroundItem> backgroundItems;
    EditorGestureFrameLayout gestureLayout;
    private IdMap<PosterLayout> filterSource;
    private ImageItem currentItem;
    private IdMap<TabItem2> collageResults;
    private float aspectRatio;
    private ShapeView shapeView;
    private BackgroundLayer backgroundEditor;
    private DualExposureLayer adjustManager;
    private String downloadTipContent;
    ImageButton undoButton2;
    ImageButton undoButton;
    private TextLayerTool textLayerTool;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView colorIcon;
    private SplicingGridLayer adjustLayer;
    private String jumpAppTipTitle;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private SplicingBackgroundLayer doodleTool;
    private StickerListener blendProcessor;
    private CropControllerView cropController;
    private int screenWidth;
    private AppCompatImageView previewImage;
    private FreeBackgroundLayer doodleController;
    private int screenHeight;
    private ImageView previewImage2;
    private BrushController brushController;
    private ImageView compareImage;
    /**
     * The service connection below sets this on connect and sets it back to null on disconnect, so
     * any use must allow for null.
     */
    private ProcessingService processingService;
    private int displaySize;
    private AppCompatTextView titleText;
    private UriListener previewController;
    private String intensityPanel;
    private IndicatorSeekBar heightSeekBar;
    private SaveResultFragment bottomPanel2;
    private RotateControl rotateControl;
    private AppCompatTextView valueText;
    /**
     * Must be assigned before the processing service connects, because onServiceConnected posts to
     * it without a null check.
     */
    private Handler uiHandler;
    private int activeTool;
    private LinearLayout linearLayout;
    EditorScrollView scrollView;
    private ImageView afterImageView;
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
    private com.fenvaro.lib.photos.editor.view.CollageBorderFragment borderFragment;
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
    private int defaultColor = Color.BLACK;
    private int highlightColor = Color.WHITE;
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

    private CollageLayoutFragment collageLayoutFragment;
    private MultipleFreeBackgroundFragment freeBackgroundFragment;
    private LayoutsFragment bottomBar;
    private AdHelper adHelper;
    private Fragment previousPage;
    private String callerTag;
    private FrameLayout flEditors;
    private String uri;
    private IdMap<ItemSet> resolutions;
    private EditState backgroundSetting;
    private ImageView ivIcon;
    private AppCompatTextView tvTitle;
    private IndicatorSeekBar intensitySeekBar;
    private LinearLayout layoutContainer;
    private boolean isCurrentPosterPage = false;
    private Fragment currentPage = null;
    private int pageIndex = 0;
    private int currentLayoutSelectPosition = 0;
    private int blendListPosition = 0;
    private boolean isCopyright = false;
    private boolean isPreview = false;
    private boolean isPendingVisibility = false;
    private boolean canShowAd = false;
    private boolean isSaveSingle = true;
    private boolean isDomestic = false;
    private boolean shouldQuitToMain = false;
    private boolean isAdEnabled = false;
    private boolean isFragmentManagerOpen = false;
    private LinearLayout bottomBar2;
    private FrameLayout bottomContainer2;
    private MultipleFreeBackgroundFragment adjustFragment2;
    private IdMap<ItemSet> adjustList;
    private EditState adjustController;
    private TransformView activeLayer;
    private FreeItem cropSourceHolder;
    private StickerCallback currentEditCommand;
    boolean isRestoring = false;
    private IdMap<SplicingLayout> historyList;

    private FrameLayout contentLayout;
    private FrameLayout bottomLayout;
    private LinearLayout toolLayout;

    private TransformView clickCutoutItem;

    private CutoutItem cutoutSource;
    private PosterItem backgroundSource2;
    private int selectedIndex;
    private int pendingCount = 0;
    private boolean isColorMode = false;
    private boolean hasTransparency = false;

    private Handler handler;
    private EditText inputEditText;

    private SplicingText historyManager;
    private FrameLayout backgroundLayer;
    private SplicingLayout splicingLayout;
    private AppCompatTextView hintText;
    private boolean hasModified = false;
    private int layoutPosition2 = 0;
    private boolean isFirstLoad = true;
    private boolean needsReload = false;
    private FrameLayout adjustContainer;
    private int lastWindowHeight;
    private PosterItem backgroundSource;
    private LayerManager layerManager;
    private LinearLayout bottomBar3;
    private boolean hasAlpha = false;
    private boolean autoRotate = false;
    private boolean hasChanges2 = false;
    private boolean isReady2 = false;
    private boolean adjustAllowed = true;
    private boolean fragmentPending = false;
    private EditorSession editorConfig;
    private ToolAdapter editorDelegate;
    private ConstraintLayout rootLayout;

    private PosterLayer posterLayer;
    private boolean dualExposureAdded = false;
    private FrameLayout contentFrame;
    private String sourceTag;
    private String requestedFormat;
    private SplicingLayout currentHistoryState;
    private ImageButton closeButton;
    private boolean isFromHostApp = false;
    private int selectedTab = 0;
    private int layoutIndex = 0;
    private int cropMode = 0;
    private boolean animateTransitions = true;
    private boolean isReady = true;
    private FrameLayout editorContainer;
    private SharedPreferences preferences;
    private AppCompatImageView headerImage;
    private IdMap<ItemSet> freeItemSets;
    private ImageView coverImage;
    private ImageView maskImage;
    private AppCompatTextView subtitleText;
    private ToolPanelFragment toolPanelFragment;
    private int toolbarHeight = 0;
    private MenuFragment menuFragment;
    private TextEditorFragment textEditorFragment;
    private int stickerSize;
    private SaveHandler saveHandler;
    private EditState collageLayer;
    private int outputSize;
    private PosterRatioFragment posterRatioFragment;
    private boolean is_follow_system = false;
    /**
     * Upper bound for the shorter output side in Poster and Splicing modes. A splicing save can
     * lower it.
     */
    private int maxDimension = 1920;
    private boolean isFinishAfterSave = false;
    /**
     * One listener receives both the result and the progress of save requests.
     */
    private ImageSaveListener pageListener = new ImageSaveListener();
    private FrameLayout innerCroppingContainer;
    private int scaleMode = 1;
    private boolean isSharing = false;
    /**
     * This is the time of the previous layer selection, used for the 50 ms tap window.
     */
    private long lastSaveTime = 0L;
    private boolean hasHistory = false;

    private ImageView overlayImageView;
    private CategoryOperateFragment categoryOperateFragment;
    private RotateControl adjustmentControl;
    TextElement editingElement;
    private String sourceName;
    private FrameLayout overlayFragmentContainer;
    private FreeBackgroundLayer singleBackgroundLayer;
    private OverlayLayer overlayLayer;
    private SingleImageLayer imageLayer;
    private SelectionListener saveController;
    private boolean isInitialized = false;
    private boolean hasPendingWork = false;
    private boolean isTextMode = false;
    private boolean isSaved = false;
    boolean hasPendingAction2 = false;
    private boolean hasCutout = false;
    private boolean isShared = false;
    private boolean historyChanged = false;
    private boolean isDestroyed = false;
    private FrameLayout contentContainer;
    private EditorSession editorSettings;
    private StickerLayer stickerLayer;
    private LoadingListener exportHelper;
    private CategoryOperateFragment simpleEdit;
    private boolean textConfirmed = false;
    private ImageView blurImageView;
    private boolean pendingEdits = false;
    private boolean showSetting = true;
    private boolean isPendingQuit = false;
    private boolean hasPendingAction = false;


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
     * Lifecycle callbacks that drop this activity's references to a fragment once onFragmentDestroyed is called with
     * it, so stale panel fields are not reused.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            // Keeps the base class's behaviour before the type-specific cleanup below.
            super.onFragmentDestroyed(fm, f);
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
            } else if (f instanceof com.fenvaro.lib.photos.editor.view.CollageBorderFragment) {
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
                boolean isBottomBar = f instanceof LayoutsFragment;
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

    /**
     * Routes editor events to this activity. Most page handlers either create a page or close the
     * one already shown.
     */
    private BeautyHost eventHandler = new BeautyHost() {

        @Override
        public void setMenuVisible(boolean isLoadSuccess) {
            // The loading view is hidden whether or not the exit ad loaded; only canShowAd records
            // the outcome.
            canShowAd = isLoadSuccess;
            loadingAnimation.setVisibility(View.GONE);
        }

        @Override
        public void openSplit() {
            if (isAdEnabled) {
                // With ads enabled, sharing needs both the helper and a cutout layer. If either is
                // null, nothing is shared.
                if (adHelper != null && cropTool != null) {
                    adHelper.share(PhotoEditorActivity.this, cropTool.getCropBitmap(), currentStyle);
                }
            } else {
                shareImage();
            }
        }

        @Override
        public void openLayout() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A non-null field marks the page as shown. This branch plays only an exit animation
            // and clears the field, so the next call builds the page afresh.
            if (collageLayoutFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.remove(collageLayoutFragment);
                collageLayoutFragment = null;
            } else {
                collageLayoutFragment = new CollageLayoutFragment();
                currentPage = collageLayoutFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                collageLayoutFragment.setArguments(bundle);
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.replace(ViewIds.fragmentContainer, collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.commit();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void setGlow(boolean show) {
            // Cleared on every call, before either branch runs.
            isCopyright = false;
            if (bottomBar != null) {
                undoButton2.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                // Tapping the panel that is already showing flips the open state. Any other panel
                // forces the state open and switches to this one.
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.top()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        previewImage.setVisibility(View.GONE);
                        // Closing passes 200 and false, while every opening path in this listener
                        // passes 500 and true.
                        bottomBar.onSwitchMode(200, false);
                    } else {
                        updateSwitchVisibility();
                        bottomBar.onSwitchMode(500, true);
                    }

                } else {
                    updateSwitchVisibility();

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        bottomBar.onSwitchMode(500, true);
                    }
                    if (bottomBar != null) {
                        bottomBar.switchPanel(LayoutsFragment.StepHolder.StepConstants.top());
                    }
                }

                // Each toggle handler passes its own fixed index: 0 here, 1 for beauty, 2 for the
                // poster panel and 3 for more. Keep these distinct when adding handlers.
                adapterFragment.updateSelection(0, isFragmentManagerOpen);
            } else {
                // Without an editing fragment, the layouts page is shown instead, but only once
                // both the manager and the category fragment exist.
                if (fragmentManager != null && adapterFragment != null) {
                    showLayoutFragment();
                }
            }
        }

        @Override
        public void setSticky(boolean isOpened) {
            // While an action is locked, retry the check a little later
            if (actionLocked && uiHandler != null) {
                // Dropping any queued message 5 first leaves at most one retry pending, fired 500
                // ms after the latest attempt. The poster handler uses the same message, so a
                // splicing attempt and a poster attempt within that window replace each other.
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (textureView != null) {
                    if (isOpened) {
                        textureView.togglePanel(200);
                        // The toolbar is shown after the panel toggles but hidden before the panel
                        // hides.
                        updateToolbarVisibility(true);
                    } else {
                        updateToolbarVisibility(false);
                        textureView.hidePanel(200, true);
                    }
                } else {
                    updateToolbarVisibility(true);
                    textureView = new SplicingCategoryFragment();
                    currentPage = textureView;
                    // The container background is made transparent only when the page is first
                    // created, not on later toggles.
                    flEditors.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", layoutPosition);
                    if (imageUris != null) {
                        // Without a uri list this key is left out entirely rather than set to
                        // zero.
                        bundle.putInt("splicingImageSize", imageUris.size());
                    }
                    bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                    textureView.setArguments(bundle);
                    transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                    transaction.replace(ViewIds.fragmentContainer, textureView);
                }
                transaction.commit();
            }
        }

        @Override
        public void openArt() {
            if (bottomBar != null) {
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.fx()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        undoButton2.setVisibility(View.GONE);
                        redoButton.setVisibility(View.GONE);
                        previewImage.setVisibility(View.GONE);
                    } else {
                        updateNavigationVisibility();
                    }
                } else {
                    updateNavigationVisibility();
                    // Message 10 is queued 200 ms out and earlier copies are not removed first, so
                    // quick repeated taps can queue it more than once.
                    uiHandler.sendEmptyMessageDelayed(10, 200L);

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        bottomBar.onSwitchMode(500, true);
                    }
                }
                adapterFragment.updateSelection(1, isFragmentManagerOpen);
                // Runs on both branches, including right after the same panel has just been
                // closed.
                bottomBar.switchPanel(LayoutsFragment.StepHolder.StepConstants.fx());
            }
        }

        @Override
        public void openSharpen() {
            if (adHelper != null) {
                adHelper.showInterstitial(PhotoEditorActivity.this, null, 1, 1);
            }
        }

        @Override
        public void toggle() {
            // When canSave returns false, the save stops here and this method does nothing else.
            if (!BitmapLoader.checkTypeSwitch(PhotoEditorActivity.this, editorKey, callerTag, callerSource, uri, jumpAppTipTitle, imageUris, intentAction, requestCode, editMode.toString(), imageFormatValue, isCompareMode)) {
                return;
            }
            openEditorFragment(null);
        }

        @Override
        public void openStyle() {
            // A fresh page is built on every call, with no toggle as with the collage or border
            // pages. Arguments are attached only when a free background layer exists.
            adjustFragment2 = new MultipleFreeBackgroundFragment();
            currentPage = adjustFragment2;
            if (doodleController != null) {
                Bundle bundle = new Bundle();
                // Key names differ from the getters: freeBgPosition carries the image alpha and
                // freeColorPosition the layer mode. Readers of these keys depend on this pairing.
                bundle.putInt("freeBgPosition", doodleController.getImageAlpha());
                bundle.putInt("freeColorPosition", doodleController.getLayerMode());
                bundle.putString("freePath", doodleController.getPath());
                bundle.putBoolean("isShowColor", doodleController.isShowColor());
                bundle.putBoolean("isCustomImage", doodleController.isCustomImage());
                bundle.putInt("layoutSelectPosition", layoutPosition);
                bundle.putInt("freeRadius", doodleController.getRadius());
                bundle.putBoolean("isCustomColor", doodleController.getBlendMode() != null);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                ColorItem blendMode = doodleController.getBlendMode();
                // Position and hue are sent only when the layer has a blend mode; otherwise these
                // keys are absent.
                if (blendMode != null) {
                    bundle.putFloat("moveX", blendMode.getMoveX());
                    bundle.putFloat("moveY", blendMode.getMoveY());
                    bundle.putFloat("hue", blendMode.getHue());
                }
                adjustFragment2.setArguments(bundle);
            }
            setStateHolder(adjustFragment2);
            showFragmentSlideUp(adjustFragment2);
        }

        @Override
        public void openExchange() {
            if (bottomBar != null) {
                undoButton2.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.sticker()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                    } else {
                        updateSwitchVisibility();
                    }

                } else {
                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        bottomBar.onSwitchMode(500, true);
                    }
                    updateSwitchVisibility();
                }

                adapterFragment.updateSelection(3, isFragmentManagerOpen);
                bottomBar.switchPanel(LayoutsFragment.StepHolder.StepConstants.sticker());
            }
        }

        @Override
        public void openNote() {
            // A new preview page is built on every call, with no toggle.
            PreviewSize previewSize = new PreviewSize();
            currentPage = previewSize;
            showFragmentAnimated(previewSize);
        }

        @Override
        public void openGrid() {
            shouldQuitToMain = true;
            saveImage(false);
        }

        @Override
        public void openShape() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (borderFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.remove(borderFragment);
                borderFragment = null;
            } else {
                borderFragment = new CollageBorderFragment();
                currentPage = borderFragment;
                // Border values are passed only when edit state exists; otherwise the page starts
                // without arguments.
                if (backgroundSetting != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", backgroundSetting.getBorderOuter());
                    bundle.putInt("innerBorderWidth", backgroundSetting.getBorderInner());
                    bundle.putInt("filletBorderWidth", backgroundSetting.getBorderFillet());
                    bundle.putBoolean("isRegular", backgroundSetting.isBorderVisible());
                    borderFragment.setArguments(bundle);
                }
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.replace(ViewIds.fragmentContainer, borderFragment, "BorderPageFragment");
            }
            transaction.commit();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void openMask() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (adjustPanel != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.remove(adjustPanel);
                adjustPanel = null;
            } else {
                adjustPanel = new AdjustPanelFragment();
                currentPage = adjustPanel;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                adjustPanel.setArguments(bundle);
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.replace(ViewIds.fragmentContainer, adjustPanel);
            }
            transaction.commit();
        }

        @Override
        public void openFrame() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (adjustTool != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.remove(adjustTool);
                adjustTool = null;
                // Closing the ratio page clears both page references, so the call after the commit
                // receives null.
                currentPage = null;
                previousPage = null;
            } else {
                adjustTool = new PosterRatioFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("radioSelectPosition", blendListPosition);
                adjustTool.setArguments(bundle);
                currentPage = adjustTool;
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.replace(ViewIds.fragmentContainer, adjustTool, "CategoryRatioFragment");
            }
            transaction.commit();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void openBackground() {
            // Closes the collage page and the border page before the background page opens.
            if (collageLayoutFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(collageLayoutFragment);
                transaction.commit();
            }
            removeFragment(borderFragment);
            // Read before the preview is hidden at the end of this method; reading it afterwards
            // would always record false.
            isPendingVisibility = previewImage.getVisibility() == View.VISIBLE;
            BackgroundFragment backgroundFragment = new BackgroundFragment();
            if (backgroundEditor != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("blurRadius", backgroundEditor.getBlurRadius());
                bundle.putBoolean("isCustomImage", backgroundEditor.isCustomImage());
                bundle.putInt("selectPosition", backgroundEditor.getImageIndex());
                bundle.putBoolean("isShowColor", backgroundEditor.isShowColor());
                bundle.putInt("pageSelectPosition", backgroundEditor.getPathIndex());
                // As with the free background, keys and getters differ here: colorPosition holds
                // the scale mode and isCustomColor holds isPending().
                bundle.putInt("colorPosition", backgroundEditor.getScaleMode());
                bundle.putInt("selectColor", backgroundEditor.getColor());
                bundle.putBoolean("isCustomColor", backgroundEditor.isPending());
                if (backgroundEditor.getListener() != null) {
                    ColorItem colorItem = backgroundEditor.getListener();
                    bundle.putFloat("moveX", colorItem.getMoveX());
                    bundle.putFloat("moveY", colorItem.getMoveY());
                    bundle.putFloat("hue", colorItem.getHue());
                }
                backgroundFragment.setArguments(bundle);
            }
            setStateHolder(backgroundFragment);
            currentPage = backgroundFragment;
            showFragmentAnimated(backgroundFragment);
            previewImage.setVisibility(View.GONE);
        }

        @Override
        public void setCutout(boolean isFromCategory) {
            // While an action is locked, retry the check a little later
            if (actionLocked && uiHandler != null) {
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (cropView != null) {
                    // Unlike splicing, a call that does not come from the category shows the panel
                    // rather than hiding it.
                    if (isFromCategory) {
                        cropView.togglePanel(200);
                        updateToolbarVisibility(true);
                    } else {
                        updateToolbarVisibility(false);
                        cropView.showPanel(200, true);
                    }
                } else {
                    updateToolbarVisibility(true);
                    cropView = new PosterCoverFragment();
                    currentPage = cropView;
                    flEditors.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_select_path", selectPath);
                    bundle.putInt("layoutSelectPosition", layoutPosition);
                    if (imageUris != null) {
                        bundle.putInt("posterImageSize", imageUris.size());
                    }
                    bundle.putBoolean("key_is_domestic", isDomestic);
                    // Only the first poster page ever created gets true here. The flag is cleared
                    // on the next line, so every later creation passes false.
                    bundle.putBoolean("layoutInitLoad", isSaveSingle);
                    bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                    isSaveSingle = false;
                    cropView.setArguments(bundle);
                    transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                    transaction.replace(ViewIds.fragmentContainer, cropView);
                }
                transaction.commit();
            }
        }

        @Override
        public void openAr() {
            if (bottomBar != null) {
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.category()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        undoButton2.setVisibility(View.GONE);
                        redoButton.setVisibility(View.GONE);
                        previewImage.setVisibility(View.GONE);
                    } else {
                        updateNavigationVisibility();
                    }

                } else {
                    updateNavigationVisibility();
                    uiHandler.sendEmptyMessageDelayed(10, 200L);

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        bottomBar.onSwitchMode(500, true);
                    }
                }

                adapterFragment.updateSelection(2, isFragmentManagerOpen);
                bottomBar.switchPanel(LayoutsFragment.StepHolder.StepConstants.category());
            }
        }

        @Override
        public void setToolbarVisible(boolean locked) {
            // Read by the splicing and poster handlers, which defer while it is true, and by
            // isActionLocked.
            actionLocked = locked;
        }

        @Override
        public void openLight() {
            showBlankFragment();
        }

        @Override
        public void openQuality() {
            showEditFragment();
        }

        @Override
        public void openCrop() {
            showCropFragment();
        }

        @Override
        public void openMosaic() {
            showViewFragment();
        }

        @Override
        public void openSkin() {
            showSecondaryEditFragment();
        }

        @Override
        public void openAdjust() {
            showDefaultFragment();
        }

        @Override
        public void openDecor() {
            showBrushFragment();
        }

        @Override
        public boolean isBusy() {
            return actionLocked;
        }

        @Override
        public void openEffects() {
            showFocusFragment();
        }

        @Override
        public void openText() {
            showTextInput();
        }

        @Override
        public void openDraw() {
            showMainEditFragment();
        }

        @Override
        public void openSticker() {
            showStickerFragment();
        }

        @Override
        public void openFilter() {
            showFilterFragment();
        }
    };

    /**
     * Brush events are forwarded only when brushController is set; otherwise they are dropped.
     */
    private SplicingController.SplicingCallback splicingCallback = new SplicingController.SplicingCallback() {
        @Override
        public void onPreviewDrag(float x, float y, boolean isVisible) {
            // The preview stays hidden until the first drag event and is hidden again only by
            // onPreviewHide.
            if (previewImage2.getVisibility() == View.GONE) {
                previewImage2.setVisibility(View.VISIBLE);
            }

            float offsetX, offsetY;

            // Converts the raw touch point into a translation from the centre of editorView, minus
            // the status bar and, when it has a height, the ad container. Example: x = 540,
            // editorView left 0 and width 1080, gestureLayout left 0 gives offsetX = 540 - 0 - 540
            // - 0 = 0. getWidth() / 2 and getHeight() / 2 are integer divisions, so a width of
            // 1081 also subtracts 540.
            if (adContainer.getHeight() == 0) {
                offsetX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                offsetY = (y - editorView.getTop() - gestureLayout.getTop() - statusBarHeight) - editorView.getHeight() / 2;
            } else {
                offsetX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                offsetY = (y - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - adContainer.getHeight()) - editorView.getHeight() / 2;
            }

            previewImage2.setTranslationX(offsetX);
            previewImage2.setTranslationY(offsetY);
        }

        @Override
        public void onBrushSize(int size) {
            if (brushController != null) {
                brushController.setBrushSize(size);
            }
        }

        @Override
        public void onBrushActive(boolean isActive) {
            if (brushController != null) {
                brushController.setBrushActive(isActive);
            }
        }

        @Override
        public void onBrushColor(int color) {
            if (brushController != null) {
                brushController.setBrushColor(color);
            }
        }

        @Override
        public void onBrushClear() {
            if (brushController != null) {
                brushController.clearBrush();
            }
        }

        @Override
        public void onBrushErase(boolean erase) {
            if (brushController != null) {
                brushController.setBrushEraser(erase);
            }
        }

        @Override
        public void onPreviewHide() {
            previewImage2.setVisibility(View.GONE);
        }
    };


    private LayerListener cutoutListener = new LayerListener() {
        @Override
        public void onLayerReset() {
            // Closes the adjust panel and commits its edit state; does nothing unless both the
            // panel and adapterFragment exist.
            if (adjustFragment != null && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(adjustFragment);
                if (adjustController != null) {
                    adjustController.hideSelected();
                }
                adjustFragment = null;
            }
        }

        @Override
        public void onLayerSelected(boolean isChanged, final StickerCallback callback) {
            // In Single mode, a callback in state 8 or a changed selection clears any running
            // gesture and blocks gesture operation until a later unchanged selection.
            if (editMode == CropMode.Single) {
                if ((callback != null && callback.getState() == 8) || isChanged) {
                    gestureLayout.clearGesture();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }

            // Each open operate panel is closed when the selection changes and its field is set to
            // null so it is closed only once. The first two are kept while isRestoring; the adjust
            // and second poster panels are closed even then.
            if (layoutFragment != null && isChanged && adapterFragment != null && !isRestoring) {
                showFragmentAnimated(adapterFragment);
                showFragment(layoutFragment);
                if (posterEditor != null) {
                    posterEditor.hideSelected();
                }
                layoutFragment = null;
            }

            if (colorPickerView != null && isChanged && adapterFragment != null && !isRestoring) {
                showFragmentAnimated(adapterFragment);
                showFragment(colorPickerView);
                if (freeEditor != null) {
                    freeEditor.finishPendingItems();
                }
                colorPickerView = null;
            }

            if (adjustFragment != null && isChanged && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(adjustFragment);
                if (adjustController != null) {
                    adjustController.hideSelected();
                }
                adjustFragment = null;
            }

            if (layoutFragment2 != null && isChanged && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                layoutFragment2 = null;
            }

            if (editMode == CropMode.Free && callback instanceof TextElement && isActive) {
                isLocked = true;
            }

            handleLayerSelection(callback, isChanged);

            // Reopens the panels once after a selection, but only if a tap hid them (needsRefresh)
            // and the editing panel flag is still set.
            if (isEditingPanel && needsRefresh && isReady) {
                isEditingPanel = false;
                animateMultipleFragment(true);
            }
        }

        @Override
        public void onLayerTapped(boolean isDoubleTap, StickerCallback callback) {
            // Every tap clears activeLayer, so the next ACTION_UP in state 8 may bounce the same
            // layer again.
            activeLayer = null;
            // Taps that fail isClickAllowed(200) or come outside Free mode go to the final branch,
            // which finishes pending items only while no FreeOperateFragment is open.
            if (BitmapLoader.isClickAllowed(200) && editMode == CropMode.Free) {
                // isLocked, set when a text element is selected in Free mode while a text panel is
                // open, makes this tap only finish pending items and then returns.
                if (isLocked) {
                    isLocked = false;
                    if (freeEditor != null) {
                        freeEditor.finishPendingItems();
                    }
                    return;
                }
                // The cast requires the callback in Free mode to be a FreeItem or null; any other
                // type throws ClassCastException.
                cropSourceHolder = (FreeItem) callback;
                if (freeEditor != null) {
                    freeEditor.moveItemToEnd(cropSourceHolder);
                }
                if (needsRefresh) {
                    needsRefresh = false;
                    animateMultipleFragment(false);
                }
                if (!isRestoring && !hasTransparency) {
                    // A double tap opens a new FreeOperateFragment only if none is open; if one is
                    // open it is just recorded as currentFragment.
                    if (isDoubleTap) {
                        if (colorPickerView == null) {
                            if (adjustFragment2 != null) {
                                adjustFragment2.setPanelVisible(true);
                            }
                            releaseFragments();
                            if (adapterFragment != null) {
                                adapterFragment.resetSelection();
                            }
                            colorPickerView = new FreeOperateFragment();
                            showFragmentAnimated(colorPickerView);
                        } else {
                            currentFragment = colorPickerView;
                        }
                        previewImage.setVisibility(View.GONE);
                    } else if (colorPickerView != null) {
                        showFragment(colorPickerView);
                        colorPickerView = null;
                    }
                } else {
                    if (!isDoubleTap && colorPickerView != null) {
                        showFragment(colorPickerView);
                        colorPickerView = null;
                    }
                }
            } else if (freeEditor != null && colorPickerView == null) {
                freeEditor.finishPendingItems();
            }
        }

        @Override
        public void onLayerTouched(MotionEvent event, StickerCallback callback, boolean state) {
            // && binds tighter than ||, so any TextElement clears activeLayer whatever the mode or
            // state. The other branch needs Single mode, the same layer as activeLayer and a state
            // other than 8.
            if (callback != null && editMode == CropMode.Single && callback == activeLayer
                    && callback.getState() != 8 || callback instanceof TextElement) {
                activeLayer = null;
            }

            if (isActive && brushView != null) {
                hasFocus = true;
            }

            if (callback instanceof TransformView) {
                if (editMode == CropMode.Splicing) {
                    TransformView view = (TransformView) callback;
                    // Both inner branches turn scrolling on, so scrolling is turned off only when
                    // the outer condition fails.
                    if ((!view.isShowAngleGuide() && !view.rotateHandlePressed && !state && !view.isScrolling()) || (view.getState() != 8)) {
                        if ((!view.isShowAngleGuide() && !view.rotateHandlePressed && view.getState() == 8 && !state)) {
                            scrollView.setCanScroll(true);
                        } else {
                            scrollView.setCanScroll(true);
                        }
                    } else {
                        scrollView.setCanScroll(false);
                    }
                    // ACTION_UP always turns scrolling back on, even if this event turned it off
                    // just above.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.setCanScroll(true);
                    }
                    autoScrollOnDrag(event);
                }
            }

            if (callback != null && callback.getState() == 8) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The cast assumes every callback in state 8 is a TransformView; anything else
                    // throws ClassCastException.
                    TransformView view = (TransformView) callback;
                    // The bounce plays only for action type 1 or 2, on a layer that was not
                    // already active and is not scrolling, rotating or showing the angle guide. It
                    // is skipped once if a touch arrived while the text panel was open, and
                    // hasFocus is reset either way.
                    if ((view.getActionType() == 1 || view.getActionType() == 2)) {
                        if (view != activeLayer && !view.isScrolling() && !view.isShowAngleGuide() && !view.rotateHandlePressed) {
                            activeLayer = view;
                            if (!hasFocus) {
                                activeLayer.animateBounce(10, 11);
                            }
                            hasFocus = false;
                        }
                    }
                }
            }
        }

        @Override
        public void remove() {
            // Closes the text panel only while isActive is set; currentEditCommand is cleared in
            // every case.
            if (brushView != null && isActive) {
                isActive = false;
                showFragment(brushView);
                activeFragment = null;
                brushView = null;
            }
            currentEditCommand = null;
            // In Splicing mode a removed layer could leave scrolling turned off by onLayerTouched,
            // so it is turned back on here.
            if (editMode == CropMode.Splicing) {
                scrollView.setCanScroll(true);
            }
        }
    };

    private PhotoHost tabItemCallback = new PhotoHost() {
        @Override
        public void setPhoto(TabItem2 item, int position) {
            // layoutPosition changes only when a controller exists to apply the item, so it keeps
            // the position that was last applied.
            if (adjustController != null) {
                layoutPosition = position;
                adjustController.setTabItem(item);
            }
        }

        @Override
        public IdMap<TabItem2> getPhotos() {
            return collageResults;
        }
    };

    private ToolHost itemSetCallback = new ToolHost() {
        @Override
        public void setTool(ItemSet itemSet, int position) {
            if (freeEditor != null) {
                layoutPosition = position;
                freeEditor.syncItemSet(itemSet);
            }
        }

        @Override
        public IdMap<ItemSet> getTools() {
            return freeItemSets;
        }
    };

    private EffectHost backgroundListener = new EffectHost() {
        @Override
        public void setEffectName(String path, int index) {
            BackgroundElement item;
            if (doodleController != null) {
                doodleController.setShowColor(false);
                doodleController.setCustomImage(false);
                doodleController.setPath(path);
                doodleController.setImageAlpha(index);
                item = doodleController.createPathItem(path);
            } else {
                item = null;
            }
            // setFilterTarget runs only when the loader returned an item; otherwise the background
            // settings stay changed with no item applied.
            if (item != null) {
                setFilterTarget(item);
            }
        }

        @Override
        public void redoEffect() {
            // Both panel requests open the same fragment and mark the editor as modified.
            showFragmentAnimated(adjustFragment2);
            hasModified = true;
        }

        @Override
        public void applyEffectParams(int color, int position, ColorItem gradient) {
            if (doodleController != null) {
                doodleController.setShowColor(true);
                doodleController.setSolidColor(color);
                doodleController.setLayerMode(position);
                doodleController.setBlendMode(gradient);
            } else if (backgroundEditor != null) {
                applyEffect(color, position, gradient);
            }
        }

        @Override
        public void setEffectRange(int color, int position) {
            if (doodleController != null) {
                doodleController.setShowColor(true);
                doodleController.setSolidColor(color);
                doodleController.setBlendMode(null);
                doodleController.setLayerMode(position);
            } else if (backgroundEditor != null) {
                // The collage's border page hosts this panel: the pick colours its background.
                onCanvasSize(color, position);
            }
        }

        @Override
        public void setEffect(FreeSettings state) {
            if (doodleController != null && state != null) {
                String path = state.getPath();
                doodleController.setShowColor(state.isShowColor());
                doodleController.setCustomImage(state.isCustomImage());
                doodleController.setRadius(state.getRadius());
                doodleController.setPath(path);
                doodleController.setLayerMode(state.getColorPosition());
                doodleController.setImageAlpha(state.getPosition());
                BackgroundElement item = null;
                // A blur state with a null or empty path blurs the first picked image, so
                // imageUris must hold at least one entry or get(0) throws.
                if (state.isCustomImage()) {
                    if (!TextUtils.isEmpty(path)) {
                        item = doodleController.createPathItem(path);
                    } else {
                        item = doodleController.createImageItem(imageUris.get(0));
                    }
                } else if (state.isShowColor()) {
                    doodleController.setSolidColor(state.getColor());
                } else {
                    doodleController.setImageAlpha(state.getPosition());
                    item = doodleController.createPathItem(path);
                }
                if (item != null) {
                    setFilterTarget(item);
                }
            }
        }

        @Override
        public void undoEffect() {
            showFragmentAnimated(adjustFragment2);
            hasModified = true;
        }

        @Override
        public void setEffectStrength(int level) {
            if (doodleController != null) {
                String path = doodleController.getPath();
                doodleController.setShowColor(false);
                doodleController.setCustomImage(true);
                doodleController.setRadius(level);
                BackgroundElement item;
                // Blur with no stored image path falls back to the first picked image, with the
                // same need for a non-empty imageUris.
                if (TextUtils.isEmpty(path)) {
                    item = doodleController.createImageItem(imageUris.get(0));
                } else {
                    item = doodleController.createPathItem(doodleController.getPath());
                }
                if (item != null) {
                    setFilterTarget(item);
                }
            }
        }

        @Override
        public void resetEffect() {
            // Picking does nothing when no picker source or launcher is available.
            PickerSource source = picker.PickerProvider.get();
            if (source != null) {
                PickerLauncher launcher = source.getLauncher();
                if (launcher != null) {
                    launcher.launch(PhotoEditorActivity.this, null, 7, 1);
                }
            }
        }

        @Override
        public void clearEffect() {}
    };

    /**
     * Callback for the poster cover panel. It supplies the poster layouts from filterSource and
     * applies the one the user picks.
     */
    private StickerHost filterCallback = new StickerHost() {
        @Override
        public void setVisible(boolean visibility) {
            // Whatever the argument, this takes the cover panel away with the exit animation.
            // cropView is cleared before the commit, so later callbacks see no open panel. Nothing
            // is built when no panel is open.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null && cropView != null) {
                transaction.setCustomAnimations(0, AnimationResources.EXIT_ANIMATION);
                transaction.remove(cropView);
                cropView = null;
                transaction.commit();
            }
        }

        @Override
        public void clearStickers() {
            if (cropView != null) {
                // While actionLocked is set, requests to collapse or expand the panel are dropped,
                // not queued.
                if (!actionLocked) {
                    cropView.togglePanel(500);
                }
            }
        }

        @Override
        public void addSticker(PosterLayout layout, String path, int index) {
            if (null != posterEditor) {
                layoutPosition = index;
                selectPath = path;
                // The ratio uses float division, so the height must be nonzero. A 1080x1920 layout
                // gives 0.5625.
                int w = layout.getWidth();
                int h = layout.getHeight();
                if (null != editorView) {
                    editorView.setRadio(w * 1.0f / h);
                }
                // The layout goes to the poster editor before the sticker layer is built from the
                // same path and size.
                posterEditor.setLayout(layout);
                addStickerLayer(path, w, h, layout);
            }
        }

        @Override
        public IdMap<PosterLayout> getStickers() {
            return filterSource;
        }
    };
    private TextLayer.TextListener textCallback = new TextLayer.TextListener() {
        @Override
        public void onTextSelected(PosterText item) {
            // Only one bottom panel is shown at a time, so the cover panel closes and its
            // selection clears before text input opens.
            if (cropView != null) {
                removeFragment2(cropView);
                cropView = null;
                adapterFragment.resetSelection();
            }
            currentTextItem = item;
            int maxLength = item.getTextLength();
            String content = item.getContent();
            // The counter reads used/max, for example "0/20" for a 20-character limit.
            titleText.setText("0/" + maxLength);
            // The length filter also applies to setText below. Content longer than the limit is
            // cut to maxLength, which is why the cursor position is clamped to it.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + content);
            inputEditText.setHint(content);
            inputEditText.setMaxLines(1); // 确保只有一行
            inputEditText.setSingleLine(true);
            // With 25 characters of content and a limit of 20, the field holds 20 characters and
            // the cursor goes to 20. The catch keeps a bad position from stopping the panel from
            // opening.
            try {
                if (content.length() <= maxLength) {
                    inputEditText.setSelection(content.length()); // 尝试将光标放在文本末尾
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
                //do nothing
            }
            int contentType = item.getContentType();
            if (contentType == 2) {
                inputEditText.setInputType(0x00000004);
            } else if (contentType == 3) {
                inputEditText.setInputType(0x00000010);
            } else {
                // A value of 1 is the plain text input class in Android's InputType.
                inputEditText.setInputType(1);
            }
            // The field must be focusable and focused before showSoftInput, or the keyboard does
            // not appear.
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            // Closing the poster item panel also clears the poster selection. Nulling the field
            // makes the next selection build a new panel.
            if (null != layoutFragment) {
                showFragment(layoutFragment);
                if (null != posterEditor) {
                    posterEditor.hideSelected();
                }
                layoutFragment = null;
            }
        }

        @Override
        public void onDismiss() {
            PosterOperateFragment fragment = layoutFragment;
        }
    };

    /**
     * Callback for the splicing layout panel. It supplies the layouts from historyList and applies
     * the one the user picks.
     */
    private FilterHost stickerCallback = new FilterHost() {
        @Override
        public void setVisible(boolean visibility) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null && textureView != null) {
                transaction.setCustomAnimations(0, AnimationResources.EXIT_ANIMATION);
                transaction.remove(textureView);
                textureView = null;
                transaction.commit();
            }
        }

        @Override
        public void clearFilters() {
            // While locked, the request is retried by message 5 after 500 ms. Earlier pending
            // messages are removed first, so repeated calls leave only one retry.
            if (actionLocked) {
                if (null != handler) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 500);
                }
                return;
            }
            if (textureView != null) {
                if (!actionLocked) {
                    textureView.togglePanel(500);
                }
            }
        }

        @Override
        public void addFilter(SplicingLayout layout, String path, int index, boolean rotate) {
            // A layout pick is ignored when there is no splicing editor or when it reports
            // changes.
            if (null != splicingEditor && !splicingEditor.isChanged()) {
                applyImageItem(layout, path, index, rotate);
            }
        }

        @Override
        public IdMap<SplicingLayout> getFilters() {
            return historyList;
        }
    };

    /**
     * 照片回调操作
     */
    private TouchListener photoCallback = new TouchListener() {

        // On each touch, a ShapeView is built for the selected cutout, at most one at a time. It
        // is skipped in crop mode.
        @Override
        public void onTouch(MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            isAnimating = true;
            if (null != cutoutSource && null == shapeView && !isCropMode) {
                RectF rectF = cutoutSource.getBounds();
                if (null != editorView) {
                    // bottom is the touch distance above the item's lower edge. With a 400-high
                    // item, a touch 100 above the edge adds 100, and a touch 300 above adds 300 -
                    // 200 = 100.
                    float bottom = rectF.bottom - event.getY();
                    if (bottom > rectF.height() / 2) {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom - rectF.height() / 2;
                    } else {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom;
                    }
                    // rawY - getY is the view's screen offset. With raw 900 and local 500, a
                    // bounds top of 100 and a height of 200 give a center of 400 + 100 + 100 =
                    // 600.
                    float centerY = y - event.getY() + rectF.top + rectF.height() / 2;
                    float centerX = x - event.getX() + rectF.left + rectF.width() / 2;
                    shapeView = new ShapeView(PhotoEditorActivity.this, rectF, centerX, centerY, statusBarHeight, 1.0F);
                    shapeView.setBitmap(cutoutSource.getSource().getBitmap());
                    shapeView.prepare();
                    shapeView.show();
                }
            }
        }

        @Override
        public void onItemSelected(CutoutItem item, boolean show) {
            clickCutoutItem = null;
            cutoutSource = item;
            loadingAnimation.setVisibility(View.GONE);
            item.setBorderColor(getResources().getColor(ColorRes.BORDER_COLOR));
            aspectRatio = item.getAspectRatio();
            // While restoring, or with transparency, selection only closes the adjust panel or
            // resets the controller. It never opens a panel.
            if (isRestoring || hasTransparency) {
                if (!show && adjustFragment != null) {
                    showFragment(adjustFragment);
                    if (adjustController != null) {
                        adjustController.hideSelected();
                    }
                    adjustFragment = null;
                }
                if (hasTransparency && show && adjustController != null) {
                    adjustController.hideSelected();
                }
            } else if (show) {
                if (needsRefresh) {
                    isEditingPanel = true;
                    animateMultipleFragment(false);
                }
                if (adapterFragment != null) {
                    adapterFragment.resetSelection();
                }
                // Other panels are released before the adjust panel is created or reused, so only
                // one is attached.
                releaseFragments();
                // An existing adjust panel is reused, and only becomes currentFragment again.
                if (adjustFragment == null) {
                    adjustFragment = new CategoryOperateFragment();
                    showFragmentAnimated(adjustFragment);
                } else {
                    currentFragment = adjustFragment;
                }
                if (adjustController != null && adjustController.isModified() && processingService != null) {
                    previewImage.setVisibility(View.VISIBLE);
                }
                previewImage.setVisibility(View.GONE);
            } else {
                if (needsRefresh) {
                    isEditingPanel = false;
                    animateMultipleFragment(true);
                }
                if (adjustFragment != null) {
                    showFragment(adjustFragment);
                    if (adjustController != null) {
                        adjustController.hideSelected();
                    }
                    adjustFragment = null;
                }
            }
        }

        @Override
        public void onImagePicked(Uri path) {
            // The freshly loaded stack is stepped back pendingCount times. With a count of 0, it
            // is left as loaded.
            LayerStack bitmap = loadBitmap(path);
            for (int i = 0; i < pendingCount; i++) {
                bitmap.undo();
            }
        }

        @Override
        public void onFilterChanged(Request request) {
            setFilterTarget(request);
        }
    };

    /**
     * Touch and selection handling for poster items, following the cutout callback above.
     */
    private DrawListener gridCallback = new DrawListener() {
        @Override
        public void onTouch(MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            isAnimating = true;
            if (null != backgroundSource2 && null == shapeView && !isCropMode) {
                RectF rectF = backgroundSource2.getBounds();
                if (null != editorView) {
                    float bottom = rectF.bottom - event.getY();
                    if (bottom > rectF.height() / 2) {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom - rectF.height() / 2;
                    } else {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom;
                    }
                    float centerY = y - event.getY() + rectF.top + rectF.height() / 2;
                    float centerX = x - event.getX() + rectF.left + rectF.width() / 2;
                    shapeView = new ShapeView(PhotoEditorActivity.this, rectF, centerX, centerY, statusBarHeight, 1.0F);
                    shapeView.setBitmap(backgroundSource2.getSource().getBitmap());
                    shapeView.prepare();
                    shapeView.show();
                }
            }
        }

        @Override
        public void onRelease() {
            if (null != layoutFragment) {
                showFragment(layoutFragment);
                if (null != posterEditor) {
                    posterEditor.hideSelected();
                }
                layoutFragment = null;
            }
        }

        @Override
        public void onItemSelected(PosterItem item, boolean show) {
            clickCutoutItem = null;
            // The cover panel is closed before the poster item panel opens, so the two never show
            // together.
            if (cropView != null) {
                updateToolbarVisibility(false);
                removeFragment2(cropView);
                cropView = null;
            }
            loadingAnimation.setVisibility(View.GONE);
            backgroundSource2 = item;
            item.setBorderColor(getResources().getColor(ColorRes.BORDER_COLOR));
            aspectRatio = item.getAspectRatio();
            if (isRestoring || hasTransparency) {
                if (!show && layoutFragment != null) {
                    showFragment(layoutFragment);
                    if (null != posterEditor) {
                        posterEditor.hideSelected();
                    }
                    layoutFragment = null;
                }
                if (show) {
                    if (null != posterEditor) {
                        posterEditor.hideSelected();
                    }
                }
            } else {
                if (null != adapterFragment) {
                    adapterFragment.resetSelection();
                }
                if (show) {
                    if (needsRefresh) {
                        isEditingPanel = true;
                        animateMultipleFragment(false);
                    }
                    // A filter or tune panel left open is removed first, so the poster panel does
                    // not stack on it.
                    if (currentFragment instanceof com.fenvaro.lib.photos.editor.view.FilterPanelFragment
                            || currentFragment instanceof com.fenvaro.lib.photos.editor.view.CategoryTuneFragment) {
                        removeFragment2(currentFragment);
                        currentFragment = null;
                    }
                    if (layoutFragment == null) {
                        layoutFragment = new PosterOperateFragment();
                        // The panel receives the image count as "layoutSize", but only when the
                        // image list is known.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            layoutFragment.setArguments(bundle);
                        }
                        isActive = false;
                        showFragmentAnimated(layoutFragment);
                    } else {
                        currentFragment = layoutFragment;
                    }
                    if (null != posterEditor && posterEditor.isModified()) {
                        previewImage.setVisibility(View.VISIBLE);
                    }
                    previewImage.setVisibility(View.GONE);
                } else {
                    if (needsRefresh) {
                        isEditingPanel = false;
                        animateMultipleFragment(true);
                    }
                    // Deselecting closes the poster panel and clears the editor's selection.
                    // Nulling the field makes the next pick build a new panel.
                    if (layoutFragment != null) {
                        showFragment(layoutFragment);
                        if (null != posterEditor) {
                            posterEditor.hideSelected();
                        }
                        layoutFragment = null;
                    }
                }
            }
        }
    };

    /**
     * Handles touches on layers: a long-press floating preview, deselection, selection and
     * overlapping-layer picking.
     */
    private ShapeListener touchListener = new ShapeListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            float rawX = motionEvent.getRawX();
            float rawY = motionEvent.getRawY();
            // Scrolling is turned off for the whole drag and turned back on in onUp below.
            isActive = true;
            scrollView.setCanScroll(false);
            // A preview is built only when a layer is selected, no preview exists yet and crop
            // mode is off.
            if (currentItem != null && shapeView == null && !isCropMode) {
                RectF clipInitRect = currentItem.getBounds();
                if (editorView != null) {
                    // Shrink the floating preview to half of the layer bounds
                    if (currentItem == null || !currentItem.isFullFrame()) {
                        RectF rectF = new RectF();
                        Matrix gifMatrix = new Matrix();
                        // Halving around the centre keeps the preview centred. For example, bounds
                        // (0,0,400,200) have centre (200,100) and map to (100,50,300,150).
                        gifMatrix.setScale(0.5f, 0.5f,
                                clipInitRect.centerX(), clipInitRect.centerY());
                        gifMatrix.mapRect(rectF, clipInitRect);
                        clipInitRect = rectF;
                    }
                    shapeView = new ShapeView(PhotoEditorActivity.this, clipInitRect,
                            rawX, rawY, statusBarHeight, 1.0f);
                    shapeView.setBitmap(currentItem.getSource().getBitmap());
                    shapeView.setShapeViewListener(new ShapeView.ShapeViewListener() {
                        @Override
                        public void onUp() {
                            scrollView.setCanScroll(true);
                            if (shapeView != null && shapeView.isShown()) {
                                shapeView.dismiss();
                            }
                        }
                    });
                    shapeView.attach();
                    shapeView.playEnterAnimation();
                }
            }
        }

        @Override
        public void onRelease() {
            if (layoutFragment2 != null) {
                scrollView.setCanScroll(true);
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                layoutFragment2 = null;
            }
        }

        @Override
        public void onItemSelected(ImageItem layerItem, boolean isUpdate) {
            loadingAnimation.setVisibility(View.GONE);
            // Any open text fragment and text panel are closed before the new layer becomes
            // current.
            activeLayer = null;
            if (textureView != null) {
                updateToolbarVisibility(false);
                removeFragment(textureView);
                textureView = null;
            }
            currentItem = layerItem;
            layerItem.setBorderColor(getResources().getColor(ColorRes.accentColor));
            // The layer's crop ratio is kept for later crop work on this layer.
            aspectRatio = layerItem.getAspectRatio();
            if (!isRestoring) {
                if (adapterFragment != null) {
                    adapterFragment.resetSelection();
                }
                isEditingPanel = isUpdate;
                if (isUpdate) {
                    if (needsRefresh) {
                        animateMultipleFragment(false);
                    }
                    // Per-item tool fragments are replaced by the splicing menu, so they are
                    // removed first.
                    if (currentFragment instanceof ItemEditFragment
                            || currentFragment instanceof ItemToolFragment
                            || currentFragment instanceof ItemOptionsFragment
                            || currentFragment instanceof ItemStyleFragment) {
                        removeFragment(currentFragment);
                        currentFragment = null;
                    }
                    if (layoutFragment2 == null) {
                        layoutFragment2 = new PosterOperateFragment2();
                        // Without imageUris the menu gets no arguments.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            bundle.putBoolean("isUseTemplates", splicingLayout.isLocked());
                            layoutFragment2.setArguments(bundle);
                        }
                        hasPendingEdit = false;
                        // Full-frame layers lock scrolling while their menu is open.
                        if (layerItem.isFullFrame()) {
                            scrollView.setCanScroll(false);
                        }
                        showFragmentAnimated(layoutFragment2);
                    } else {
                        currentFragment = layoutFragment;
                    }
                    if (splicingEditor != null && splicingEditor.hasPendingItem()) {
                        previewImage.setVisibility(View.VISIBLE);
                    }
                    previewImage.setVisibility(View.GONE);
                } else {
                    if (layoutFragment2 != null) {
                        scrollView.setCanScroll(true);
                        showFragment(layoutFragment2);
                        if (splicingEditor != null) {
                            splicingEditor.clearSelection();
                        }
                        layoutFragment2 = null;
                    }
                    // After deselection the bottom bar is shown only when needsRefresh is set.
                    animateMultipleFragment(needsRefresh);
                }
            } else {
                scrollView.setCanScroll(true);
                if (!isUpdate && layoutFragment2 != null) {
                    showFragment(layoutFragment2);
                    if (splicingEditor != null) {
                        splicingEditor.clearSelection();
                    }
                    layoutFragment2 = null;
                }
                if (isUpdate && splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
            }
        }

        @Override
        public void onMove(float dx, float dy, List<? extends ImageItem> layerItems) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splicingCallback.onPreviewDrag(dx, dy, true);
                }
            });
        }
    };

    /**
     * Opens the single-line text panel for a tag or text item on the splicing canvas.
     */
    private SplicingGridLayer.TextListener layoutListener = new SplicingGridLayer.TextListener() {
        @Override
        public void onSelectionChanged() {
            // The bottom bar tracks the item selection only after the adjust panel has set
            // needsRefresh, and only while canChangeMode allows it.
            if (needsRefresh && splicingEditor != null && canChangeMode) {
                isEditingPanel = splicingEditor.hasPendingItem();
                animateMultipleFragment(splicingEditor.hasPendingItem());
            }
        }

        @Override
        public void onTagClick(ImageTextItem textItem) {
            if (textureView != null) {
                removeFragment(textureView);
                textureView = null;
                adapterFragment.resetSelection();
            }
            // Tag text is trimmed before editing; text items are used as they are.
            int maxLength = textItem.getTextLong();
            String param = textItem.getContent().trim();
            titleText.setText("0/" + maxLength);
            // The length filter also applies to the setText call below, so longer text is cut to
            // maxLength.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + param);
            inputEditText.setHint(param);
            inputEditText.setMaxLines(1);
            inputEditText.setSingleLine(true);
            try {
                // The cursor goes to the end but never past maxLength, matching the cut text. For
                // example, 15 characters with a limit of 10 put the cursor at 10. Any remaining
                // selection error is ignored.
                if (param.length() <= maxLength) {
                    inputEditText.setSelection(param.length());
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
            }
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            // Focus is requested before showSoftInput because the keyboard only opens for a
            // focused view.
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            // Editing text closes the splicing menu the same way onDeselect does.
            if (layoutFragment2 != null) {
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                layoutFragment2 = null;
            }
        }

        @Override
        public void onTextClick(SplicingText historyManager) {
            if (textureView != null) {
                removeFragment(textureView);
                textureView = null;
                adapterFragment.resetSelection();
            }
            // The item is kept so later text input can be written back to it.
            PhotoEditorActivity.this.historyManager = historyManager;
            int maxLength = historyManager.getTextLong();
            String param = historyManager.getContent();
            titleText.setText("0/" + maxLength);
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + param);
            inputEditText.setHint(param);
            inputEditText.setMaxLines(1);
            inputEditText.setSingleLine(true);
            try {
                if (param.length() <= maxLength) {
                    inputEditText.setSelection(param.length());
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
            }
            // Input type code 2 selects a date/time keyboard, 3 a URI variation, and any other
            // value plain text.
            int s = historyManager.getContentType();
            if (s == 2) {
                inputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (s == 3) {
                inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            } else {
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            if (layoutFragment2 != null) {
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                layoutFragment2 = null;
            }
        }
    };

    /**
     * Lets the bottom sheet remove its panel fragment and hide itself.
     */
    private Toggle sheetListener = new Toggle() {
        @Override
        public void show() {
            if (bottomPanel2 != null) {
                if (fragmentManager != null) {
                    FragmentTransaction clickedFragment = fragmentManager.beginTransaction();
                    if (clickedFragment != null) {
                        clickedFragment.remove(bottomPanel2);
                        clickedFragment.commit();
                        // The field is cleared only when a transaction was obtained. Otherwise the
                        // fragment reference stays.
                        bottomPanel2 = null;
                    }
                }
            }
        }

        @Override
        public void hide() {
            if (bottomPanelView != null && fragmentManager != null) {
                fragmentManager.beginTransaction().hide(bottomPanelView).commit();
            }
        }
    };

    /**
     * Callbacks from the layout panel: mode switch, free layouts, background and templates.
     */
    private ToolPanel panelCallback = new ToolPanel() {
        @Override
        public void setTitle(String param) {
            // The new mode name is stored first because initEditorType receives it from this
            // field.
            editModeName = param;
            resetEditor();
            initEditorType(editModeName, false);
            updateLayoutForEditorType();
        }

        @Override
        public void selectTool(ItemSet layout, int position) {
            if (freeEditor != null) {
                // The position is remembered only when a free editor exists. It is later passed to
                // the background fragment and returned by getLayoutPosition.
                layoutPosition = position;
                freeEditor.syncItemSet(layout);
            }
        }

        @Override
        public void hide() {
            if (bottomBar != null) {
                animateMultipleFragment(false);
            }
            // Without a background controller the fragment is opened with no arguments.
            Fragment textImageFragment = adjustFragment2 = new MultipleFreeBackgroundFragment();
            if (doodleController != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("freeBgPosition", doodleController.getImageAlpha());
                bundle.putInt("freeColorPosition", doodleController.getLayerMode());
                bundle.putString("freePath", doodleController.getPath());
                bundle.putBoolean("isShowColor", doodleController.isShowColor());
                bundle.putBoolean("isCustomImage", doodleController.isCustomImage());
                bundle.putInt("layoutSelectPosition", layoutPosition);
                bundle.putInt("freeRadius", doodleController.getRadius());
                bundle.putBoolean("isCustomColor", doodleController.getBlendMode() != null);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                ColorItem pos = doodleController.getBlendMode();
                // Hue offsets are passed only when the controller has hue info. Otherwise those
                // keys are absent.
                if (pos != null) {
                    bundle.putFloat("moveX", pos.getMoveX());
                    bundle.putFloat("moveY", pos.getMoveY());
                    bundle.putFloat("hue", pos.getHue());
                }
                textImageFragment.setArguments(bundle);
            }
            showFragmentAnimated(textImageFragment);
        }

        @Override
        public void show() {
            backgroundLayer.setVisibility(View.VISIBLE);
        }

        @Override
        public int getPosition() {
            return layoutPosition;
        }

        @Override
        public void setChecked(boolean z) {
            backgroundLayer.setVisibility(View.GONE);
        }

        @Override
        public void bindItem(SplicingLayout item, String sign, int id, boolean isColor) {
            applyImageItem(item, sign, id, isColor);
        }
    };

    /**
     * Callbacks from the effect and filter panels, forwarded to the adjust controller.
     */
    private OverlayCallback filterCallback2 = new OverlayCallback() {
        @Override
        public void onOverlayChanged(EditorCollageFragment effect) {
            if (bottomBar != null) {
                animateMultipleFragment(false);
            }
            CollageBorderFragment effectFragment = new CollageBorderFragment();
            effectFragment.setMultipleCollageListener(effect);
            // The effect fragment becomes currentFragment so later layer selection can replace it.
            currentFragment = effectFragment;
            showFragmentAnimated(effectFragment);
        }

        @Override
        public void onSizeChanged(int intensity, int color) {
            if (adjustController != null) {
                adjustController.updateValue(intensity, color);
            }
        }

        @Override
        public void onItemSelected(TabItem2<?> param, int position, boolean isEffectOn) {
            if (adjustController != null) {
                // This writes the same field as free-layout selection, so getLayoutPosition
                // returns whichever was set last.
                layoutPosition = position;
                // With the effect on, the filter is applied. Otherwise it is only previewed.
                if (isEffectOn) {
                    adjustController.setTabItem(param);
                } else {
                    adjustController.setTabItem(param);
                }
            }
        }

        @Override
        public void onRatioSelected(int type, AspectRatio effect) {
            setLayerItem(type, effect);
        }
    };

    /**
     * Callbacks from the adjust panel, forwarded to the adjust controller when it exists.
     */
    private EffectCallback adjustCallback = new EffectCallback() {
        @Override
        public void onToggle(boolean opened) {
            if (bottomBar != null) {
                needsRefresh = true;
                needsReload = true;
            }
        }

        @Override
        public void onFinish(int value) {
            if (adjustController != null) {
                adjustController.setLevel(value);
            }
        }

        @Override
        public void onProgress(int value) {
            if (adjustController != null) {
                adjustController.setProgress(value);
            }
        }

        @Override
        public void onStart(int value) {
            if (adjustController != null) {
                adjustController.setMode(value);
            }
        }

        @Override
        public void onViewAttached(EffectView item) {
            // The border panel's background page shows the loading mark while a picked image loads.
            if (item instanceof LoadingListener) {
                setStateHolder((LoadingListener) item);
            }
        }

        @Override
        public void onItemChanged(int type, AspectRatio effect) {
            setLayerItem(type, effect);
        }
    };

    /**
     * Each callback first runs animateMultipleFragment(false) and then switches to its own panel
     * or input.
     */
    private SimpleCallback editListener = new SimpleCallback() {
        @Override
        public void onStart() {
            animateMultipleFragment(false);
            showMainEditFragment();
        }

        @Override
        public void onUpdate() {
            animateMultipleFragment(false);
            openEditorFragment(null);
        }

        @Override
        public void onEnd() {
            animateMultipleFragment(false);
            showTextInput();
        }
    };

    /**
     * Every text setter acts only when the current layer is an ImageLayer2 with a non-null text
     * element. Otherwise the call is silently ignored. Each value is handed unchanged to the
     * element setter called below, whose name is not always the same as the host method's.
     */
    private TextHost textListener2 = new TextHost() {
        @Override
        public void reset() {
            // Editing is switched off before the text is reset.
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layer;
                imageLayer.setEditing(false);
                imageLayer.resetText();
            }
        }

        @Override
        public void confirm() {
            // Editing is switched off before finishEditing runs.
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layerManager.getCurrentLayer();
                imageLayer.setEditing(false);
                imageLayer.finishEditing();
            }
        }

        @Override
        public void setTextColor(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBackgroundType(i);
                }
            }
        }

        @Override
        public void setTextSize(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setOrientation(i);
                }
            }
        }

        @Override
        public void setText(String str) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextFont(str);
                }
            }
        }

        // clearText and toggleTextEdit have the same body, so change both together. In Splicing
        // mode, scrolling is turned back on only when the scroll view is not already at its end.
        @Override
        public void clearText() {
            isActive = false;
            currentEditCommand = null;
            if (editMode == CropMode.Splicing && !scrollView.isAtEnd()) {
                scrollView.setCanScroll(true);
            }
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                }
            }
            animateMultipleFragment(needsRefresh);
        }

        @Override
        public void setTextShadow(int offsetX, int offsetY, int blurRadius) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadow(blurRadius, offsetX, offsetY);
                }
            }
        }

        @Override
        public void setTextAlpha(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowX(i);
                }
            }
        }

        @Override
        public void setTextSpacing(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layerManager.getCurrentLayer();
                // Both the layer and its text element are put into editing before setTouchMode
                // gets the value.
                imageLayer.setEditing(true);
                TextElement textElement = imageLayer.getTextElement();
                if (textElement != null) {
                    textElement.setEditing(true);
                    textElement.setTouchMode(i);
                }
            }
        }

        @Override
        public void setTextLineSpacing(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowY(i);
                }
            }
        }

        @Override
        public void setTextRotation(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLabelAlpha(i);
                }
            }
        }

        // The flag is stored in autoRotate. The EditText is filled with the element's text and the
        // caret is moved to its end. An IndexOutOfBoundsException from setSelection is only
        // logged, so the keyboard still opens.
        @Override
        public void setTextBold(boolean z) {
            autoRotate = z;
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    String charSequence = textElement.getText().toString();
                    inputEditText.setText(charSequence);
                    try {
                        inputEditText.setSelection(charSequence.length());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                    }
                }
            }
            // These steps run even when no text layer is current. The view is made focusable
            // before requestFocus because a non-focusable view does not take focus, and
            // showSoftInput acts on the focused view.
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
        }

        @Override
        public void setTextScale(float f) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLineSpacing2(f);
                }
            }
        }

        @Override
        public void setTextPadding(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowSize(i);
                }
            }
        }

        @Override
        public void setTextOpacity(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBorderWidth(i);
                }
            }
        }

        @Override
        public void setTextCurve(float v) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLetterSpacing(v);
                }
            }
        }

        @Override
        public void setTextAlignment(Layout.Alignment alignment) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setAlignment2(alignment);
                }
            }
        }

        @Override
        public void setTextFont(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextColor(i);
                }
            }
        }

        @Override
        public void setTextStroke(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLabelColor(i);
                }
            }
        }

        @Override
        public void toggleTextEdit() {
            isActive = false;
            currentEditCommand = null;
            if (editMode == CropMode.Splicing && !scrollView.isAtEnd()) {
                scrollView.setCanScroll(true);
            }
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                }
            }
            animateMultipleFragment(needsRefresh);
        }

        @Override
        public void setTextBackground(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextAlpha(i);
                }
            }
        }

        @Override
        public void setTextOutline(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextSize(i);
                }
            }
        }

        // Order matters here. The element gets state 16 first, then its text is read before
        // clearEditing runs, and that captured text is handed to addTextLayer. getText must return
        // an Editable at this point, or the cast throws ClassCastException.
        @Override
        public void setTextStyle(TextStyle textStyle) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layer).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                    Editable editable = (Editable) textElement.getText();
                    ((ImageLayer2) layer).removeChild(textElement);
                    PhotoEditorActivity.this.addTextLayer(editable, textStyle);
                }
            }
        }

        @Override
        public void setTextItalic(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBorderColor(i);
                }
            }
        }

        @Override
        public void setTextUnderline(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowColor(i);
                }
            }
        }
    };

    /**
     * These callbacks act on the current layer only when it is a StickerLayer. The preview and
     * scroll steps in undo and redo run whatever the layer type.
     */
    private ImageAdjustHost drawableListener = new ImageAdjustHost() {
        @Override
        public void undo() {
            // Puts the sticker layer back into non-interactive selection mode with nothing
            // selected. Layer 1 is selected only when adjustController exists.
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layerManager.getCurrentLayer();
                stickerLayer.setEditMode(8);
                stickerLayer.setInteractive(false);
                stickerLayer.setSelectedContent(null);
                stickerLayer.setAllowSelection(true);
                if (PhotoEditorActivity.this.adjustController != null) {
                    layerManager.selectLayer(1);
                }
                // Here the layer is refreshed before its contents are reset. redo does not do
                // this.
                stickerLayer.refreshLayers();
                // Each content is locked, committed, deselected, reattached to this layer, shown
                // without a border, then refreshed.
                for (StickerContent content : stickerLayer.getContents()) {
                    content.onStateChanged(8);
                    content.setLocked(true);
                    content.commit();
                    content.setSelectedFlag(false);
                    content.attachTo(stickerLayer);
                    content.setDrawBorder(false);
                    content.setHidden(false);
                    content.refresh();
                }
            }
            // The preview is shown only when there are more than two layers, and it is never
            // hidden here.
            if (layerManager.getLayers().size() > 2) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void redo() {
            // redo does the same reset as undo without refreshLayers. In Splicing mode it also
            // recentres the scroll, and it ends by animating with needsRefresh.
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layerManager.getCurrentLayer();
                stickerLayer.setEditMode(8);
                stickerLayer.setInteractive(false);
                stickerLayer.setSelectedContent(null);
                stickerLayer.setAllowSelection(true);
                if (PhotoEditorActivity.this.adjustController != null) {
                    layerManager.selectLayer(1);
                }
                for (StickerContent content : stickerLayer.getContents()) {
                    content.onStateChanged(8);
                    content.setLocked(true);
                    content.commit();
                    content.setSelectedFlag(false);
                    content.setHidden(false);
                    content.attachTo(stickerLayer);
                    content.setDrawBorder(false);
                    content.refresh();
                }
            }
            if (layerManager.getLayers().size() > 2) {
                previewImage.setVisibility(View.VISIBLE);
            }
            if (editMode == CropMode.Splicing && scrollView != null) {
                // Centres the scroll view on the editor using integer division. For example, an
                // editor height of 3000 and a scroll view height of 1000 give 1500 - 500 = 1000.
                scrollView.setScrollY((editorView.getEditorHeight() / 2) - (scrollView.getHeight() / 2));
            }
            animateMultipleFragment(needsRefresh);
        }

        // Sends state 16 to the selected content before enabling or disabling its editing. It does
        // nothing when nothing is selected.
        @Override
        public void setEnabled(boolean z) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    if (z) {
                        content.enableEditing();
                    } else {
                        content.disableEditing();
                    }
                }
            }
        }

        @Override
        public void setVisible(boolean z) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.setVisibleFlag(z);
                }
            }
        }

        // Updates the selected content, or creates and adds a new one built from the same values.
        // i goes to the layer index, i2 to the offset, i3 to the style, and i4 to the opacity.
        // Every content is deselected afterwards, including one just added.
        @Override
        public void setCompareDrawables(int i, int i2, int i3, int i4, Drawable[] drawableArr) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    content.setStyle(i3);
                    content.setOpacity(i4);
                    content.setDrawables(drawableArr);
                    content.setTouchable(false);
                    content.setLayerIndex(i);
                    content.setOffset(i2);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i3, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    createContent.setStyle(i3);
                    createContent.setOpacity(i4);
                    createContent.setDrawables(drawableArr);
                    createContent.setTouchable(false);
                    createContent.setOffset(i2);
                    createContent.setLayerIndex(i);
                    // The new content is added to the layer only after all of its values are set.
                    stickerLayer.addContent(createContent);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
            }
        }

        // Makes the selected content touchable again after state 16. It does nothing without a
        // selection.
        @Override
        public void resetAdjust() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    content.setTouchable(true);
                }
            }
        }

        // Returns -1 when the current layer is not a StickerLayer or nothing is selected, so
        // callers must treat -1 as "none". Reading the index also sends state 16 to the selected
        // content.
        @Override
        public int getHistoryIndex() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    return content.getSelectedIndex();
                }
            }
            return -1;
        }

        // All contents are deselected before the values are applied, and the target ends up hidden
        // and not touchable. A new content is added only when createContent returns non-null.
        @Override
        public void setColorRange(int i, int i2, int i3) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
                if (content != null) {
                    content.setStyle(i2);
                    content.setOffset(i);
                    content.setTouchable(false);
                    content.setHidden(true);
                    content.setOpacity(i3);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i2, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    if (createContent != null) {
                        createContent.setStyle(i2);
                        createContent.setOffset(i);
                        createContent.setTouchable(false);
                        createContent.setHidden(true);
                        createContent.setOpacity(i3);
                        stickerLayer.addContent(createContent);
                    }
                }
            }
            // The delayed message is posted only while previewImage2 is visible and a handler
            // exists. It fires 100 ms later.
            if (previewImage2.getVisibility() == View.VISIBLE && uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(4, 100L);
            }
        }

        // Returns the content's getIndex(), or -1 on the same conditions as getHistoryIndex. This
        // call also sends state 16 to the content.
        @Override
        public int getHistoryCount() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    return content.getIndex();
                }
            }
            return -1;
        }

        // Follows the same steps as setColorRange without hiding the content, and it also sets the
        // source string.
        @Override
        public void saveAdjust(String str, int i, int i2, int i3) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
                if (content != null) {
                    content.setStyle(i2);
                    content.setOffset(i);
                    content.setTouchable(false);
                    content.setOpacity(i3);
                    content.setSource(str);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i2, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    if (createContent != null) {
                        createContent.setStyle(i2);
                        createContent.setOffset(i);
                        createContent.setTouchable(false);
                        createContent.setOpacity(i3);
                        createContent.setSource(str);
                        stickerLayer.addContent(createContent);
                    }
                }
            }
        }

        // Applies to every content of the sticker layer, not only the selected one, and marks each
        // of them selected. State 32 is sent last, after the style and scale are set.
        @Override
        public void setAdjustValue(int i, float f) {
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                for (StickerContent content : ((StickerLayer) layerManager.getCurrentLayer()).getContents()) {
                    content.setSelectedFlag(true);
                    content.setTouchable(false);
                    content.setStyle(i);
                    content.setScale(f);
                    content.onStateChanged(32);
                }
            }
        }

        // When z is false, only a uniform scale is applied. When z is true, the view is shown and
        // its translation reset, but its scale is left as it was.
        @Override
        public void setAdjustAmount(float f, boolean z) {
            if (!z) {
                previewImage2.setScaleX(f);
                previewImage2.setScaleY(f);
            } else {
                previewImage2.setVisibility(View.VISIBLE);
                previewImage2.setTranslationX(0.0f);
                previewImage2.setTranslationY(0.0f);
            }
        }
    };

    private SlideControl zoomListener = new SlideControl() {
        @Override
        public void reset() {
            if (cutoutSource != null) {
                // getDegree() / 5 equals 0 only when the degree is 0. In that case the step starts
                // from the stored aspectRatio rather than from the source, so a source reset to 0
                // continues from the last value written here.
                if (cutoutSource.getRotation() / 5.0f == 0.0f) {
                    aspectRatio = aspectRatio + 5.0f;
                    cutoutSource.setRotation(aspectRatio);
                    cutoutSource.refresh();

                } else {
                    // For a non-zero degree the source wins. For example, a degree of 10 becomes
                    // 15 and is written back to both aspectRatio and the source.
                    aspectRatio = cutoutSource.getRotation();
                    aspectRatio = aspectRatio + 5.0f;
                    cutoutSource.setRotation(aspectRatio);
                    cutoutSource.refresh();
                }

            }
        }

        @Override
        public void confirm() {
            if (cutoutSource != null) {
                // Toggles the horizontal flip while keeping the vertical one, reading the mode
                // from cutoutSource and writing it to adjustController: NONE and HORIZONTAL swap,
                // and VERTICAL and BOTH swap.
                if (cutoutSource.getMirrorMode() == MirrorMode.VERTICAL) {
                    adjustController.applyToSelected(MirrorMode.BOTH);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                    adjustController.applyToSelected(MirrorMode.NONE);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.BOTH) {
                    adjustController.applyToSelected(MirrorMode.VERTICAL);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.NONE) {
                    adjustController.applyToSelected(MirrorMode.HORIZONTAL);
                }
            }
        }

        @Override
        public void show() {
            if (cutoutSource != null) {
                // Toggles the vertical flip while keeping the horizontal one: NONE and VERTICAL
                // swap, and HORIZONTAL and BOTH swap.
                if (cutoutSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                    adjustController.applyToSelected(MirrorMode.BOTH);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.VERTICAL) {
                    adjustController.applyToSelected(MirrorMode.NONE);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.BOTH) {
                    adjustController.applyToSelected(MirrorMode.HORIZONTAL);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.NONE) {
                    adjustController.applyToSelected(MirrorMode.VERTICAL);
                }

            }
        }

        @Override
        public void hide() {
            if (cutoutSource != null) {
                // Mirror image of reset(): a degree of 0 steps down from the stored aspectRatio,
                // and any other degree steps down from the source. For example, 10 becomes 5.
                if (cutoutSource.getRotation() / 5.0f == 0.0f) {
                    aspectRatio = aspectRatio - 5.0f;
                    cutoutSource.setRotation(aspectRatio);
                    cutoutSource.refresh();

                } else {
                    aspectRatio = cutoutSource.getRotation();
                    aspectRatio = aspectRatio - 5.0f;
                    cutoutSource.setRotation(aspectRatio);
                    cutoutSource.refresh();
                }
            }
        }

        @Override
        public float getValue() {
            if (cutoutSource != null) {
                return cutoutSource.zoomOut();
            }
            return 0;
        }

        @Override
        public void enable() {
            // The flag is set even when no picker client or launcher is available, in which case
            // nothing is launched.
            isAdShown = true;
            PickerSource client = picker.PickerProvider.get();
            if (client != null) {
                PickerLauncher launcher = client.getLauncher();
                if (launcher != null) {
                    launcher.launch(PhotoEditorActivity.this, null, 4,1);
                }
            }
        }

        @Override
        public float getMax() {
            if (cutoutSource != null) {
                return cutoutSource.zoomIn();
            }
            return 0;
        }

        @Override
        public void disable() {
            if (cutoutSource != null) {
                int i = getResources().getColor(ColorRes.cutoutBackground);
                cutoutSource.setFillColor(i);
                if (adjustController != null) {
                    adjustController.setSwapPending(true);
                }
            }
        }


    };
    /**
     * Handles cancel and apply from the background tool. Cancel saves the layer state, while apply
     * restores it into the editor image.
     */
    private AdjustTool toolListener = new AdjustTool() {
        @Override
        public void onCancel() {
            if (backgroundEditor != null) {
                backgroundEditor.saveState();
            }
            // The preview is hidden only while isReady2 is false.
            if (!isReady2) {
                previewImage.setVisibility(View.GONE);
                isReady2 = false;
            }
            adapterFragment.resetSelection();
        }

        @Override
        public void onApply() {
            if (editorView != null) {
                ImageSource command = null;
                if (backgroundEditor != null) {
                    command = backgroundEditor.restoreState();
                } else {
                    // The background layer is created lazily on the first apply. The layer is
                    // selected only if the manager accepted it, so a rejected add leaves the
                    // current selection unchanged.
                    backgroundEditor = new BackgroundLayer(PhotoEditorActivity.this, editorConfig);
                    command = backgroundEditor.restoreState();
                    backgroundEditor.setState(4);
                    if (layerManager.addLayer(backgroundEditor)) {
                        layerManager.select(1);
                    }

                }
                // restoreState() may yield nothing, and in that case the editor image is left as
                // it is.
                if (command != null) {
                    setFilterTarget(command);
                }
            }
            if (!isReady2) {
                previewImage.setVisibility(View.GONE);
                isReady2 = false;
            }
        }
    };

    private FilterControl whiteBalanceListener = new FilterControl() {
        @Override
        public void setAdjusting(boolean z) {
            if (editorView != null) {
                editorView.setWBalanceMode(z);
            }
            // While white balance is adjusting, pending gestures are reset and canvas gestures are
            // turned off so touches go to the picker. adjustAllowed follows the same on/off state.
            if (z) {
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
                adjustAllowed = false;

            } else {
                gestureLayout.setCanOperate(true);
                adjustAllowed = true;
            }

        }

        @Override
        public void reset() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (cropTool != null) {
                cropTool.setActive(true);
                cropTool.clearResults();
            }
        }

        // Returns null when there is no cropTool, whereas colorListener.getItems() returns an
        // empty list. Callers of this listener must handle null.
        @Override
        public List<BrushStroke> getItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return null;
        }

        @Override
        public void setIntensity(float f) {
            if (cropTool != null) {
                cropTool.setStrokeSize(f);
            }
        }

        @Override
        public void apply() {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void selectFilter(SketchFilterItem brushStickerItem) {
            if (cropTool != null) {
                cropTool.applyFilter(brushStickerItem);
            }
        }

        @Override
        public void setFilterAt(SketchFilterItem brushStickerItem, int index) {
            if (cropTool != null) {
                cropTool.applyFilterWithMode(brushStickerItem, index);
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.redoStroke();
            }
            return 0;
        }

        @Override
        public int getCount() {
            if (cropTool != null) {
                return cropTool.undoStroke();
            }
            return 0;
        }

        @Override
        public void setEnabledState(boolean enabled) {
            adjustAllowed = true;
            updateLayerVisibility(false);
        }

        @Override
        public void setBrushSize(float size) {
            if (cropTool != null) {
                cropTool.setStrokeSize(size);
            }
        }

        @Override
        public void setAutoSmooth(boolean auto) {
            if (cropTool != null) {
                cropTool.setAutoApply(auto);
            }
        }

        @Override
        public int undo() {
            if (cropTool != null) {
                return cropTool.undoStroke();
            }
            return 0;
        }

        @Override
        public int redo() {
            if (cropTool != null) {
                return cropTool.redoStroke();
            }
            return 0;
        }

    };
    /**
     * Colour tool callbacks. Methods that return a value fall back to 1.0, 0 or an empty list when
     * no cropTool exists.
     */
    private EditorControl colorListener = new EditorControl() {
        @Override
        public float getStrength() {
            if (cropTool != null) {
                return cropTool.getStrength();
            }
            return 1.0f;
        }

        // Despite its name, this call resets the balance on cropTool as a side effect and always
        // returns 1.0.
        @Override
        public float getMinValue() {
            if (cropTool != null) {
                cropTool.resetBalance();
            }
            return 1.0f;
        }

        @Override
        public void reset() {
            if (cropTool != null) {
                cropTool.updateShowGuide(false);
            }
        }

        @Override
        public void apply() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (editorView != null) {
                editorView.setWBalanceMode(false);
            }
            if (cropTool != null) {
                // This restores the default strength of 10 before the tool is reactivated and its
                // results are cleared.
                cropTool.setStrength(1f * 10.0f);
                cropTool.setActive(true);
                cropTool.clearResults();
            }
        }

        @Override
        public void setLayer(MediaSource text, boolean b) {
            if (cropTool != null) {
                cropTool.applyTransform(6, text, b);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.redoStroke();
            }
            return 0;
        }

        @Override
        public List<BrushStroke> getItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return new ArrayList<>();
        }

        @Override
        public void setEnabledState(boolean locked) {
            if (cropTool != null) {
                cropTool.setAutoApply(locked);
            }
        }

        @Override
        public int getCount() {
            if (cropTool != null) {
                return cropTool.undoStroke();
            }
            return 0;
        }

        @Override
        public void commit() {
            if (editorView != null) {
                editorView.setWBalanceMode(false);
            }
        }

        @Override
        public void setVisibleState(boolean visible) {
            if (editorView != null) {
                editorView.setWBalanceMode(visible);
            }
            if (cropTool != null) {
                cropTool.setEditMode(6);
            }
            gestureLayout.resetGesture();
            gestureLayout.setCanOperate(false);
            adjustAllowed = false;
            previewImage.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);

        }

        @Override
        public void setValue(float value, boolean prominent) {
            if (cropTool != null) {
                cropTool.setStrokeSize(value);
                // A non-prominent value is applied with suppression on, so the intensity still
                // changes.
                cropTool.updateSuppressed(!prominent);
            }
        }

        @Override
        public void refresh() {
            adjustAllowed = true;
            if (cropTool != null) {
                cropTool.setStrength(1f * 10.0f);
            }
            updateLayerVisibility(false);
            undoButton2.setEnabled(true);
            // Redo is disabled only while a pending count exists; with none, its enabled state is
            // left as it was.
            if (pendingCount != 0) {
                redoButton.setEnabled(false);
            }
            adjustMode = true;
            previewImage.setVisibility(View.VISIBLE);
            fragmentPending = true;
            adjustAllowed = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void setLocked(boolean z) {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void setScale(float staticIntro) {
            if (cropTool != null) {
                cropTool.setStrength(staticIntro);
            }
        }

        @Override
        public float getOffset() {
            if (cropTool != null) {
                return cropTool.getBalanceX();
            }
            return 1.0f;
        }

        @Override
        public void dismiss() {
            if (cropTool != null) {
                cropTool.updateShowGuide(true);
            }
        }
    };
    /**
     * Sticker tool callbacks. While stickers are enabled, adjustAllowed is false, and clearing or
     * deleting a sticker turns it back on.
     */
    private StickerList hslListener = new StickerList() {
        @Override
        public void setStickerEnabled(boolean z) {
            if (editorView != null) {
                editorView.setWBalanceMode(z);
            }
            if (z) {
                adjustAllowed = false;

            } else {
                adjustAllowed = true;
            }
        }

        @Override
        public void setStickerItem(int containerId, EditHistory.EditTool tool, boolean z) {
            if (cropTool != null) {
                cropTool.onReplace(containerId, z, tool);
            }
        }

        @Override
        public void clearStickerSelection() {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void deleteSticker() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (cropTool != null) {
                cropTool.setActive(true);
                cropTool.clearResults();
            }

        }

        // The flag is ignored; the index always comes from cropTool.
        @Override
        public int getStickerIndex(boolean z) {
            if (cropTool != null) {
                return cropTool.clearStrokes();
            }
            return 0;
        }

        @Override
        public int getStickerCount() {

            if (cropTool != null) {
                return cropTool.undoStroke();
            }
            return 0;
        }

        @Override
        public void addSticker(SketchFilterItem sticker) {
            if (cropTool != null) {
                cropTool.applyStrokeParams(sticker);
            }
        }

        @Override
        public void insertSticker(SketchFilterItem brushStickerItem, int parameter) {
            if (cropTool != null) {
                cropTool.applyFilterWithMode(brushStickerItem, parameter);
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.redoStroke();
            }

            return 0;
        }

        @Override
        public List<BrushStroke> getStickerItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return null;
        }

        @Override
        public void setStickerVisible(boolean z) {
            adjustAllowed = true;
            updateLayerVisibility(false);
        }

        @Override
        public void flipSticker() {
            if (cropTool != null) {
                cropTool.toggleFlip();
            }
        }

        @Override
        public void scaleSticker(float f){
            if(cropTool!=null){
                cropTool.setStrokeSize(f);
            }
        }

        @Override
        public void removeSticker(SketchFilterItem brushStickerItem){
            if (cropTool!=null){
                cropTool.applyFilter(brushStickerItem);
            }
        }

    };
    private ToolbarListener seekBarListener = new ToolbarListener() {
        // Progress is pushed only for a visible toolbar on a live activity.
        @Override
        public void onToolbarVisible(boolean visible, int seq) {
            if (visible && !isDestroyed()) {
                intensitySeekBar.setProgress(seq);
            }
        }

        @Override
        public void onToolbarEnabled(boolean enabled) {
            // Skipped once the activity is finishing or destroyed, so views are not touched after
            // teardown starts.
            if (isDestroyed() || isFinishing()) return;
            if (previewImage.getVisibility() == View.GONE && enabled) {
                previewImage.setVisibility(View.VISIBLE);
            }
            intensitySeekBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            valueText.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                bottomBar2.setVisibility(View.VISIBLE);
            }
            // The panel colour is used only when enabled with a non-default theme; otherwise the
            // background is set to 0, which is fully transparent.
            if (enabled && colorTheme != EditorCallback.ViewMode.DEFAULT) {
                bottomBar2.setBackgroundColor(getResources().getColor(ColorRes.panelBackground));
            } else {
                bottomBar2.setBackgroundColor(0);
            }
        }

        @Override
        public void onToolbarState(boolean enabled, boolean gravity) {
            isGridVisible = gravity;
            bottomBar2.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onToolbarChange(boolean intensityEnabled, boolean warnIfDisabled, boolean gridVisible) {
            // The grid flag is recorded before the lifecycle check, so it is still stored when the
            // activity is finishing.
            isGridVisible = gridVisible;
            if (isDestroyed() || isFinishing()) return;
            intensitySeekBar.setEnabled(intensityEnabled);
            if (bottomBar2.getVisibility() == View.GONE) {
                bottomBar2.setVisibility(View.VISIBLE);
            }
            // The toast appears only when the seek bar is being disabled and the second flag is
            // set.
            if (!intensityEnabled && warnIfDisabled) {
                Toast.makeText(getApplication(), "no selected", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Whenever the selection changes to a text layer that has an element, that element's source
     * and index are forwarded to onStickerSelected.
     */
    private TextLayer.Listener layerEventListener = new TextLayer.Listener() {
        @Override
        public void onSelectionChanged() {
            if (layerManager != null) {
                Layer layer = layerManager.getSelectedLayer();
                if (layer instanceof TextLayer) {
                    TextLayer layer2 = (TextLayer) layer;
                    TextContent textSticker = layer2.getTextContent();
                    if (textSticker != null) {
                        // The first selected text sticker supplies blendProcessor. Later
                        // selections never replace it once it is set.
                        if (blendProcessor == null) {
                            blendProcessor = textSticker.getBlendProcessor();
                        }
                        StickerSource textFragment = textSticker.getSource();
                        onStickerSelected(textFragment.getItem(), textSticker.getIndex());
                    }
                }
            }
        }
    };
    private ColorHost editorStateListener = new ColorHost() {
        @Override
        public void setColorEnabled(boolean enabled) {
            // Only enabling marks the config as modified. Both layers re-apply their current
            // element either way.
            if (editorConfig != null && enabled) {
                editorConfig.setModified(true);
            }

            if (adjustManager != null) {
                BitmapSticker bitmapSticker = ((BitmapSticker) adjustManager.getSelected());
                if (bitmapSticker != null) {
                    adjustManager.applyElement(bitmapSticker);
                    adjustManager.notifyChanged();
                }
            }

            if (exportController != null) {
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                if (singleBitmapSticker != null) {
                    exportController.applyElement(singleBitmapSticker);
                    exportController.notifyChanged();
                }
            }
        }


        @Override
        public void setColorFilter(ThumbnailItem item) {
            // When adjustManager is null, the selection is left as it is, so the filter goes to
            // whatever DualExposureLayer is already selected.
            if (adjustManager != null) {
                layerManager.setSelectedLayer(adjustManager);
            }

            Layer layer = layerManager.getSelectedLayer();
            if (layer instanceof DualExposureLayer) {
                DualExposureLayer imageStickerLayer = (DualExposureLayer) layer;
                imageStickerLayer.setEditable(false);
                BitmapSticker bitmapSticker = imageStickerLayer.getSelected();
                if (bitmapSticker != null) {
                    bitmapSticker.setHandlesVisible(false);
                    bitmapSticker.setBlendModeIndex(item.getMode());
                }
            }
        }

        @Override
        public void setColorHue(int hue) {
            if (exportController != null) {
                layerManager.setSelectedLayer(exportController);
                exportController.setState(8);
                exportController.setMaskMode(true);
                DrawingSticker shapeSticker = (DrawingSticker) exportController.getSelected();
                if (shapeSticker != null) {
                    shapeSticker.onStateChanged(16);
                    shapeSticker.setDrawingEnabled(true);
                    shapeSticker.setBrushType(hue);
                }
            }
        }

        @Override
        public void setColorRange(int mode, int brushType) {
            // The edit controls are shown for both branches before the mode is handled.
            setMaskVisibility(true);

            // Mode 0 returns control to the dual exposure layer and takes the bitmap layer out of
            // editing. Any other mode switches to mask drawing on the bitmap layer.
            if (mode == 0) {
                layerManager.setSelectedLayer(adjustManager);
                if (exportController != null) {
                    exportController.setMaskMode(false);
                    exportController.setState(0);
                }

                Layer dualExposureLayer = layerManager.getSelectedLayer();
                if (dualExposureLayer instanceof DualExposureLayer) {
                    DualExposureLayer imageStickerLayer = (DualExposureLayer) dualExposureLayer;
                    imageStickerLayer.setState(8);
                    imageStickerLayer.setEditable(false);
                    BitmapSticker bitmapSticker = imageStickerLayer.getSelected();
                    if (bitmapSticker != null) {
                        bitmapSticker.onStateChanged(8);
                        bitmapSticker.setHandlesVisible(false);
                    }
                }
            } else {
                if (exportController != null) {
                    layerManager.setSelectedLayer(exportController);
                    exportController.setState(8);
                    exportController.setMaskMode(true);
                    DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                    // The brush is set up only when the crop tool exists, because the drawing
                    // sticker takes its source bitmap from it.
                    if (singleBitmapSticker != null && cropTool != null) {
                        singleBitmapSticker.setBitmap(cropTool.getResultBitmap());
                        singleBitmapSticker.onStateChanged(16);
                        singleBitmapSticker.setDrawingEnabled(true);
                        singleBitmapSticker.setBrushType(brushType);
                    }
                }
            }

        }

        // Each call builds a new DualExposureLayer and adds it to layerManager. Earlier layers are
        // not removed here; only the field references are replaced.
        @Override
        public void setColorStyle(StickerItem style) {
            StickerSource textFragment = new StickerSource(style);

            adjustManager = new DualExposureLayer(PhotoEditorActivity.this, editorConfig);
            // The listener is attached before load, so anything the layer reports while loading
            // reaches primaryLayerListener.
            adjustManager.setListener(primaryLayerListener);

            // The second argument is true only when adjustController is set. The layer is sized to
            // the editor view's current width and height.
            Request result = adjustManager.addElement(textFragment, adjustController != null, editorView.getEditorWidth(), editorView.getEditorHeight());
            layerManager.addLayer(adjustManager);
            // The blend processor and cutout listener are attached only after the layer has been
            // added to layerManager.
            adjustManager.applyFilter(blendProcessor);
            adjustManager.setListener(cutoutListener);

            dualExposureAdded = true;

            if (result != null) {
                setFilterTarget(result);
            }

            topContainer.setVisibility(View.GONE);

            // The mask bitmap layer needs the crop tool's source matrix and bitmap, so it is
            // created only when cropTool is set.
            if (cropTool != null) {
                exportController = new DualExposureBitmapLayer(PhotoEditorActivity.this, editorConfig);
                Request result2 = exportController.addBitmapElement(textFragment, cropTool.getResultBitmap(), cropTool.getStrokeList(), editorView.getEditorWidth(), editorView.getEditorHeight());
                layerManager.addLayer(exportController);

                if (result2 != null) {
                    setFilterTarget(result2);
                }
            }


            // exportController is added after adjustManager, so adjustManager is selected again
            // explicitly to finish as the active layer.
            adjustManager.setState(8);
            layerManager.setSelectedLayer(adjustManager);

        }

        @Override
        public void setColorSaturation(int saturation) {

            Layer layer = layerManager.getSelectedLayer();
            if (layer instanceof DualExposureLayer) {
                DualExposureLayer imageStickerLayer = (DualExposureLayer) layer;
                imageStickerLayer.setEditable(false);
                BitmapSticker bitmapSticker = imageStickerLayer.getSelected();
                if (bitmapSticker != null) {
                    bitmapSticker.setHandlesVisible(false);
                    bitmapSticker.setAlpha(saturation);
                }
            }

        }

        // Only the brush size changes here. The selected layer is left as it is, unlike in
        // setColorHue and setColorContrast.
        @Override
        public void setColorBrightness(int brightness) {
            if (exportController != null) {
                exportController.setState(8);

                exportController.setMaskMode(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.setBrushSize(brightness);
                }
            }
        }

        @Override
        public void setColorContrast(int contrast) {
            // Gesture state is cleared and locked before the bitmap layer enters drawing mode.
            gestureLayout.resetGesture();
            gestureLayout.setCanOperate(false);
            if (exportController != null) {

                layerManager.setSelectedLayer(exportController);
                exportController.setState(8);
                exportController.setMaskMode(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.onStateChanged(16);
                    singleBitmapSticker.setDrawingEnabled(true);
                    singleBitmapSticker.setBrushType(contrast);
                }
            }
        }

        @Override
        public void resetColor() {

            if (exportController != null) {

                exportController.setState(8);
                exportController.setMaskMode(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.onStateChanged(16);
                    singleBitmapSticker.setDrawingEnabled(true);
                    singleBitmapSticker.reset();
                }
            }
        }

        // A null parameter is replaced by a default instance, so the fields below can always be
        // written.
        @Override
        public void setColorCurve(OverlayParameter parameter) {
            if (parameter == null) {
                parameter = new OverlayParameter();
            }

            // The pending flag, the modified flag and the visible progress bar are all set before
            // any layer is touched.
            fragmentPending = true;

            if (editorConfig != null) {
                editorConfig.setModified(true);
            }
            progressBar.setVisibility(View.VISIBLE);


            if (adjustManager != null) {
                BitmapSticker bitmapSticker = ((BitmapSticker) adjustManager.getSelected());
                // adjustManager is marked busy even when it has no element or bitmap to report.
                adjustManager.setEditable(true);
                if (bitmapSticker != null && editorView != null) {
                    Bitmap bmp = bitmapSticker.getBitmap2();
                    // Bitmap, view and element geometry are filled in only when the sticker has a
                    // bitmap. Otherwise they keep the defaults of a new OverlayParameter.
                    if (bmp != null) {
                        parameter.setWidth(bmp.getWidth());
                        parameter.setHeight(bmp.getHeight());

                        parameter.setViewWidth(editorView.getWidth());
                        parameter.setViewHeight(editorView.getHeight());

                        parameter.setBitmapMatrix(bitmapSticker.getMatrix());
                        parameter.setCoverPath(bitmapSticker.getStickerData().getPath());
                        parameter.setRect(new RectF(bitmapSticker.getBounds()));
                        parameter.setDegree(bitmapSticker.getDegree());
                        parameter.setAlpha(bitmapSticker.getOpacity());

                        // The crop origin and blend mode are included only when the crop tool exists.
                        if (cropTool != null) {
                            parameter.setCropRect(new RectF(cropTool.getCropRect()));
                            parameter.setIndex(bitmapSticker.getBlendModeIndex());
                        }

                        adjustManager.applyElement(bitmapSticker);
                    }
                }
            }

            if (exportController != null) {
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getSelected();
                if (singleBitmapSticker != null) {
                    // The mask strokes come from the drawing sticker of the bitmap layer. It stays unset
                    // when that layer or its element is missing.
                    parameter.setPathList(singleBitmapSticker.getStrokes());
                    exportController.applyElement(singleBitmapSticker);
                }
            }

        }

        @Override
        public void setColorVisible(boolean value) {
            setMaskVisibility(value);
        }

    };
    private DualExposureLayer.Listener primaryLayerListener = new DualExposureLayer.Listener() {

    };

    private MaskHost gestureListener = new MaskHost() {

        @Override
        public void clearMask() {
            if (posterLayer != null) {
                // clearMask and hideMask rotate the poster layer by +5 and -5.
                posterLayer.rotate(5f);
                posterLayer.notifyChanged();
            }
        }

        @Override
        public void invertMask() {
            if (posterLayer != null) {
                // This toggles the horizontal flip: NONE and HORIZONTAL swap, and VERTICAL and
                // BOTH swap.
                MirrorMode flip = posterLayer.getMirrorMode();
                if (flip == MirrorMode.VERTICAL) {
                    posterLayer.applyToSelected(MirrorMode.BOTH);
                } else if (flip == MirrorMode.HORIZONTAL) {
                    posterLayer.applyToSelected(MirrorMode.NONE);
                } else if (flip == MirrorMode.BOTH) {
                    posterLayer.applyToSelected(MirrorMode.VERTICAL);
                } else if (flip == MirrorMode.NONE) {
                    posterLayer.applyToSelected(MirrorMode.HORIZONTAL);
                }
            }
        }

        @Override
        public void showMask() {
            if (posterLayer != null) {
                // This toggles the vertical flip: NONE and VERTICAL swap, and HORIZONTAL and BOTH
                // swap.
                MirrorMode flip = posterLayer.getMirrorMode();
                if (flip == MirrorMode.HORIZONTAL) {
                    posterLayer.applyToSelected(MirrorMode.BOTH);
                } else if (flip == MirrorMode.VERTICAL) {
                    posterLayer.applyToSelected(MirrorMode.NONE);
                } else if (flip == MirrorMode.BOTH) {
                    posterLayer.applyToSelected(MirrorMode.HORIZONTAL);
                } else if (flip == MirrorMode.NONE) {
                    posterLayer.applyToSelected(MirrorMode.VERTICAL);
                }
            }
        }

        @Override
        public void hideMask() {
            if (posterLayer != null) {
                posterLayer.rotate(-5f);
                posterLayer.notifyChanged();
            }
        }

        @Override
        public float getMaskAlpha() {
            // Scale is reset to 1 before scaling, so the 0.98 factor is applied to the unscaled
            // size. The value returned is whatever getScale then reports. Without a poster layer
            // this returns 0.
            if (posterLayer != null) {
                posterLayer.setScale(1f);
                posterLayer.scale(0.98f, 0.98f, false);
                posterLayer.notifyChanged();
                return posterLayer.getScale();
            }
            return 0f;
        }

        @Override
        public void fillMask() {
            if (posterLayer != null) {
                // The picker opens only when both a provider instance and a session exist.
                // Otherwise nothing happens.
                PickerSource bridge = picker.PickerProvider.get();
                if (bridge != null) {
                    PickerLauncher host = bridge.getLauncher();
                    if (host != null) {
                        host.launch(PhotoEditorActivity.this, null, 8, 1);
                    }
                }
            }
        }

        @Override
        public float getMaskFeather() {
            if (posterLayer != null) {
                // Same as getMaskAlpha, but with a factor of 1.02.
                posterLayer.setScale(1f);
                posterLayer.scale(1.02f, 1.02f, false);
                posterLayer.notifyChanged();
                return posterLayer.getScale();

            }
            return 0f;
        }
    };
    private SliderControl rotateListener = new SliderControl() {
        @Override
        public void reset() {

            // A nonzero rotation is copied into aspectRatio first. For example, a rotation of 10
            // becomes 15. When the rotation is exactly zero, the last stored aspectRatio is used
            // as the base instead.
            if (backgroundSource != null) {
                if ((backgroundSource.getRotation() / 5.0f) != 0.0F) {
                    aspectRatio = backgroundSource.getRotation();
                }
                aspectRatio = aspectRatio + 5.0f;
                backgroundSource.setRotation(aspectRatio);
                backgroundSource.refresh();
            }
        }

        @Override
        public void confirm() {
            // Expects backgroundSource and posterEditor to be non-null. The mode is read from
            // backgroundSource and the toggled result is written to posterEditor, flipping
            // horizontally.
            if (backgroundSource.getMirrorMode() == MirrorMode.VERTICAL) {
                posterEditor.applyToSelected(MirrorMode.BOTH);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                posterEditor.applyToSelected(MirrorMode.NONE);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.BOTH) {
                posterEditor.applyToSelected(MirrorMode.VERTICAL);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.NONE) {
                posterEditor.applyToSelected(MirrorMode.HORIZONTAL);
            }
        }

        @Override
        public void show() {

            // Like confirm, but this toggles the vertical flip.
            if (backgroundSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                posterEditor.applyToSelected(MirrorMode.BOTH);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.VERTICAL) {
                posterEditor.applyToSelected(MirrorMode.NONE);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.BOTH) {
                posterEditor.applyToSelected(MirrorMode.HORIZONTAL);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.NONE) {
                posterEditor.applyToSelected(MirrorMode.VERTICAL);
            }
        }

        @Override
        public void hide() {
            if (backgroundSource != null) {
                // Same base rule as reset, but the rotation steps down by 5. For example, a
                // rotation of 10 becomes 5.
                if ((backgroundSource.getRotation() / 5.0f) != 0.0F) {
                    aspectRatio = backgroundSource.getRotation();
                }
                aspectRatio = aspectRatio - 5.0f;
                backgroundSource.setRotation(aspectRatio);
                backgroundSource.refresh();
            }
        }

        @Override
        public float getValue() {
            // Returns 0 when there is no background source, and otherwise the value reported by
            // zoomOut.
            if (backgroundSource != null)
                return backgroundSource.zoomOut();
            return 0.0F;
        }

        @Override
        public void enable() {
            // hasChanges is set before the picker is looked up, so it stays true even if no picker
            // session opens.
            hasChanges = true;
            PickerSource bridge = picker.PickerProvider.get();
            if (bridge != null) {
                PickerLauncher host = bridge.getLauncher();
                if (host != null) {
                    host.launch(PhotoEditorActivity.this, null, 10, 1);
                }
            }
        }

        @Override
        public float getMax() {
            if (backgroundSource != null)
                return backgroundSource.zoomIn();
            return 0.0F;
        }

        @Override
        public void disable() {

            // Restores the default background color. layoutFragment is flagged as changed only
            // when it exists.
            if (backgroundSource != null) {

                int color = getResources().getColor(ColorRes.defaultBackground);
                backgroundSource.setFillColor(color);

                if (layoutFragment != null) {

                    backgroundSource.setChanged(true);
                }
            }
        }
    };

    private ZoomControl toolbarListener = new ZoomControl() {
        @Override
        public void disable() {
            if (currentItem != null) {
                // getScale() / 5 is zero essentially only when the scale is zero. Then aspectRatio
                // keeps its last value and the step builds on that instead of the item's scale.
                float scale = (currentItem.getRotation() / 5);
                if (scale != 0) {
                    aspectRatio = currentItem.getRotation();
                }
                // Worked example: a scale of 20 is applied as 25 here, and as 15 in zoomOut. The
                // result goes straight to setScaleValue.
                aspectRatio += 5.0f;
                currentItem.setRotation(aspectRatio);
                currentItem.refresh();
            }
        }

        // Toggles the horizontal component of the mirror mode.
        @Override
        public void confirm() {
            // This needs a selected item, because currentItem is not null-checked here. The mode
            // is read from the item but written through splicingEditor, so repeated taps alternate
            // only if the item reports what splicingEditor set.
            if (currentItem.getMirrorMode() == MirrorMode.VERTICAL) {
                splicingEditor.setItemFilter(MirrorMode.BOTH);
            } else if (currentItem.getMirrorMode() == MirrorMode.HORIZONTAL) {
                splicingEditor.setItemFilter(MirrorMode.NONE);
            } else if (currentItem.getMirrorMode() == MirrorMode.BOTH) {
                splicingEditor.setItemFilter(MirrorMode.VERTICAL);
            } else if (currentItem.getMirrorMode() == MirrorMode.NONE) {
                splicingEditor.setItemFilter(MirrorMode.HORIZONTAL);
            }
        }

        // Toggles the vertical component of the mirror mode.
        @Override
        public void show() {
            // This has the same precondition as flipHorizontal. The mapping is NONE to VERTICAL,
            // HORIZONTAL to BOTH, and back again. Any other mode value is left unchanged.
            if (currentItem.getMirrorMode() == MirrorMode.HORIZONTAL) {
                splicingEditor.setItemFilter(MirrorMode.BOTH);
            } else if (currentItem.getMirrorMode() == MirrorMode.VERTICAL) {
                splicingEditor.setItemFilter(MirrorMode.NONE);
            } else if (currentItem.getMirrorMode() == MirrorMode.BOTH) {
                splicingEditor.setItemFilter(MirrorMode.HORIZONTAL);
            } else if (currentItem.getMirrorMode() == MirrorMode.NONE) {
                splicingEditor.setItemFilter(MirrorMode.VERTICAL);
            }
        }

        @Override
        public void hide() {
            if (currentItem != null) {
                float scale = (currentItem.getRotation() / 5);
                if (scale != 0) {
                    aspectRatio = currentItem.getRotation();
                }

                aspectRatio -= 5.0f;
                currentItem.setRotation(aspectRatio);
                currentItem.refresh();
            }
        }

        @Override
        public float getValue() {
            if (currentItem != null) {
                return currentItem.zoomOut();
            }
            // With no selection, both value getters report 0.
            return 0;
        }

        @Override
        public void enable() {
            // The flag is set before the picker is looked up, so it stays true even when no picker
            // host or listener exists and nothing opens.
            isAdShown = true;
            PickerSource mediaPickerListener = picker.PickerProvider.get();
            if (mediaPickerListener != null) {
                PickerLauncher pickerListener = mediaPickerListener.getLauncher();
                if (pickerListener != null) {
                    pickerListener.launch(PhotoEditorActivity.this, null, 11, 1);
                }
            }
        }

        @Override
        public float getMax() {
            if (currentItem != null) {
                return currentItem.zoomIn();
            }
            return 0;
        }

        @Override
        public void reset() {
            if (currentItem != null) {
                int newColor = PhotoEditorActivity.this.getResources().getColor(ColorRes.editorDefaultColor);
                currentItem.setHighlightColor(newColor);
                if (splicingEditor != null) {
                    // After the colour is reset to the editor default, swapping is allowed again.
                    splicingEditor.setSwappable(true);
                }
            }
        }
    };

    private void applyImageItem(SplicingLayout layoutName, String path, int index, boolean animate) {
        // Any layout applied through here counts as an unsaved change.
        hasChanges = true;

        if (animate) {
            scrollView.setScrollY(0);
        }
        layoutIndex = index;
        currentHistoryState = layoutName;
        int w = layoutName.getWidth();
        int h = layoutName.getHeight();
        if (editorView != null && layoutName.isLocked()) {
            // A locked layout forces the editor ratio to width / height. The 1.0f avoids integer
            // division: 1080 x 1920 gives 0.5625, not 0. A height of 0 would give Infinity.
            editorView.setRadio(w * 1.0f / h);
        }
        splicingEditor.setShape(layoutName, true);
        if (doodleTool != null) {
            String path1 = layoutName.getBackgroundImage();
            doodleTool.setUseTemplates(layoutName.isLocked());
            // These values are read after setShape, so they come from the layout applied just
            // above.
            doodleTool.setPaddingTop(splicingEditor.getScaledLastOffset());
            doodleTool.setBottomHeight(splicingEditor.getScaledLastHeight());
            // A non-empty background image switches the doodle layer to image mode. Otherwise the
            // layout's colour string is shown.
            if (!TextUtils.isEmpty(path1)) {
                doodleTool.setShowColor(false);
                doodleTool.setBackgroundPath(layoutName.getLayoutPath());

            } else {
                doodleTool.setShowColor(true);
                doodleTool.setColorString(layoutName.getBackgroundColor());
            }
        }
        addMosaicLayer(path, w, h, layoutName);
    }

    private void showEditFragment() {
        BrushFragment brushFragment = new BrushFragment();
        activeFragment = brushFragment;
        showFragmentAnimated(brushFragment);
    }

    private void detectImageFormat() {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this option only the header is read, so no pixels are allocated. outMimeType
            // stays null if decoding fails, and that falls through to jpeg.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            String mimeType = options.outMimeType;

            // Only PNG sources keep animateTransitions true. Every other case, including an
            // unknown type or an empty path, is written as jpeg or webp with it false.
            if ("image/png".equals(mimeType)) {
                animateTransitions = true;
                outputFormat = "png";
            } else if ("image/webp".equals(mimeType)) {
                outputFormat = "webp";
                animateTransitions = false;
            } else if ("image/jpeg".equals(mimeType)) {
                outputFormat = "jpeg";
                animateTransitions = false;
            } else {
                outputFormat = "jpeg";
                animateTransitions = false;
            }
        } else {
            outputFormat = "jpeg";
            animateTransitions = false;
        }
    }

    private void updateLayoutForEditorType() {
        // Resources load only until the background is marked loaded, so later calls skip the
        // loader.
        if (!backgroundLoaded) {
            ResourceLoader layoutTask = new ResourceLoader(PhotoEditorActivity.this,
                    PhotoEditorActivity.this);
            layoutTask.load();
        }
        int dimen = getResources().getDimensionPixelOffset(DimenRes.editorBarHeight);
        int screenHeightArr = BitmapLoader.getScreenHeight(this);
        // The editor area is the screen minus the status bar and three bar heights. Example: 2340
        // - 80 - 3 * 150 = 1810 px.
        editorView.setScreenHeight(screenHeightArr - statusBarHeight - 3 * dimen);
        if (editMode == EditorCallback.CropMode.Collage) {

            initEditorTool();
            toolbar.setTitle(StringResIds.collageTitle);
            gestureLayout.setCanOperate(false);
            scrollView.setCanScroll(false);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);

        } else if (editMode == EditorCallback.CropMode.Free) {
            startSingleImageTool();

            toolbar.setTitle(StringResIds.freeTitle);
            scrollView.setCanScroll(false);
            gestureLayout.setCanOperate(false);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);
        } else if (editMode == EditorCallback.CropMode.Single) {
            initEditorTool();

            toolbar.setTitle(StringResIds.singleTitle);
            toolbar.setClickable(false);
            toolbarIcon.setVisibility(View.GONE);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);
            gestureLayout.setCanOperate(true);
            scrollView.setCanScroll(false);
        } else if (editMode == EditorCallback.CropMode.Poster) {
            hasExitAd = true;
            gestureLayout.setCanOperate(false);
            toolbar.setTitle(StringResIds.posterTitle);

            if (imageUris != null && imageUris.size() == 1) {
                toolbarIcon.setVisibility(View.GONE);
                toolbar.setClickable(false);

            }
            scrollView.setCanScroll(false);
            matchParentSize(scrollView);
            matchParentSize(gestureLayout);
        } else if (editMode == EditorCallback.CropMode.Splicing) {
            // Splicing is the only mode that lets the scroll view scroll. It centres the editor
            // instead of sizing the gesture layout to its parent.
            hasExitAd = true;
            scrollView.setCanScroll(true);
            gestureLayout.setCanOperate(false);
            startMultiImageTool();
            toolbar.setTitle(StringResIds.splicingTitle);

            matchParentSize(scrollView);
            centerEditorView();
        }
        // This runs after the mode branches, so when isReady is set the titles chosen above are
        // blanked.
        if (isReady) {
            toolbar.setTitle("");
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    private void readImageSize(Context context, Uri imageUri) {

        try {
            ExifInterface exifInterface;
            // imagePath is assigned inside the condition, so it is updated on every call whichever
            // branch runs; detectImageFormat reads it. The stream constructor is used only above
            // API 24.
            if (TextUtils.isEmpty(imagePath = BitmapLoader.getRealPath(context, imageUri)) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                exifInterface = new ExifInterface(getContentResolver().openInputStream(imageUri));
            else
                exifInterface = new ExifInterface(imagePath);
            // A missing tag makes Integer.valueOf(null) throw. That failure, like any I/O failure,
            // lands in the catch and leaves both fields as they were.
            cropMode = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            blendMode = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback chain is EXIF, then the decoder's size, then a square of the shorter screen
        // side. Example: a 1080 x 2340 screen gives 1080 x 1080.
        if (cropMode == 0 || blendMode == 0) {
            Size imageSize = BitmapLoader.getImageSize(this, imageUri);
            if (imageSize != null) {
                cropMode = imageSize.getWidth();
                blendMode = imageSize.getHeight();
            }
            if (cropMode == 0 || blendMode == 0) {
                cropMode = Math.min(screenWidth, screenHeight);
                blendMode = Math.min(screenWidth, screenHeight);
            }
        }
    }

    private void showEditOptions(TextElement textElement) {
        if (needsRefresh) {
            animateMultipleFragment(false);
        }
        if (textureView != null) {
            textureView.hidePanel(200, true);
        }
        // The text panel opens only when none is already active and a selection exists. Setting
        // isActive blocks a second open until something clears it.
        if (!isActive && isSelectionActive) {
            editorOptions = textElement;
            closeFragment(true);
            brushView = new TextEditorFragment();
            setMenuController(brushView);
            isActive = true;
            activeFragment = brushView;
            showFragmentAnimated(activeFragment);
            brushView.restoreStyle(textElement.toStyle());
            syncLayerLayout();
        }
    }

    private void updateBottomButtons() {
        boolean hasActiveItem = false;

        if (editMode == EditorCallback.CropMode.Poster) {
            if (posterEditor != null) {
                hasActiveItem = posterEditor.hasSelectedLayer();
            }
        }

        // Only the check for the current mode can match, so at most one of these sets
        // hasActiveItem.
        if (editMode == EditorCallback.CropMode.Collage && adjustController != null) {
            hasActiveItem = adjustController.hasSelectedLayer();
        }

        if (editMode == EditorCallback.CropMode.Free && freeEditor != null) {
            hasActiveItem = freeEditor.hasProcessingItem();
        }

        if (editMode == EditorCallback.CropMode.Splicing && splicingEditor != null) {
            hasActiveItem = splicingEditor.hasPendingItem();
        }

        if (isReady && bottomBar != null) {
            // This acts only on the transition where an editing panel was open and no item is
            // active. Clearing the flag makes it run once.
            if (isEditingPanel && !hasActiveItem) {
                isEditingPanel = false;
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.top()) {
                    this.undoButton.setVisibility(View.GONE);
                    this.undoButton2.setVisibility(View.GONE);
                    updateSwitchVisibility();

                } else if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.StepConstants.fx()) {
                    needsRefresh = true;
                    this.undoButton.setVisibility(View.GONE);
                    this.undoButton2.setVisibility(View.GONE);
                    if (adjustMode) {
                        this.previewImage.setVisibility(View.VISIBLE);
                    } else {
                        this.previewImage.setVisibility(View.GONE);
                    }

                } else {
                    needsRefresh = true;
                    updateNavigationVisibility();

                }
                // needsRefresh is set in the sub and other states but never cleared here, so the
                // main state passes whatever value it last had.
                animateMultipleFragment(needsRefresh);

            }
        }
    }

    private void showFragmentAnimated(Fragment fragment) {
        editorView.setCanScale(false);
        // In Single mode, image gestures are turned off and reset while a panel is shown.
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        // currentFragment is recorded even when the guard below skips the transaction.
        currentFragment = fragment;
        if (!fragment.isAdded() && !fragment.isRemoving()) {
            // The container stays transparent until the bottom panel has fully slid away, so the
            // new fragment never shows over it.
            this.fragmentContainer.setAlpha(0.0f);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.add(ViewIds.fragmentContainer, fragment);
            transaction.commitAllowingStateLoss();
            animateToolbar(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.bottomPanel.getHeight() * 1.0f);
            // The duration is 0.8 ms per pixel of panel height. Example: a 300 px panel takes 240
            // ms, then the container slides in over 400 ms.
            animator.setDuration((int) (this.bottomPanel.getHeight() * 0.8f));
            animator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                bottomPanel.setTranslationY(value);
                // The exact comparison relies on the animator ending on its end value. If the
                // panel height changes mid-animation, the second slide never starts and the
                // container stays transparent.
                if (value == bottomPanel.getHeight() * 1.0f) {
                    fragmentContainer.setAlpha(1.0f);
                    fragmentContainer.setTranslationY(fragmentContainer.getHeight());
                    ValueAnimator slideIn = ValueAnimator.ofFloat(fragmentContainer.getHeight() * 1.0f, 0.0f);
                    slideIn.setDuration(400L);
                    slideIn.addUpdateListener(update ->
                            fragmentContainer.setTranslationY((Float) update.getAnimatedValue()));
                    slideIn.start();
                }
            });
            animator.start();
        }
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(0, AnimationResources.slideOutBottom);
                transaction.remove(fragment);
                transaction.commit();
            }
        }
        EditorMenuFragment menuFragment = editorMenuFragment;
        // The menu is notified even when no fragment was passed.
        if (menuFragment != null) {
            menuFragment.onSubFragmentRemoved();
        }
    }

    private void showFragmentSlideUp(Fragment fragment) {
        editorView.setCanScale(false);
        currentFragment = fragment;
        // This has the same two-phase slide as showFragmentAnimated, but into the overlay
        // container. There is no guard against re-adding, and the duration is 1 ms per pixel.
        this.overlayContainer.setAlpha(0.0f);
        this.overlayContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.add(ViewIds.overlayContainer, fragment);
        transaction.commit();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, (PhotoEditorActivity.this.bottomPanel.getHeight() * 1.0f));
        animator.setDuration((long) PhotoEditorActivity.this.bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                PhotoEditorActivity.this.bottomPanel.setTranslationY(value);
                if (value == PhotoEditorActivity.this.bottomPanel.getHeight() * 1.0f) {
                    PhotoEditorActivity.this.overlayContainer.setAlpha(1.0f);
                    PhotoEditorActivity.this.overlayContainer.setTranslationY(PhotoEditorActivity.this.overlayContainer.getHeight());
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.overlayContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(400L);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            PhotoEditorActivity.this.overlayContainer.setTranslationY((Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
            }
        });
        animator.start();
        // Undo and preview controls are hidden for as long as the overlay is up.
        undoButton.setVisibility(View.GONE);
        undoButton2.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    private void initEditorType(String action, boolean isCollageIntent) {
        if (imageUris != null) {
            // The poster and splicing actions win regardless of image count and leave editModeName
            // unchanged. Otherwise one image means Single and 2 to 9 images mean Free or Collage.
            // Zero or more than 9 keeps the previous mode.
            if ("poster".equals(action)) {
                editMode = EditorCallback.CropMode.Poster;
                animateTransitions = false;
            } else if ("splicing".equals(action)) {
                editMode = EditorCallback.CropMode.Splicing;
                animateTransitions = false;
            } else if (imageUris.size() == 1) {
                editMode = EditorCallback.CropMode.Single;
                editModeName = "single";

            } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                animateTransitions = false;
                if ("free".equals(action)) {
                    editMode = EditorCallback.CropMode.Free;
                    editModeName = "free";
                } else {
                    editMode = EditorCallback.CropMode.Collage;
                    editModeName = "collage";
                }
            }
        }
        editorView.setTypeOfEditor(editMode);
        if (editMode == EditorCallback.CropMode.Poster && imageUris != null) {
            if (imageUris.size() == 1) {
                loadingAnimation.setVisibility(View.GONE);
            }
        } else if (editMode == EditorCallback.CropMode.Single) {
            loadingAnimation.setVisibility(View.GONE);
        }
        if (!isReady) {
            showMultipleFragment();
        }
        // Collage intents read preferences through PrefsLoadTask; everything else reads the output
        // size through ImageSizeTask.
        if (isCollageIntent) {
            new PrefsLoadTask().execute(new String[0]);
        } else {
            new ImageSizeTask().execute(new String[0]);
        }
    }

    private void showTextInput() {
        // If the shared checks fail, nothing below runs, so no text layer is added.
        if (!BitmapLoader.checkTypeSwitch(this, editorKey, sourceTag, callerSource, intentAction, downloadTipContent, imageUris, jumpAppTipTitle, requestCode, editMode.toString(), requestedFormat, isCompareMode)) {
            return;
        }
        if (textureView != null) {
            textureView.hidePanel(200, true);
        }
        hasChanges2 = true;
        Layer info = layerManager.getCurrentLayer();
        if (info instanceof ImageLayer2) {
            TextElement textElement = ((ImageLayer2) info).getTextElement();
            if (textElement != null) {
                textElement.onStateChanged(16);
                textElement.invalidateView();
            }
        }
        titleText.setVisibility(View.GONE);
        colorIcon.setVisibility(View.VISIBLE);
        // Typed text is capped at 999 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(999)};
        inputEditText.setFilters(filters);
        inputEditText.setText("");

        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        inputMethodManager.showSoftInput(inputEditText, 0);

        SpannableStringBuilder spannableStringHint = new SpannableStringBuilder(getResources().getString(StringResIds.textHint));
        inputEditText.setHint(spannableStringHint);
        // The hint string is also used as the new layer's initial text.
        addTextLayer(spannableStringHint);

        if (editMode == EditorCallback.CropMode.Splicing) {
            // In Splicing mode the view scrolls so the editor's middle sits mid-screen. Example:
            // an editor 3000 px tall in a 1500 px view scrolls to 750.
            scrollView.setScrollY(editorView.getEditorHeight() / 2 - scrollView.getHeight() / 2);
        }
    }

    private void showDefaultFragment() {
        CategoryTuneFragment tuneFragment = new CategoryTuneFragment();
        activeFragment = tuneFragment;
        if (editMode == EditorCallback.CropMode.Poster) {
            currentFragment = activeFragment;
        }
        showFragmentAnimated(activeFragment);
        hidePreviewImage();
    }

    private void handleExit() {
        // Editors opened from a host app return there with the current theme. Otherwise the
        // editor's own exit runs.
        if (isFromHostApp) {
            BitmapLoader.backToHost(this, colorTheme);
        } else {
            exitWithAd();
        }
    }

    /**
     * Poster, splicing, collage and free templates arrive asynchronously from TemplateViewModel.
     * Their observers run only on non-empty results. A single image is set up at once. Nothing
     * happens when imageUris is null or empty.
     */
    private void initEditorForImages() {
        if (imageUris != null) {
            launchSingleSelect();

            if (editMode == EditorCallback.CropMode.Poster) {
                ViewModelProvider provider = new ViewModelProvider(this);
                TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                templateViewModel.loadPosters(imageUris.size(), isDomestic).observe(this, new Observer<IdMap<PosterLayout>>() {
                    @Override
                    public void onChanged(IdMap<PosterLayout> posterIdMap) {
                        if (posterIdMap != null && posterIdMap.size() > 0) {
                            filterSource = posterIdMap;
                            PosterLayout currentPoster = posterIdMap.get(0);
                            int width = currentPoster.getWidth();
                            int height = currentPoster.getHeight();
                            // The view aspect ratio comes from the first template. A 1080x1920
                            // template gives 0.5625.
                            float ratio = width * 1.0f / height;
                            if (editorView != null) {
                                editorView.setRadio(ratio);
                            }
                            // The poster layer is created and added only once. Later emissions
                            // update only the ratio, the sticker layer and the path.
                            if (posterEditor == null) {
                                posterEditor = new PosterLayer(PhotoEditorActivity.this, editorConfig);
                                // The current history step's process list is applied only when
                                // isReady is true and a history exists. Otherwise the new layer
                                // starts without it.
                                if (bottomSheet != null && isReady) {
                                    HistoryStep currentStep = bottomSheet.getCurrentStep();
                                    posterEditor.setSourceItems(currentStep.getProcessList());
                                }
                                posterEditor.setLayout(currentPoster);
                                posterEditor.restoreImages(imageUris);
                                posterEditor.setListener(gridCallback);
                                layerManager.addLayer(posterEditor);
                            }

                            int size = imageUris.size();
                            // The default template asset is built from the image count. For 3
                            // images this is posterCollage3/highRes/poster_3_1.webp.
                            final String uri = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_" + size + "_1.webp";
                            addStickerLayer(uri, width, height, currentPoster);
                            // A path that is already set is kept. Only an empty one takes this
                            // default.
                            if (TextUtils.isEmpty(selectPath)) {
                                selectPath = uri;
                            }
                            // When not ready, the layout picker is shown instead of starting the
                            // bar animation.
                            if (!isReady) {
                                showLayoutFragment();
                            } else {
                                if (handler != null) {
                                    // Message 9 starts the bar show animation
                                    handler.sendEmptyMessage(9);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

            } else if (editMode == EditorCallback.CropMode.Splicing) {
                ViewModelProvider provider = new ViewModelProvider(this);
                TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                templateViewModel.loadSplicings(imageUris.size()).observe(this, new Observer<IdMap<SplicingLayout>>() {
                    @Override
                    public void onChanged(IdMap<SplicingLayout> splicingIdMap) {
                        if (splicingIdMap != null && splicingIdMap.size() > 0) {
                            historyList = splicingIdMap;
                            SplicingLayout currentState = splicingIdMap.get(0);
                            currentHistoryState = currentState;
                            int width = currentState.getWidth();
                            int height = currentState.getHeight();
                            float ratio = width * 1.0f / height;
                            if (editorView != null) {
                                editorView.setRadio(ratio);
                            }
                            // The splicing layer is created and added only once, the same way as
                            // the poster layer.
                            if (splicingEditor == null) {
                                splicingEditor = new SplicingLayer(PhotoEditorActivity.this, editorConfig);
                                if (bottomSheet != null && isReady) {
                                    HistoryStep currentStep = bottomSheet.getCurrentStep();
                                    splicingEditor.setFilters(currentStep.getProcessList());
                                }
                                splicingEditor.setShape(currentState, false);
                                splicingEditor.setImageUris(imageUris);
                                splicingEditor.setListener(touchListener);
                                layerManager.addLayer(splicingEditor);
                            }

                            int size = imageUris.size();
                            final String uri = "file:///android_asset/editor_splicings/splicingCollage" + size + "/highRes/splicing_" + size + "_1.webp";
                            addMosaicLayer(uri, width, height, currentState);
                            // The background tool takes the lock state and background colour of
                            // the first splicing, when the tool exists.
                            if (doodleTool != null) {
                                doodleTool.setUseTemplates(currentState.isLocked());
                                doodleTool.setColorString(currentState.getBackgroundColor());
                            }
                            if (!isReady) {
                                showSplicingFragment();
                            } else {
                                // Only the first run starts the bar animation. Later runs
                                // re-select the current splicing in the layouts fragment instead.
                                if (firstRun) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(9);
                                    }
                                } else {
                                    if (bottomBar != null) {
                                        bottomBar.reselectSplicing();
                                    }
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                if (imageUris.size() == 1) {

                    Uri uri = imageUris.get(0);
                    detectImageFormat();
                    if (bottomSheet != null) {
                        bottomSheet.setPreviewSize(displaySize);
                        bottomSheet.setSourceUri(uri);
                    }

                    cropTool = new SingleImageLayer(PhotoEditorActivity.this, editorConfig);
                    // A columnCount of 0 or less caps the decoded image at 3000x3000. Otherwise
                    // the cap follows the editor view's maximum size.
                    if (columnCount <= 0) {
                        cropTool.setMaxSize(3000, 3000);
                    } else {
                        cropTool.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
                    }
                    cropTool.setImageUri(uri);
                    cropTool.setEditListener(PhotoEditorActivity.this);
                    layerManager.addLayer(cropTool);

                    if (cropController != null) {
                        cropController.setOnCropParamsChangeListener(cropTool);
                    }
                    cropTool.setCurvesView(curvesView);

                    if (cropController != null) {
                        cropController.setOnCropParamsChangeListener(cropTool);
                    }

                    if (initialImagePath != null) {
                        openEditorFragment(initialImagePath);
                    }

                } else if (imageUris.size() > 1) {
                    // Multi-image modes other than Collage and Free load nothing in this branch.
                    if (editMode == EditorCallback.CropMode.Collage) {
                        ViewModelProvider provider = new ViewModelProvider(this);
                        TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                        templateViewModel.loadCollages(imageUris.size()).observe(this, new Observer<IdMap<TabItem2>>() {
                            @Override
                            public void onChanged(IdMap<TabItem2> tabItemIdMap) {
                                if (tabItemIdMap != null && tabItemIdMap.size() > 0) {
                                    collageResults = tabItemIdMap;
                                    TabItem2 tabItem = tabItemIdMap.get(0);
                                    adjustController = new EditState(PhotoEditorActivity.this, editorConfig);
                                    if (bottomSheet != null && isReady) {
                                        HistoryStep currentStep = bottomSheet.getCurrentStep();
                                        adjustController.setSourceItems(currentStep.getProcessList());
                                    }
                                    adjustController.setTabItem(tabItem);
                                    adjustController.restoreImages(imageUris);
                                    adjustController.setListener(photoCallback);
                                    layerManager.addLayer(adjustController);
                                    progressBar.setVisibility(View.GONE);
                                    if (handler != null && isReady) {
                                        handler.sendEmptyMessage(9);
                                    }
                                }
                            }
                        });

                    } else if (editMode == EditorCallback.CropMode.Free) {
                        ViewModelProvider provider = new ViewModelProvider(this);
                        TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                        templateViewModel.loadFrees(imageUris.size()).observe(this, new Observer<IdMap<ItemSet>>() {
                            @Override
                            public void onChanged(IdMap<ItemSet> freeIdMap) {
                                if (freeIdMap != null && freeIdMap.size() > 0) {
                                    ItemSet currentItemSet = freeIdMap.get(0);
                                    freeItemSets = freeIdMap;
                                    // Unlike the other layers, the free layer is built with the
                                    // application context.
                                    freeEditor = new FreeSplicingLayer(getApplicationContext(), editorConfig);
                                    if (bottomSheet != null && isReady) {
                                        HistoryStep currentStep = bottomSheet.getCurrentStep();
                                        freeEditor.setFilters(currentStep.getProcessList());
                                    }
                                    freeEditor.setListener(cutoutListener);
                                    freeEditor.setImages(imageUris);
                                    freeEditor.setItemSet(currentItemSet);
                                    layerManager.addLayer(freeEditor);

                                    // The selected background is used only once, then the default one
                                    final String backgroundPaths;
                                    if (canShowOverlay && !TextUtils.isEmpty(selectPath)) {
                                        canShowOverlay = false;
                                        backgroundPaths = selectPath;
                                    } else {
                                        backgroundPaths = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";
                                    }

                                    BackgroundElement backgroundEntry = null;
                                    // An existing background layer is reused and reconfigured.
                                    // Only the first load creates one and adds it to the layer
                                    // manager.
                                    if (doodleController != null) {
                                        doodleController.setShowColor(false);
                                        doodleController.setCustomImage(false);
                                        doodleController.setUri(backgroundPaths);
                                        doodleController.setImageAlpha(1);
                                        backgroundEntry = doodleController.createPathItem(backgroundPaths);
                                    } else {
                                        doodleController = new FreeBackgroundLayer(PhotoEditorActivity.this, editorConfig);
                                        doodleController.setShowColor(false);
                                        doodleController.setCustomImage(false);
                                        doodleController.setUri(backgroundPaths);
                                        doodleController.setImageAlpha(1);
                                        backgroundEntry = doodleController.createPathItem(backgroundPaths);
                                        // Layer 1 is selected only when the manager reports that
                                        // the add succeeded.
                                        if (layerManager.addLayer(doodleController)) {
                                            layerManager.selectLayer(1);
                                        }
                                    }

                                    // The path item is set as the filter target only when the
                                    // background layer produced one.
                                    if (backgroundEntry != null) {
                                        setFilterTarget(backgroundEntry);
                                    }

                                    if (handler != null && isReady) {
                                        handler.sendEmptyMessage(9);
                                    }

                                }
                                // This sits outside the size check, so the progress bar is hidden
                                // even when no free templates arrive.
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                }
            }
        }
    }


    /**
     * Only text, image and sticker layers (all overlay layers) are toggled. Each is notified so it
     * redraws with the new visibility.
     */
    private void updateLayerVisibility(boolean hide) {
        ListIterator<Layer> iterator = layerManager.listIterator();
        while (iterator.hasNext()) {
            Layer next = iterator.next();
            if (next instanceof TextLayer || next instanceof ImageLayer2 || next instanceof StickerLayer) {
                ((OverlayLayer<?, ?>) next).setVisible(!hide);
                next.notifyChanged();
            }
        }
    }

    private void showFragment2(Fragment fragment) {
        // Scaling stays off while a fragment covers the editor. In single mode, gestures are also
        // turned off and reset so a half-finished gesture cannot continue under the fragment.
        editorView.setCanScale(false);
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        currentFragment = fragment;
        // The container is made visible at alpha 0 so it can be measured without flashing. It only
        // becomes opaque once it has been moved down by its own height.
        fragmentContainer.setAlpha(0.0f);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(ViewIds.fragmentContainerId, fragment);
        fragmentTransaction.commit();

        animateToolbar(false);
        // Slide the bottom panel out, then slide the fragment container in
        ValueAnimator animator = ValueAnimator.ofFloat(0, bottomPanel.getHeight() * 1f);
        // The duration in milliseconds equals the panel height in pixels. A 300 px panel slides
        // out over 300 ms, so the slide speed is the same for any height.
        animator.setDuration(bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curTranslationY = (float) animation.getAnimatedValue();
                bottomPanel.setTranslationY(curTranslationY);
                // The float evaluator ends exactly on the end value, so this equality holds only
                // on the last frame and the second slide starts once. With a height of 0 it fires
                // at once, because the duration is also 0.
                if (curTranslationY == bottomPanel.getHeight() * 1f) {
                    fragmentContainer.setAlpha(1.0f);
                    // The container is placed just below its final spot before it becomes opaque.
                    // It then slides up from there to 0 over 400 ms.
                    fragmentContainer.setTranslationY(fragmentContainer.getHeight());
                    ValueAnimator animator1 = ValueAnimator.ofFloat(fragmentContainer.getHeight() * 1f, 0);
                    animator1.setDuration(400);
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float curTranslationY = (float) animator.getAnimatedValue();
                            fragmentContainer.setTranslationY(curTranslationY);
                        }
                    });
                    animator1.start();
                }
            }
        });
        animator.start();
        // Undo, redo and the compare image are hidden while a tool fragment is open.
        redoButton.setVisibility(View.GONE);
        undoButton2.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }


    private void setMaskVisibility(boolean show) {
        ListIterator<Layer> iterator = layerManager.listIterator();
        while (iterator.hasNext()) {
            Layer next = iterator.next();
            if (next instanceof TextLayer || next instanceof ImageLayer2 || next instanceof StickerLayer) {
                // The cast assumes that text, image and sticker layers all extend OverlayLayer.
                // Any other layer type that passes the check above would throw here.
                OverlayLayer layer = (OverlayLayer) next;
                StickerCallback sticker = layer.getSelected();
                if (sticker != null) {
                    // activeLayer is cleared whenever any overlay still has a selection, not only
                    // the layer that was active.
                    activeLayer = null;
                    sticker.onStateChanged(show ? 8 : 16);
                }
            }
        }
    }

    private void openEditorFragment(String path) {
        StyleFragment fragment = StyleFragment.newInstance(path, immersiveStatusBar, true);
        fragment.applyStyle(currentStyle, defaultColor, highlightColor);
        activeFragment = fragment;
        // This call is made before the loop below, which hands the blendProcessor field to every
        // text layer.
        setBlendProcessor(fragment);
        showFragment2(fragment);
        int size = layerManager.size();
        for (int i = 0; i < size; i++) {
            Layer layer = layerManager.getLayer(i);
            if (layer instanceof TextLayer) {
                TextLayer textLayer = (TextLayer) layer;
                textLayer.setBlendProcessor(blendProcessor);
            }
        }

        // In splicing mode the fragment opens without the editor update that the other modes get.
        if (editMode != EditorCallback.CropMode.Splicing) {
            updateEditorForFragment(fragment, true);
        }
    }

    private void closeFragment(boolean isClose) {
        // The adjust fragment is handed back and its controller released whether or not isClose is
        // set.
        if (adjustFragment != null) {
            showFragment(adjustFragment);
            if (adjustController != null) {
                adjustController.hideSelected();
            }
            adjustFragment = null;
        }
        if (isClose) {
            // The fragment references are cleared together, so a later open never sees a stale
            // tool fragment.
            if (activeFragment != null) {
                removeFragment2(activeFragment);
                activeFragment = null;
                toolPanelFragment = null;
                adjustTool = null;
                bottomBarView = null;
                borderFragment = null;
                if (adapterFragment != null) {
                    adapterFragment.resetSelection();
                }
            }
        } else {
            // When isClose is false, the active fragment is removed only when an edit command is
            // pending.
            if (currentEditCommand != null) {
                if (activeFragment != null) {
                    // Text and style fragments stay open while a sticker is selected
                    if (!(activeFragment instanceof TextEditorFragment)
                            && !(activeFragment instanceof StyleFragment)) {
                        removeFragment2(activeFragment);
                        activeFragment = null;
                        toolPanelFragment = null;
                        adjustTool = null;
                        bottomBarView = null;
                        borderFragment = null;
                        if (adapterFragment != null) {
                            adapterFragment.resetSelection();
                        }
                    }
                }
            }
        }
    }

    private void updateSwitchVisibility() {
        if (bottomSheet != null) {
            // The compare image is offered only when there is more than one step. With one step
            // there is nothing earlier to compare against.
            if (bottomSheet.getStepCount() > 1) {
                adjustMode = true;
                previewImage.setVisibility(View.VISIBLE);
            } else {
                adjustMode = false;
                previewImage.setVisibility(View.GONE);
            }
        }
    }

    private void animateToolbar(boolean isShow) {
        if (!isShow) {
            // The height is cached on the first hide because the height animation below shrinks
            // the layout to 0. A later getHeight() would then return 0. If show runs before any
            // hide, both animations run from 0 to 0 and nothing moves.
            if (toolbarHeight == 0) toolbarHeight = toolbar.getHeight();
        }
        // With a cached height of 168, hiding moves translationY from 0 to -168 while the height
        // shrinks from 168 to 0, both over 400 ms. Showing reverses both.
        ValueAnimator animator = ValueAnimator.ofFloat(isShow ? toolbarHeight * -1f : 0f, isShow ? 0f : toolbarHeight * -1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curTranslationY = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(curTranslationY);
            }
        });

        // The layout height is animated together with the translation, so the views below the
        // toolbar reflow into the freed space.
        ValueAnimator animator2 = ValueAnimator.ofInt(isShow ? 0 : toolbarHeight, isShow ? toolbarHeight : 0);
        animator2.setDuration(400);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                layoutParams.height = height;
                toolbar.setLayoutParams(layoutParams);
            }
        });
        animator.start();
        animator2.start();

    }

    /**
     * Nothing is written when preferences is null. apply() queues the write instead of blocking
     * the caller.
     */
    private void saveBooleanPreference(String key, boolean booleanValue) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(key, booleanValue);
                editor.apply();
            }
        }
    }

    private void restoreState(HistoryStep step, ItemProvider itemProvider, List<HistoryStep> list){
        List<Uri> loadInput = step.getUris();

        displaySize = step.getPreviewMaxSize();
        cropMode = step.getWidth();
        blendMode = step.getHeight();

        // imageUris is replaced wholesale by the session's URIs. The session must hold at least
        // one, because get(0) follows.
        imageUris.clear();
        imageUris.addAll(loadInput);

        cropTool.setImageUri(loadInput.get(0));
        // The filter items are rebuilt from the given sessions, not from the URIs above.
        List<EditResult> loadSessionItems = itemProvider.buildItems(list,true,true);
        showFilters(loadSessionItems);
    }

    private void applyEditorRatio(float aspectRatio, float editorWidth, List<SplicingText> textOps){
        if (editorView != null){
            // Passes the ratio per unit of editor width. For example, 1.5 over 1080 gives about
            // 0.00139.
            editorView.setRadio(aspectRatio * 1f / editorWidth);
        }

        if (doodleTool != null && splicingEditor != null){
            // The splicing top padding follows the background's last scaled offset. Both layers
            // must exist.
            doodleTool.setPaddingTop(splicingEditor.getScaledLastOffset());
        }

        if (adjustLayer != null){
            adjustLayer.setElements(textOps);
        }
    }

    /**
     * References are dropped even when removeFragment2 skipped the removal. Dropping them lets
     * later code create fresh instances.
     */
    private void releaseFragments(){
        removeFragment2(currentFragment);
        removeFragment2(borderFragment);
        removeFragment2(adjustFragment);
        removeFragment2(posterRatioFragment);
        removeFragment2(textEditorFragment);
        removeFragment2(adjustFragment2);
        currentFragment = null;
        borderFragment = null;
        adjustFragment = null;
        posterRatioFragment = null;
        textEditorFragment = null;
        adjustFragment2 = null;
    }

    private void removeFragment2(Fragment fragment){
        if (fragment != null){
            // Removal happens only while menuFragment is null. Otherwise the fragment stays
            // attached.
            if (fragmentManager != null && menuFragment == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                // Also called while the editor is destroyed, after its state is saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void setSingleImage(Uri uri) {
        cropTool.setImageUri(uri);
        showFilters(Collections.singletonList(cropTool.createPreview()));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds an EditorImage for the current mode and serializes editorConfig as its input. It then
     * starts a SaveTask whose results and progress go to pageListener. With shouldSave true, the
     * save result panel is shown first.
     */
    private void saveImage(boolean shouldSave){
        autoSave = shouldSave;
        isSaving = true;
        if (shouldSave){
            // Without storage permission no save task is built. isSaving and autoSave are already
            // set at this point.
            if (!checkStoragePermission()) {
                return;
            }
            loadingAnimation.setVisibility(View.GONE);
            bottomContainer2.setVisibility(View.VISIBLE);
            bottomPanel2 = SaveResultFragment.newInstance(0, isDomestic, editModeName, categoryFunctionType);
            setResultHandler(bottomPanel2);
            if (fragmentManager != null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(ViewIds.saveContainer, bottomPanel2);
                transaction.commit();
            }
        }

        EditorImage editorImage = new EditorImage(savePath);
        // Non-single modes get a square size first. The mode branches inside the try block may
        // replace it.
        if (editMode != EditorCallback.CropMode.Single){
            applyOutputRatio(editorImage, AspectRatio.OneToOne);
        }

        editorImage.setSingleMode(editMode == EditorCallback.CropMode.Single);
        if (isFinishAfterSave){
            editorImage.setSaveType("merge");
        }

        // Both calls set the background scale only when the view has no ratio. When both
        // conditions hold, the second call's scale replaces the first.
        applyOneToOneRatio();
        applyDefaultOutputRatio();

        try{
            editorImage.setQuality(outputQuality);
            // The same flag makes the background transparent in initEditorTool. PNG keeps that
            // alpha channel, which JPEG cannot store.
            if (animateTransitions && editMode == EditorCallback.CropMode.Single){
                editorImage.setFormat(editorImage.parseFormat("PNG"));
            } else {
                editorImage.setFormat(editorImage.parseFormat(outputFormat));
            }

            // Single mode reads the first URI. get(0) throws on an empty list, so at least one
            // image is expected here.
            if (editMode == EditorCallback.CropMode.Single && imageUris != null && imageUris.get(0) != null){
                editorImage.setSourceUri(imageUris.get(0));
                editorImage.setWarned(isWarned);
                editorImage.setAutoSave(shouldSave);
            }

            if (editorView != null){
                AspectRatio aspectRatio = editorView.getRatio();

                if (editMode == EditorCallback.CropMode.Free){
                    applyOutputRatio(editorImage, AspectRatio.TwoToThree);
                } else if (editMode == EditorCallback.CropMode.Poster || editMode == EditorCallback.CropMode.Splicing) {
                    // Poster and Splicing fix the shorter side at maxDimension. With maxDimension
                    // 1920 and an aspect of 1.5 the output is 2880x1920. With an aspect of 0.75 it
                    // is 1920x2560.
                    float aspect = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    if (aspect >= 1.0f) {
                        editorImage.setSize((int) (maxDimension * aspect), maxDimension);
                    } else {
                        if (editMode == EditorCallback.CropMode.Splicing) {
                            float maxPixels = editorView.getMaxWidth() * editorView.getMaxHeight();
                            int size = maxDimension;
                            // Splicing output can exceed the pixel budget of maxWidth times
                            // maxHeight. fitWidth then narrows the width and a toast tells the
                            // user. This overwrites the maxDimension field, so later saves start
                            // from the smaller value.
                            if (size * size / aspect > maxPixels) {
                                maxDimension = editorImage.fitWidth(size, maxPixels, aspect);
                                Toast.makeText(this, getResources().getString(StringResIds.splicingSizeLimited), Toast.LENGTH_SHORT).show();
                            }
                        }
                        editorImage.setSize(maxDimension, (int) (maxDimension / aspect));
                    }
                } else if (editMode == EditorCallback.CropMode.Single) {
                    // Single mode fixes the longer side instead. If computeMaxDimension returns
                    // 1080, an aspect of 1.5 gives 1080x720 and an aspect of 0.75 gives 810x1080.
                    // The same size goes to cropTool so the crop layer matches the saved file.
                    float aspect = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    int imageSize = ImageSizeUtils.computeMaxDimension(cropMode, blendMode, columnCount, isGridVisible, shouldSave, screenWidth);
                    int height;
                    int width;
                    if (aspect >= 1.0f) {
                        width = imageSize;
                        height = (int) (width / aspect);
                    } else {
                        width = (int) (imageSize * aspect);
                        height = imageSize;
                    }

                    if (cropTool != null) {
                        cropTool.setSingleSize(width, height);
                    }

                    editorImage.setSize(width, height);
                } else {
                    applyOutputRatio(editorImage, aspectRatio != null ? aspectRatio : AspectRatio.OneToOne);
                }
                // The photos of the other modes sit inside their layers: the layers are saved as
                // they are shown. A single photo is rendered anew under the layers over it (text,
                // stickers) as they are shown.
                if (editMode != EditorCallback.CropMode.Single) {
                    editorImage.setPicture(editorView.getFinalBitmap(editorImage.getWidth(), editorImage.getHeight(), null));
                } else {
                    editorImage.setOverlay(editorView.getFinalBitmap(editorImage.getWidth(), editorImage.getHeight(), cropTool));
                }
            }

            // The JSON form of editorConfig is the input the SaveTask renders a single photo
            // from. It is also logged.
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            JsonSerializable serializable = editorConfig;
            if (serializable != null){
                serializable.serialize(jsonWriter);
            }

            jsonWriter.close();
            String str = stringWriter.toString();
            stringWriter.close();
            Log.d("PhotoEditorActivity", "Save : " + str);
            saveHandler = new SaveHandler(getApplication(), this);
            SaveConfig saveConfig = new SaveConfig(editorImage);
            saveConfig.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            saveConfig.setHandler(saveHandler);
            Request request = new SaveTask(str, saveHandler, saveConfig, editorImage);
            request.setListener(pageListener);
            setFilterTarget(request);
        } catch (IOException e) {

        }
    }

    private void applyOneToOneRatio(){
        if (editorView != null && editorView.getRatio() == null && backgroundEditor != null && doodleController != null){
            EditorImage.ImageSize imageSize = EditorImage.ImageSize.P1920;
            Pair sizePair = imageSize.convert(AspectRatio.OneToOne);
            // Taking the larger of the two factors makes the scaled background cover the target in
            // both directions. If the pair were 1920x1920 and the editor 960x640, the factors are
            // 2.0 and 3.0, and 3.0 is used.
            float aspectRatio = Math.max(1f * ((Integer) sizePair.first).intValue() / editorView.getEditorWidth(),
                    1f * ((Integer) sizePair.second).intValue() / editorView.getEditorHeight());
            backgroundEditor.setScale(aspectRatio);
        }
    }

    private void addImageLayer(Uri uri){
        Layer selectedLayer = layerManager.getSelectedLayer();
        // A selected placeholder layer receives the new image element. Otherwise a new placeholder
        // layer is created and added first. Either way the element is sized stickerSize by
        // stickerSize.
        if (selectedLayer instanceof PlaceholderLayer){
            ImageElement stickerElement = new ImageElement(stickerSize, stickerSize, (PlaceholderLayer) selectedLayer);
            ((PlaceholderLayer) selectedLayer).addChild(stickerElement);
            stickerElement.setUri(uri);
            stickerElement.setDoodleEnabled(doodleController != null);
            ((PlaceholderLayer) selectedLayer).setListener(cutoutListener);
        } else {
            PlaceholderLayer placeholderLayer = new PlaceholderLayer(this, editorConfig);
            placeholderLayer.setListener(cutoutListener);
            layerManager.addLayer(placeholderLayer);
            ImageElement stickerElement = new ImageElement(stickerSize, stickerSize, placeholderLayer);
            placeholderLayer.addChild(stickerElement);
            stickerElement.setUri(uri);
            stickerElement.setDoodleEnabled(doodleController != null);
        }
    }

    private void initEditorTool(){
        // Runs only while backgroundEditor is null. resetEditor clears it, so the next call after
        // a reset builds a new background layer.
        if (editorConfig != null && layerManager != null && backgroundEditor == null) {
            backgroundEditor = new BackgroundLayer(this, editorConfig);
            if (colorTheme == EditorCallback.ViewMode.DEFAULT) {
                backgroundEditor.setTileResource(ImageResIds.defaultBackground);
            } else {
                backgroundEditor.setTileResource(DrawableIds.whiteBackground);
            }

            // With animateTransitions the background is transparent and has no color. Otherwise it
            // uses a solid color. Both branches start at index -1.
            if (animateTransitions) {
                backgroundEditor.setShowColor(false);
                backgroundEditor.setPathIndex(-1);
                backgroundEditor.setTransparent(animateTransitions);
            } else {
                backgroundEditor.setTransparent(false);
                backgroundEditor.setShowColor(true);
                backgroundEditor.setPathIndex(-1);
            }

            // Selection moves to index 0 only when the layer manager accepted the layer.
            if (layerManager.addLayer(backgroundEditor)) {
                layerManager.select(0);
            }
        }
    }

    private void addStickerLayer(String text, int elementWidth, int elementHeight, PosterLayout posterLayout){
        Request posterLayer;
        // An existing poster layer is reconfigured in place. The callback is set, and the layer
        // added to layerManager, only when the layer is first created, so it is never added twice.
        if (textLayerTool != null){
            if (topContainer != null){
                textLayerTool.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }
            textLayerTool.setInitialized(false);
            textLayerTool.setLayoutName(text);
            textLayerTool.setCount(1);
            textLayerTool.setLayout(posterLayout);
            posterLayer = textLayerTool.loadLayout(text);
        } else {
            textLayerTool = new TextLayerTool(this, editorConfig);
            if (topContainer != null){
                textLayerTool.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }

            textLayerTool.setInitialized(false);
            textLayerTool.setLayoutName(text);
            textLayerTool.setCount(1);
            textLayerTool.setLayout(posterLayout);
            textLayerTool.setCallback(textCallback);
            posterLayer = textLayerTool.loadLayout(text);
            layerManager.addLayer(textLayerTool);
        }
        if (posterLayer != null){
            setFilterTarget(posterLayer);
        }
    }

    private void addMosaicLayer(String layerId, int outWidth, int inHeight, SplicingLayout splicingLayout){
        ChildLayer imageLoader;
        // Same reuse pattern as addStickerLayer. setMaxSize and the callback are applied only on
        // creation.
        if (adjustLayer != null){
            if (topContainer != null){
                adjustLayer.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }
            adjustLayer.setInitialized(false);
            adjustLayer.setLayoutName(layerId);
            adjustLayer.setCount(1);
            adjustLayer.setLayout(splicingLayout);
            imageLoader = adjustLayer.loadLayout(layerId);
        } else {
            adjustLayer = new SplicingGridLayer(this, editorConfig);
            if (topContainer != null){
                adjustLayer.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }

            // editorView must already be set here, because its max size bounds the grid.
            adjustLayer.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            adjustLayer.setInitialized(false);
            adjustLayer.setLayoutName(layerId);
            adjustLayer.setCount(1);
            adjustLayer.setLayout(splicingLayout);
            adjustLayer.setCallback(layoutListener);
            imageLoader = adjustLayer.loadLayout(layerId);
            layerManager.addLayer(adjustLayer);
        }
        if (imageLoader != null){
            setFilterTarget(imageLoader);
        }
    }

    private void addTextLayer(Editable editable){
        layerManager.getSelectedLayer();
        // Empty or null text adds no layer.
        if (TextUtils.isEmpty(editable)){
            return;
        }

        ImageLayer2 imageLayer2 = new ImageLayer2(this, editorConfig);
        imageLayer2.setLayerListener(cutoutListener);
        layerManager.addLayer(imageLayer2);
        TextElement textElement = new TextElement(imageLayer2);
        textElement.setAdjustEnabled(doodleController != null);
        textElement.setListener(this);
        if (!TextUtils.isEmpty(editable)){
            textElement.append(editable);
            imageLayer2.setEditing(true);
            imageLayer2.setElement(textElement);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateToolbarMargin() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomBar3.getLayoutParams();
        // A negative inset is treated as zero margin.
        if (bottomInset <= 0) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = bottomInset;
        }

        bottomBar3.setLayoutParams(layoutParams);
        // The text panel is revealed once a positive inset is known, and only if it was hidden.
        if (textPanel.getVisibility() == View.GONE && bottomInset > 0) {
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showInterstitialAd returning false means no ad was shown, so the activity finishes at once.
     * Otherwise it finishes in onAdClosed. Both paths return result code -1 with the same extras.
     * When hasExitAd is set, the user confirms in a dialog first.
     */
    private void exitWithAd() {
        if (hasExitAd) {
            EditorDialog dialog = new EditorDialog(this, "");
            dialog.setOnConfirmListener(new EditorDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(PhotoEditorActivity.this, "", new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent6 = new Intent();
                            intent6.putExtra("key_go_home", false);
                            intent6.putExtra("key_go_home_type", "onBackPressed");
                            setResult(-1, intent6);
                            // Skips dismiss and finish when the activity is already finishing or
                            // destroyed by the time the ad closes.
                            if (!PhotoEditorActivity.this.isFinishing() && !PhotoEditorActivity.this.isDestroyed()) {
                                dialog.dismiss();
                                PhotoEditorActivity.this.finish();
                            }
                        }

                        @Override
                        public void onAdShown() {

                        }
                    })) {
                        Intent intent3 = new Intent();
                        intent3.putExtra("key_go_home", false);
                        intent3.putExtra("key_go_home_type", "onBackPressed");
                        setResult(-1, intent3);
                        if (!PhotoEditorActivity.this.isFinishing() && !PhotoEditorActivity.this.isDestroyed()) {
                            dialog.dismiss();
                            PhotoEditorActivity.this.finish();
                        }
                    }
                }
            });
            dialog.show();
        } else {
            if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(PhotoEditorActivity.this, "", new AdCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    setResult(-1, intent);
                    PhotoEditorActivity.this.finish();
                }

                @Override
                public void onAdShown() {

                }
            })) {
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                setResult(-1, intent);
                PhotoEditorActivity.this.finish();
            }
        }
    }

    /**
     * Makes the editor view fill its parent, anchored top and center.
     */
    private void centerEditorView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        editorView.setLayoutParams(layoutParams);
    }

    private void updateNavigationButtons() {
        // Undo and redo show only when the history holds more than one step. previewImage follows
        // adjustMode as last computed elsewhere; this method does not recompute it.
        boolean enabled = bottomSheet != null && bottomSheet.getStepCount() > 1;
        if (enabled) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton2.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
        }

        if (adjustMode) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
    }

    private void updateNavigationVisibility() {
        // Unlike updateNavigationButtons, this recomputes adjustMode from the history and lets it
        // drive all three views.
        adjustMode = bottomSheet != null && bottomSheet.getStepCount() > 1;
        if (adjustMode) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton2.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }

    }

    private void applyOutputRatio(EditorImage editorImage, AspectRatio aspectRatio){
        // The square maxDimension size is a fallback kept when getImageSize returns null.
        // Otherwise the size comes from converting that ImageSize to the requested ratio.
        EditorImage.ImageSize imageSize = editorImage.getImageSize(maxDimension);
        editorImage.setSize(maxDimension, maxDimension);
        if (imageSize != null){
            Pair sizePair = imageSize.convert(aspectRatio);
            editorImage.setSize((Integer) sizePair.first, (Integer) sizePair.second);
        }
    }

    private void applyTheme(String theme, boolean isFirstLoad){
        int configMask = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // lastOrientation holds the UI night-mode bits, not an orientation. The theme is applied
        // on the first load, or whenever those bits change since the last call. An empty theme
        // string is always ignored.
        if ((isFirstLoad || configMask != lastOrientation) && !TextUtils.isEmpty(theme)){
            // When following the system, the night mode decides the theme
            if (is_follow_system){
                if (configMask == Configuration.UI_MODE_NIGHT_YES){
                    theme = "default";
                } else {
                    theme = "white";
                }
            }

            com.fenvaro.lib.photos.editor.EditorConfig.setDefaultTheme(theme);

            if ("white".equals(theme)){
                colorTheme = EditorCallback.ViewMode.WHITE;
                defaultColor = getResources().getColor(ColorRes.whiteThemeColor);
                highlightColor = getResources().getColor(ColorRes.whiteThemeHighlight);
            } else {
                colorTheme = EditorCallback.ViewMode.DEFAULT;
                defaultColor = getResources().getColor(ColorRes.defaultThemeColor);
                highlightColor = getResources().getColor(ColorRes.defaultThemeHighlight);
            }

            // On the first load the views are not recolored here. Only the colors and mode are
            // recorded.
            if (!isFirstLoad){
                applyColorTheme();
            }
            lastOrientation = configMask;
        }
    }

    private void applyDefaultOutputRatio(){
        if (editorView != null && editorView.getRatio() == null && backgroundEditor != null && cropTool != null){
            float maxSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            // Scales by the longer editor side. With outputSize 2160 and a 1080x720 editor the
            // scale is 2.0.
            backgroundEditor.setScale(outputSize / maxSide);
        }
    }

    private void resetEditor(){
        FrameLayout.LayoutParams layoutParams;
        // Outside splicing mode the editor view is re-centered and wraps its content. In splicing
        // mode its layout params are left as they were.
        if (!"splicing".equals(editModeName)){
            layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            editorView.setLayoutParams(layoutParams);
        }

        selectPath = null;
        canShowOverlay = true;
        // Clears every layer and drops each layer reference. The init and add methods check these
        // fields for null and rebuild what they need.
        layerManager.clear();
        collageLayer = null;
        posterEditor = null;
        textLayerTool = null;
        backgroundEditor = null;
        freeEditor = null;
        doodleController = null;
        doodleTool = null;
        splicingEditor = null;
        adjustLayer = null;
    }

    private void clearProcessedPages(){
        if (processingService != null){
            Map<Uri, LayerStack> pageStore = processingService.getCache();
            // Empties the recorded steps of each loaded image's stack. Images with no stack or no
            // step list are skipped.
            for (Uri uri : imageUris){
                LayerStack layerStack = pageStore.get(uri);
                if (layerStack != null && layerStack.getSteps() != null){
                    layerStack.getSteps().clear();
                }
            }
        }
    }

    private void applyColorTheme() {
        // Any theme other than DEFAULT tints text and icons with defaultColor and fills
        // backgrounds with highlightColor. DEFAULT only clears the filters on the navigation and
        // menu icons.
        if (EditorCallback.ViewMode.DEFAULT != colorTheme) {
            final int bgColor = getResources().getColor(ColorRes.editorBackground);
            toolbar.setTitleTextColor(defaultColor);
            toolbarIcon.setColorFilter(defaultColor);
            rootLayout.setBackgroundColor(highlightColor);
            toolbar.setBackgroundColor(highlightColor);
            topContainer.setBackgroundColor(bgColor);
            backgroundLayer.setBackgroundColor(highlightColor);
            bottomContainer.setBackgroundColor(bgColor);
            bottomBarFrame.setBackgroundColor(highlightColor);
            bottomPanel.setBackgroundColor(highlightColor);
            titleText.setTextColor(defaultColor);
            overlayFrame.setBackgroundColor(highlightColor);
            mainLayout.setBackgroundColor(highlightColor);
            bottomBar3.setBackgroundColor(highlightColor);
            colorIcon.setColorFilter(defaultColor);
            compareImage.setColorFilter(defaultColor);
            inputEditText.setHintTextColor(getResources().getColor(ColorRes.hintText));
            inputEditText.setTextColor(defaultColor);
            final Drawable navBackArrow = toolbar.getNavigationIcon();
            if (navBackArrow != null) {
                // SRC_ATOP recolors only the icon's opaque pixels and keeps its shape.
                navBackArrow.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
            }
            final Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                // Mutated, so the other screens' overflow dots keep their own colour.
                overflowIcon.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    // The menu is fetched again and null-checked on each pass before its item is
                    // read.
                    final Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        final Drawable okIcon = menu.getItem(i).getIcon();
                        if (okIcon != null) {
                            okIcon.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                        }
                        // An item shown on the bar as text takes the colour too; the overflow
                        // list keeps the theme's own text on its own background.
                        if (((MenuItemImpl) menu.getItem(i)).requiresActionButton()) {
                            final SpannableStringBuilder title = new SpannableStringBuilder(menu.getItem(i).getTitle());
                            title.setSpan(new ForegroundColorSpan(defaultColor), 0, title.length(), 0);
                            menu.getItem(i).setTitle(title);
                        }
                    }
                }
            }
            previewImage.setImageResource(DrawableIds.compareIcon);
            redoButton.setImageResource(ImageResIds.redoIcon);
            undoButton2.setImageResource(ImageResIds.undoIcon);
        } else {
            final Drawable navBackArrow = toolbar.getNavigationIcon();
            if (navBackArrow != null) {
                navBackArrow.clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    final Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        final
                        Drawable okIcon = menu.getItem(i).getIcon();
                        if (okIcon != null) {
                            okIcon.clearColorFilter();
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {



        // The banner is requested only while adLoaded is false.
        if (!adLoaded) {

            AdsHelper.getInstance(getApplication()).loadBanner(this, adContainer, "", -1, new BannerCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    adContainer.setVisibility(View.VISIBLE);


                    // Once the banner is visible, topContainer's constraint is pointed at the ad
                    // container id, and the editor layout is then recomputed for the new space.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topContainer.getLayoutParams();
                    layoutParams.topToBottom = ViewIds.adContainer;
                    topContainer.setLayoutParams(layoutParams);
                    updateLayoutForEditorType();

                }

                @Override
                public void onAdClicked(String message) {
                    Log.e("PhotoEditorActivity", "clickListener =" + message);
                }

            });
        }
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing switches every editor that exists to one state, and releasing switches
                // it back. Several editors can be non-null at once, so each one is handled on its
                // own. isCropMode and hasPendingEdit are true only while the finger is down.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (adjustController != null) {
                            adjustController.exportAllLayers(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (posterEditor != null) {
                            posterEditor.exportAllLayers(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (freeEditor != null) {
                            freeEditor.applyEmptyOutput(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (splicingEditor != null) {
                            splicingEditor.applyTemplate(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (cropTool != null) {
                            hasAlpha = true;
                            cropTool.loadResult();
                        }
                        isCropMode = true;
                        updateLayerVisibility(true);
                        hasPendingEdit = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (cropTool != null) {
                            hasAlpha = false;
                            cropTool.reloadBitmap();
                        }
                        if (freeEditor != null) {
                            freeEditor.applyOutput(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (adjustController != null) {
                            adjustController.exportSingle(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (posterEditor != null) {
                            posterEditor.exportSingle(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        if (splicingEditor != null) {
                            splicingEditor.applyTemplateOnly(PhotoEditorActivity.this, bottomSheet, getItemProvider());
                        }
                        isCropMode = false;
                        // After release, layers stay visible when adjusting is not allowed.
                        // Otherwise they are hidden again.
                        if (!adjustAllowed) {
                            updateLayerVisibility(true);
                        } else {
                            updateLayerVisibility(false);
                        }
                        hasPendingEdit = false;
                        activeLayer = null;
                        break;
                }
                // Returning true claims the gesture, so ACTION_UP is delivered to this listener.
                return true;
            }
        });

        // Tracks changes of the visible window height (keyboard shown or hidden)
        inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();

                // The first layout pass only records the baseline height. Nothing can be compared
                // until a second pass.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = currentHeight;
                    return;
                }

                if (lastWindowHeight == currentHeight) return;
                // This returns before the baseline is updated, so while brushSettingsFragment is
                // set the stored height stays old. The next measured difference is then taken
                // against that older height.
                if (brushSettingsFragment != null) return;

                // A positive difference means the window shrank. It is zeroed when no keyboard is
                // reported, and replaced by a fixed 50 whenever the keyboard is shown outside
                // low-memory mode. For example, 1920 to 1200 gives 720, which becomes 50 with the
                // keyboard up. A window that grows gives a negative value, which is passed on
                // unchanged.
                int heightDiff = lastWindowHeight - currentHeight;
                lastWindowHeight = currentHeight;

                boolean keyboardShown = isKeyboardShown();
                if (heightDiff > 0 && !keyboardShown) {
                    heightDiff = 0;
                }
                if (!BitmapLoader.isLowEnd() && keyboardShown) {
                    heightDiff = 50;
                }
                bottomInset = heightDiff;
                updateToolbarMargin();
            }
        });

        // Filters the input and updates the character count display
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleText != null && s != null) {
                    // Content type 3 keeps only ASCII letters and digits, so "ab-c 1" becomes
                    // "abc1". The setText call runs this watcher again, but that second pass finds
                    // nothing to remove, so it does not loop.
                    if (currentTextItem != null && currentTextItem.getContentType() == 3) {
                        String originalText = inputEditText.getText().toString();
                        // Keep only alphanumeric characters
                        String filteredText = Pattern.compile("[^a-zA-Z0-9]").matcher(originalText).replaceAll("").trim();
                        if (!originalText.equals(filteredText)) {
                            inputEditText.setText(filteredText);
                            inputEditText.setSelection(filteredText.length()); // Move cursor to end
                        }
                    }
                    // Update character count display
                    int maxLength = 0;
                    if (textLayerTool != null) {
                        maxLength = textLayerTool.getMaxLength();
                    } else if (adjustLayer != null) {
                        maxLength = adjustLayer.getMaxLength();
                    }
                    titleText.setText(s.length() + "/" + maxLength);
                }
            }
        });
        // Add listener for keyboard actions in the input field
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Poster and Splicing modes use the Done key: Poster sends the text to
                // textLayerTool, Splicing to adjustLayer. The text is read before the field is
                // cleared. Returning false lets the default Done handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editMode == EditorCallback.CropMode.Poster) {
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        // Hide keyboard
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        // Apply changes to the relevant tool
                        Editable editable = inputEditText.getText();
                        if (textLayerTool != null) {
                            textLayerTool.applyText(editable.toString());
                        }
                        inputEditText.setText(""); // Clear field after applying

                    } else if (editMode == EditorCallback.CropMode.Splicing) {
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        Editable editable = inputEditText.getText();
                        if (adjustLayer != null) {
                            adjustLayer.applyText(editable.toString());
                        }
                        inputEditText.setText("");
                    }
                }
                return false;
            }
        });

        // Add OnScrollChangedListener to the EditorScrollView
        scrollView.setOnScrollChangedListener(new EditorScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int scrolledX, int scrolledY) {
                // actionLocked is true from the first scroll event until the scroll stops.
                actionLocked = true;

                if (textureView != null && editMode == EditorCallback.CropMode.Splicing) {
                    // hasChanges suppresses hiding the panel for a single scroll event only,
                    // because it is reset after every event.
                    if (!hasChanges) {
                        textureView.hidePanel(500, false);
                    }
                }
                hasChanges = false;
            }

            @Override
            public void onScrollStopped() {
                actionLocked = false;
            }
        });
    }

    private void syncLayerLayout() {
        // Only an ImageLayer2 current layer is affected. It is made non-editable, and it receives
        // the crop bitmap when both cropTool and a text element exist.
        if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
            ImageLayer2 currentJoinLayer = (ImageLayer2) layerManager.getCurrentLayer();
            currentJoinLayer.setEditable(false);
            TextElement element = currentJoinLayer.getTextElement();
            if (null != cropTool && element != null) {
                element.setBitmap(cropTool.getCropBitmap(), cropTool.isFilterSet());
            }
        }
    }

    /**
     * Updates the tap timing state for a sticker item and closes {@code brushView} when needed.
     */
    private void handleLayerSelection(StickerCallback item, boolean added) {

        long currentTime = System.currentTimeMillis();

        long elapsedTime = currentTime - lastSaveTime;
        lastSaveTime = System.currentTimeMillis();
        // Selections closer than 50 ms count as repeated taps. Only text items keep counting:
        // three text taps 20 ms apart give 1, 2, 3. A gap of exactly 50 ms leaves scaleMode
        // unchanged.
        if (elapsedTime > 50) {
            if (item instanceof TextElement) {
                scaleMode = 1;
            } else {
                scaleMode = 0;
            }
            isSharing = false;
        } else if (elapsedTime < 50 && item instanceof TextElement) {
            scaleMode++;
        }
        if (added) {
            isSharing = true;
        }
        // hasTransparency ends up true only when the panel is shown in Collage mode.
        hasTransparency = false;
        // The text panel is shown in two cases. One is when a non-text item is added while
        // brushView is open. The other is when brushView is open, no add is pending, the tap count
        // equals the number of layer items, and there is no splicing editor. Afterwards the
        // counters are reset, so the panel is shown only once per brushView.
        boolean activateText = (added && brushView != null && item != null && !(item instanceof TextElement)) || (brushView != null && !isSharing && scaleMode == countLayerItems() && splicingEditor == null);
        if (activateText) {
            isActive = false;
            showFragment(brushView);
            brushView = null;
            currentEditCommand = null;
            scaleMode = 0;
            isSharing = false;
            if (editMode == EditorCallback.CropMode.Collage) {
                hasTransparency = true;
            }
        }

        boolean shouldClearCallback = (!(item instanceof TextElement) && added) // Added non-text, clear
                || (!added && item instanceof TextElement && !isSharing && item == currentEditCommand); // Removed specific text, clear

        if (shouldClearCallback) {
            currentEditCommand = null;
        }

    }


    /**
     * Applies the text from an Editable object to the current ImageLayer's TextElement.
     */
    private void applyEditableToLayer(Editable editable) {
        Layer layer = layerManager.getCurrentLayer();
        if (layer instanceof ImageLayer2) {
            ImageLayer2 currentJoinLayer = (ImageLayer2) layer;
            TextElement element = currentJoinLayer.getTextElement();
            currentJoinLayer.setListener(cutoutListener);

            // Text is replaced only when the element is in state 8. Empty input leaves the element
            // cleared.
            if (element != null && element.getState() == 8) {
                element.setAdjustEnabled(adjustController != null);
                element.clear(); // Clear existing text first
                if (!TextUtils.isEmpty(editable)) {
                    element.append(editable);
                }
            }
        }
    }

    /**
     * Adds a new text layer to the LayerManager and prepares its TextElement.
     *
     * @param editable Optional initial text for the TextElement.
     * @param style The TextStyle to apply.
     */
    private void addTextLayer(Editable editable, TextStyle style) {

        ImageLayer2 newTextLayer = new ImageLayer2(this, editorConfig);
        newTextLayer.setListener(cutoutListener);
        // The layer is added even when the text is empty. The TextElement is attached only when
        // there is text.
        layerManager.add(newTextLayer);


        TextElement newTextElement = new TextElement(newTextLayer);
        newTextElement.setAdjustEnabled(adjustController != null);
        newTextElement.setListener(this); // Listen for TextElement state changes

        if (!TextUtils.isEmpty(editable)) {
            newTextElement.append(editable); // Set text on the TextElement
            newTextElement.applyStyle(style);
            if (editMode == EditorCallback.CropMode.Splicing) {
                // In Splicing mode the text is placed a quarter of the editor width across and 2.5
                // quarters below the current scroll position. A width of 1080 gives x 270 and y
                // scrollY + 675.
                float setSize = editorView.getEditorWidth() / 4;
                float posY = scrollView.getScrollY() + 2.5F * setSize;
                newTextLayer.setPositionLocked(false);
                newTextLayer.setPosition(setSize, posY);

            }
            newTextLayer.addTextElement(newTextElement); // Add the styled TextElement to the layer
            previewImage.setVisibility(View.VISIBLE);
            hasHistory = true;
            newTextElement.jitter();
        }
    }

    private void loadCutoutImage(Uri imageUri, int newWidth, int newHeight) {
        // The preview limit is the longer side, so 3000x2000 gives 3000.
        displaySize = Math.max(newWidth, newHeight);
        cropMode = newWidth;
        blendMode = newHeight;
        // PNG can store alpha, unlike the JPEG default.
        outputFormat = "png";
        animateTransitions = true;


        Fragment cutoutFragment = activeFragment2;
        if (null != cutoutFragment && cutoutFragment.isAdded()) {
            activeFragment2.resetCutout();
        }


        if (null != adHelper) {
            adHelper.release();
        }

        HistoryStep step = new HistoryStep();
        step.setId(EditHistory.EditTool.CUTOUT);
        step.setProcessList(new ArrayList<>());
        step.setWidth(newWidth);
        step.setPreviewMaxSize(displaySize);
        step.setHeight(newHeight);
        step.setCropParameter(null);
        bottomSheet.applyParameter(new CropParameter());

        // The list is reused and reduced to this single URI before it is handed to the step.
        imageUris.clear();
        imageUris.add(imageUri);
        step.setUris(imageUris);

        // The edit mode is set from the step before the image is loaded and cropTool is reset.
        setEditMode(step);

        redoButton.setEnabled(false);
        undoButton2.setEnabled(true);
        redoButton.setVisibility(View.VISIBLE);
        undoButton2.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);

        setSingleImage(imageUri);
        if (null != cropTool) {
            cropTool.resetCropRect();
            cropTool.setPendingReset(true);
            cropTool.onCropSelected(new CropParameter());
        }

        editorView.requestLayout();
    }

    // --- Layout Helpers ---

    private void setViewTopMargin(View view, int topMargin) {
        // The view must sit in a ConstraintLayout, otherwise this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    private void autoScrollOnDrag(MotionEvent event) {
        float y = event.getRawY();
        int scrollY = scrollView.getScrollY();
        // Scrolls up by collageIndex pixels when the finger is within 300 px of the status bar and
        // the view is not at the top. It scrolls down when the finger is below topContainer. With
        // collageIndex 0 nothing moves.
        if (y < statusBarHeight + 300 && scrollY > 0) {
            scrollView.setScrollY(scrollY - collageIndex);
        }
        if (y > topContainer.getBottom()) {
            scrollView.setScrollY(scrollY + collageIndex);
        }
    }

    private void matchParentSize(View view) {
        // The view's parent must be a FrameLayout for this cast to succeed.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    // 初始化配置, 读取启动参数
    private void readIntentExtras() {
        // editorConfig is created first and its layer manager is cached. Both are made even when
        // there is no intent.
        editorConfig = new EditorSession(this, this);
        layerManager = editorConfig.getLayerManager();

        Intent intent = getIntent();
        if (intent != null) {
            // When no URI list is passed, the intent data URI is used instead. With neither, the
            // list stays empty, never null.
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");

            // getStringExtra returns null for a missing key and overwrites the field default, so
            // the default is restored below.
            editorKey = intent.getStringExtra("key_function_type");
            callerTag = intent.getStringExtra("key_intent_uri");
            callerSource = intent.getStringExtra("key_intent_from");
            outputPath = intent.getStringExtra("key_download_tip_title");
            downloadTipContent = intent.getStringExtra("key_down_load_tip_content");
            jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            requestCode = intent.getIntExtra("key_jump_app_icon", -1);
            intentAction = intent.getStringExtra("key_intent_action");
            isEnabled = intent.getBooleanExtra("key_load_ads", true);
            isWarned = intent.getBooleanExtra("key_keep_exif", false);
            isCompareMode = intent.getBooleanExtra("key_private_directory", false);
            layoutPosition = intent.getIntExtra("key_select_position", 0);
            selectPath = intent.getStringExtra("key_select_path");
            canChangeMode = intent.getBooleanExtra("key_show_setting", true);
            animateTransitions = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            imageFormatValue = intent.getStringExtra("key_image_format");
            // These extras default to the field's current value, so the initializer stays in force
            // when the key is absent.
            isNoAds = intent.getBooleanExtra("key_go_beauty", isNoAds);
            isDomestic = intent.getBooleanExtra("key_is_domestic", isDomestic);
            categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);
            isAdEnabled = intent.getBooleanExtra("key_use_cutout_lib_cutout",isAdEnabled);

            canShowOverlay = true;
            adLoaded = intent.getBooleanExtra("key_remove_promotion", false);
            isReady = intent.getBooleanExtra("key_is_new_multiple",false);

            // An empty tip text falls back to the string resource.
            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(StringResIds.defaultDownloadTipContent);
            }

            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri uri = intent.getData();
                if (uri != null) {
                    imageUris.add(uri);
                }
            }

            if (TextUtils.isEmpty(editorKey)) {
                editorKey = "photoEditor";
            }
            if (TextUtils.isEmpty(callerTag)) {
                callerTag = com.fenvaro.lib.photos.editor.EditorConfig.packageName;
            }

            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            canRedo = intent.getBooleanExtra("key_is_show_style", false);

            // The style is never null or empty when applyTheme runs.
            currentStyle = intent.getStringExtra("key_editor_style");
            if (TextUtils.isEmpty(currentStyle)) {
                currentStyle = "default";
            }

            applyTheme(currentStyle, true);

            editModeName = intent.getStringExtra("key_editor_type");
            // This path is what case 5 in dispatchFragmentType opens.
            initialImagePath = intent.getStringExtra("key_sticker_group_name");
        }
    }

    // 添加新的贴纸图层并显示画笔设置
    private void showMainEditFragment() {
        // A ConcurrentModificationException ends this method silently. Steps after the throw are
        // skipped, so a layer may already be in the manager without the brush panel being shown.
        try {
            // Splicing scroll is turned off here and stays off until something re-enables it.
            if (editMode == CropMode.Splicing) {
                scrollView.setCanScroll(false);
            }
            StickerLayer layer = new StickerLayer(this, editorConfig);
            layer.setListener(this);
            layer.setInteractive(false);
            layer.setSelectable(true);
            layer.setLayoutListener(cutoutListener);
            // Stickers are editable only while an adjust controller exists.
            layer.setEditable(adjustController != null);

            // Each new sticker takes the current defaultColorIndex, then the index is advanced:
            // the first sticker gets 0, the next 1, and so on.
            StickerContent content = new StickerContent(layer, defaultColorIndex);
            content.setShowBorder(true);
            content.setSplicingCallback(splicingCallback);
            if (cropTool != null) {
                content.setCropSource(cropTool.getCropBitmap(), cropTool.isFilterSet());
            }
            layer.setContent(content);
            layer.setZIndex(0);
            layerManager.addLayer(layer);
            // Selects the last layer held by the manager.
            int count = layerManager.size();
            layerManager.select(count - 1);
            defaultColorIndex += 1;

            brushSettingsFragment = BrushSettingsFragment.newInstance(containEraser);
            setBrushController(brushSettingsFragment);
            showFragmentAnimated(activeFragment = brushSettingsFragment);
            if (previewImage.getVisibility() == View.VISIBLE) {
                previewImage.setVisibility(View.GONE);
            }
        } catch (ConcurrentModificationException occurThread) {
        }
    }

    // 计算显示区域的边长
    private void measureScreen() {
        // displaySize is the shorter screen side, enlarged in splicing mode by column count. For
        // example, 1080x2340 gives 1080; with 2 columns it becomes 1620, and with 1 column
        // (int)(1080 * 1.2f) = 1296. Other column counts keep 1080.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        displaySize = Math.min(screenWidth, screenHeight);
        if (editMode == CropMode.Splicing) {
            if (columnCount == 2) {
                displaySize = (int) (displaySize * 1.5f);
            } else if (columnCount == 1) {
                displaySize = (int) (displaySize * 1.2f);
            }
        }
    }

    // 显示裁切Fragment
    private void showCropFragment() {
        if (bottomPanelView == null) {
            bottomPanelView = new BottomPanelFragment();
        }

        if (cropController != null) {
            // A last crop rect no wider than 1 is treated as no earlier crop, so the current crop
            // rect is used instead.
            if (cropController.getLastCropRect().width() <= 1.0F) {
                bottomPanelView.setCropRect(cropController.getCropRectF());
            } else {
                bottomPanelView.setCropRect(cropController.getLastCropRect());
            }
            cropController.setSaveImageSize(maxDimension);
        }

        float cropRatio = cropController.getCropRatio();
        bottomPanelView.setCropRatio(cropRatio);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            int width = cropTool.getBitmapWidth();
            int height = cropTool.getBitmapHeight();
            bundle.putInt("key_image_width", width);
            bundle.putInt("key_image_height", height);
            // Tells the panel whether the edit history already holds a CROP step.
            bundle.putBoolean("key_has_crop", bottomSheet.containsTool(EditHistory.EditTool.CROP));
            bottomPanelView.setArguments(bundle);
        }

        showFragmentAnimated(activeFragment = bottomPanelView);
        if (previewImage.getVisibility() == View.VISIBLE) {
            isLandscape = true;
            previewImage.setVisibility(View.GONE);
        }
        updateLayerVisibility(true);
    }

    // 读取系统息屏超时时间
    private int readScreenOffTimeout() {
        // hasPending is true only while the setting is read. The method returns 0 when the timeout
        // cannot be read.
        hasPending = true;
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
        }
        hasPending = false;
        return value;
    }

    private void showBrushFragment() {// case 10:
        activeFragment = new BrushFragment();
        showFragmentAnimated(activeFragment);
    }

    // 统计图片图层数量
    private int countLayerItems() {
        int result = 0;
        for (Layer layer : layerManager.getLayers()) {
            // Only ImageLayer instances are counted; other layer kinds are skipped.
            if (layer instanceof ImageLayer2) {
                result++;
            }
        }
        return result;
    }

    private void showCutoutFragment() {
        CutoutFragment fragment = new CutoutFragment();
        activeFragment2 = fragment;
        if (cropTool != null) {
            Bitmap bitmap = cropTool.getCropBitmap();
            boolean containsFilter = cropTool.isFilterSet();
            fragment.setSourceBitmap(bitmap, containsFilter);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "CutoutFragment");
        fragment.setListener(new CutoutFragment.CutoutListener() {
            @Override
            public void onCutoutExported(Bitmap bitmap, String file, CutoutParameter cutoutParam) {
                showCutoutBackground(file, cutoutParam);
            }

            @Override
            public void onCutoutSaved(Bitmap bitmap, String file, CutoutParameter cutoutParam) {
                showCutoutBackground(file, cutoutParam);
            }

            @Override
            public void onCutoutClosed() {

            }
        });
    }

    private void showStickerFragment() {
        StickerFragment fragment = new StickerFragment();
        activeFragment = fragment;
        showFragmentAnimated(activeFragment);
    }

    private void showFilterFragment() {
        FilterPanelFragment fragment = new FilterPanelFragment();
        activeFragment = fragment;
        showFragmentAnimated(activeFragment);
    }

    /** Shares the current image: it is added to the media store and sent as a content uri. */
    private void shareImage() {
        Bitmap bitmap = cropTool != null ? cropTool.getCropBitmap() : null;
        if (bitmap == null) {
            return;
        }
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "share", null);
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        startActivity(Intent.createChooser(intent, null));
    }

    private boolean checkStoragePermission() {
        // Below API 33 the legacy storage permissions apply; from 33 on, only READ_MEDIA_IMAGES is
        // checked. In both branches, false means a request with code 1 was just started, and its
        // result arrives asynchronously.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE); // 检查写外部存储的权限
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE); // 检查读外部存储的权限
            // 两个权限都没有通过时，申请权限
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED && hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            return true;
        } else {
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
            return true;
        }

    }

    /**
     * cropTool is dereferenced without a check, so it must be non-null when this is called.
     */
    private void showCutoutBackground(String file, CutoutParameter cutoutParam) {
        CutoutBackgroundFragment fragment = new CutoutBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", file);
        bundle.putInt("key_image_width", cropTool.getBitmapWidth());
        bundle.putInt("key_image_height", cropTool.getBitmapHeight());
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "EditorCutoutBackgroundFragment");
        fragment.setCutoutListener(new CutoutBackgroundFragment.CutoutListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(Uri uri, float ratio, int width, int height) {
                loadCutoutImage(uri, width, height);
            }
        });
    }

    /**
     * True when any layer is in state 8 (the active one). False when editorConfig is null or no layer matches.
     */
    private boolean hasSpecialLayer() {
        boolean result = false;
        if (editorConfig != null) {
            for (Layer layer : editorConfig.getLayerManager()) {
                if (layer.getState() == 8) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void showPreviewFragment() {
        // Layer touch is disabled even when no result bitmap exists and no fragment is shown.
        if (editorConfig != null) {
            editorConfig.setLayerTouchEnabled(false);
        }

        if (cropTool != null) {
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                PreviewImageFragment fragment = new PreviewImageFragment();
                if (cropTool != null) {
                    fragment.setBitmap(bitmap);
                }
                activeFragment = fragment;
                showFragmentAnimated(activeFragment);
            }
        }

    }

    /**
     * editorView's top and bottom are shifted by the ad container height before comparing with raw
     * screen Y. Example: top 0, bottom 1200, ad 150, screen 2340, bottom bar 300 gives topY 150
     * and bottomY 1350. A touch counts as outside when Y is below 150, or between 1350 and 2040.
     */
    private void handleOutsideTouch(MotionEvent touchEvent) {
        if (adContainer != null && editorView != null) {
            float rawY = touchEvent.getRawY();
            int height = adContainer.getHeight();
            int bottomY = editorView.getBottom() + height;
            int topY = editorView.getTop() + height;
            int screenHeight = getWindow().getDecorView().getHeight();
            if ((rawY > bottomY && rawY < screenHeight - bottomBarFrame.getHeight()) || rawY < topY) {
                // Poster mode returns here, so the adjust and text panels below are left as they
                // are.
                if (editMode == CropMode.Poster) {// 海报编辑状态
                    if (layoutFragment != null) {
                        removeFragment(layoutFragment);
                        layoutFragment = null;
                    }
                    if (posterEditor != null) {
                        posterEditor.hideSelected();
                    }
                    return;
                }

                if (adjustFragment != null) {
                    removeFragment(adjustFragment);
                    adjustFragment = null;
                }

                if (adjustController != null) {
                    adjustController.hideSelected();
                }

                setMaskVisibility(false);
                // The text panel is only closed while isActive is set. Closing it in splicing mode
                // turns scrolling back on.
                if (brushView != null && isActive) {
                    removeFragment(brushView);
                    brushView = null;
                    isActive = false;
                    currentEditCommand = null;
                    if (editMode == CropMode.Splicing) {
                        scrollView.setCanScroll(true);
                    }
                }

            }
        }
    }

    private void showFocusFragment() {
        // Both flags are set before the panel is shown so the focus panel opens with adjusting
        // blocked.
        adjustAllowed = false;
        adjustMode = true;
        FocusFragment focusFragment = new FocusFragment();
        activeFragment = focusFragment;
        setToolPanel(focusFragment);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            int progress = cropTool.getFocusProgress();
            bundle.putInt("focusProgress", progress);
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            // Arguments are set before showFragmentAnimated, because a fragment's arguments cannot
            // be changed once it is added and its state is saved.
            focusFragment.setArguments(bundle);
        }
        showFragmentAnimated(activeFragment);
    }

    /**
     * While any fragment is shown, undo and redo are hidden. Passing null restores them through
     * updateNavigationButtons.
     */
    private void updateButtonsVisibility(Fragment frag) {
        if (frag != null) {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
        } else {
            updateNavigationButtons();
        }
    }

    private void showPosterFragment() {
        FilterPanelFragment fragment = new FilterPanelFragment();
        adjustmentControl = fragment;
        activeFragment = fragment;
        // currentFragment is only updated in poster mode.
        if (editMode == CropMode.Poster) {
            currentFragment = fragment;
        }
        showFragmentAnimated(fragment);
    }

    private void hidePreviewImage() {
        if (adjustController != null && previewImage != null) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                isLandscape = true;
                previewImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike updateButtonsVisibility, this also hides the preview image.
     */
    private void updateToolbarVisibility(boolean show) {
        if (show) {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        } else {
            updateNavigationButtons();
        }
    }

    // 设置状态栏和导航栏颜色
    private void setupSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours set below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (colorTheme == ViewMode.DEFAULT) {
            window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
            window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
        } else {
            // This call replaces the whole flag set, so LAYOUT_STABLE from above is not kept in
            // this branch. The light flags draw dark bar icons over highlightColor.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.setNavigationBarColor(highlightColor);
            window.setStatusBarColor(highlightColor);
        }
    }

    // 显示多图布局Fragment
    private void showMultipleFragment() {
        // adapterFragment must already exist; initializeEditor creates it.
        backgroundLayer.setVisibility(View.VISIBLE);
        updateSwitchVisibility();
        adapterFragment.updateSelection(0, true);
        needsRefresh = true;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        bottomBar = new LayoutsFragment();
        activeFragment = bottomBar;
        backgroundLayer.setBackgroundColor(Color.TRANSPARENT);

        Bundle bundle = new Bundle();
        // The layouts panel receives the number of picked images; it is 0 when no URI was
        // supplied.
        bundle.putInt("imageSize", imageUris.size());
        bundle.putBoolean("isNewMultiple",isReady);// 新多图编辑
        bundle.putString("key_select_path", selectPath);
        bundle.putInt("layoutSelectPosition", layoutPosition);
        bundle.putBoolean("key_is_domestic", isDomestic);
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        bottomBar.setArguments(bundle);
        transaction.setCustomAnimations(AnimationResources.ENTER_ANIM, AnimationResources.EXIT_ANIM);
        transaction.replace(ViewIds.LAYOUTS_CONTAINER, bottomBar);
        // commit is asynchronous, so bottomBar is not attached when this method returns.
        transaction.commit();
    }


    private void launchSingleSelect() {
        // Runs in single mode, or in new-multiple mode while visible. The ORIGIN step starts with
        // an empty process list, and its preview size is limited to displaySize.
        if (editMode == CropMode.Single || (isReady && isVisible)) {
            HistoryStep step = new HistoryStep();
            step.setId(EditHistory.EditTool.ORIGIN);
            step.setProcessList(new ArrayList<>());
            step.setUris(imageUris);
            step.setWidth(cropMode);
            step.setHeight(blendMode);
            step.setPreviewMaxSize(displaySize);
            setEditMode(step);
        }
    }


    private void showViewFragment() {
        CategoryMosaicFragment fragment = new CategoryMosaicFragment();
        activeFragment = fragment;
        updateLayerVisibility(true);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }

            float width = cropTool.getViewWidth();
            float height = cropTool.getViewHeight();
            bundle.putFloat("key_view_width", width);
            bundle.putFloat("key_view_height", height);
            // Arguments are set before showFragmentAnimated, so they are in place before the
            // fragment is added.
            fragment.setArguments(bundle);
            fragment.setCropRect(cropTool.getCropRect());
        }
        showFragmentAnimated(fragment);
        setToolPanel(fragment);
    }

    /**
     * Binds ProcessingService with BIND_AUTO_CREATE, so the service is created if it is not
     * running and stays bound until the activity unbinds serviceConnection. This method reads
     * editModeName, so readIntentExtras must run before it.
     */
    private void initializeEditor() {
        Intent serviceIntent = new Intent(getApplicationContext(), ProcessingService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        adapterFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_go_beauty", isNoAds);
        // In "single" mode isReady is forced to false, which overrides the key_is_new_multiple
        // extra. Later checks of isReady, in animateMultipleFragment and launchSingleSelect, then
        // see false. A null editModeName takes the else branch, because "single".equals(null) is
        // false.
        if ("single".equals(editModeName)){
            isReady = false;
            bundle.putBoolean("key_new_multiple", false);
        }else {
            bundle.putBoolean("key_new_multiple", isReady);
        }
        adapterFragment.setArguments(bundle);
        transaction.replace(ViewIds.CATEGORY_CONTAINER, adapterFragment);
        transaction.commit();

        toolbarHeight = getResources().getDimensionPixelSize(DimenRes.topBarHeight);
        collageIndex = getResources().getDimensionPixelSize(DimenRes.bottomBarHeight);

        uiHandler = new ActivityHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // measureScreen reads columnCount for its splicing scale, so its result depends on whether
        // this has already run.
        columnCount = DeviceUtils.getDeviceLevel(this);

        AdManager session = PickerProvider.getInstance();
        if (session != null) {
            adHelper = session.getAdHelper();
        }

        statusBarHeight = BitmapLoader.getStatusBarHeight(this);

        setupListeners();

        applyColorTheme();

        if (immersiveStatusBar) {
            setViewTopMargin(loadingAnimation, statusBarHeight);
            setViewTopMargin(rootLayout, statusBarHeight);
        }

        // Called last so the theme, the listeners and the margins are in place before the editor
        // type is set up.
        initEditorType(editModeName, true);
    }

    private void animateMultipleFragment(boolean slideIn) {
        // Runs only when the layouts panel exists in new-multiple mode.
        if (bottomBar != null && isReady) {
            if (slideIn) {
                bottomBar.onSwitchMode(500, true);
            } else {
                bottomBar.onSwitchMode(200, false);
            }
        }
    }

    /**
     * Types not listed here are ignored.
     */
    private void dispatchFragmentType(int fragmentType) {
        switch (fragmentType) {
            case 5:
                openEditorFragment(initialImagePath);
                break;
            case 6:
                showCropFragment();
                break;
            case 10:
                showBrushFragment();
                break;
            case 11:
                showPosterFragment();
                break;
            case 12:
                showEditFragment();
                break;
            case 16:
                showSecondaryEditFragment();
                break;

            case 7:
                showMainEditFragment();
                break;
            case 17:
                showBlankFragment();
                break;
            case 18:
                showPreviewFragment();
                break;
            case 24:
                showViewFragment();
                break;

            case 15:
                showFocusFragment();
                break;

            case 9:
                showDefaultFragment();
                break;
        }
    }

    private void showLayoutFragment() {
        if (fragmentManager != null) {
            CategoryFragment fragment = adapterFragment;
            if (fragment != null) {
                fragment.selectItem(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                updateToolbarVisibility(true);
                // A fresh fragment is made on every call and becomes both activeFragment and
                // cropView.
                activeFragment = cropView = new PosterCoverFragment();
                // 0 is a fully transparent color, so the container's own background is cleared.
                fragmentContainer.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                ArrayList<Uri> list = imageUris;
                if (list != null) {
                    bundle.putInt("posterImageSize", list.size());
                }
                bundle.putString("key_select_path", selectPath);
                bundle.putBoolean("layoutInitLoad", canShowOverlay);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                bundle.putBoolean("key_is_domestic", isDomestic);
                // layoutInitLoad is true only for the first layout or splicing fragment shown. The
                // flag is copied into the bundle above and then cleared for every later show.
                canShowOverlay = false;
                cropView.setArguments(bundle);
                transaction.setCustomAnimations(AnimationResources.enterAnim, AnimationResources.exitAnim);
                transaction.replace(ViewIds.root, cropView);
                transaction.commit();
            }
        }
    }

    private void initViews() {
        rootLayout = findViewById(ViewIds.editor_root);
        fragmentContainer = findViewById(ViewIds.root);
        overlayFragmentContainer = findViewById(ViewIds.overlay_fragment_container);
        toolbar = findViewById(ViewIds.toolbar);
        (toolbarIcon = findViewById(ViewIds.toolbar_icon)).setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.setTitleTextAppearance(this, StyleRes.toolbarTitleStyle);
        toolbar.inflateMenu(ColorResIds.colorRes);
        if (toolbar.getMenu() != null) {
            MenuItem edit = toolbar.getMenu().findItem(ViewIds.editButton);
            if (edit != null) {
                // The edit item is shown only in "single" mode, which is the default of
                // editModeName.
                if (TextUtils.equals(editModeName, "single")) {
                    edit.setIcon(ImageResIds.imageResH);
                    edit.setVisible(true);
                } else {
                    edit.setVisible(false);
                }
            }
            MenuItem reEdit = toolbar.getMenu().findItem(ViewIds.reEditMenu);
            // reEdit is hidden when canChangeMode is false; otherwise its visibility is left
            // unchanged.
            if (reEdit != null && !canChangeMode) {
                reEdit.setVisible(false);
            }
            // The toolbar icon is hidden only when isReady is set and the toolbar has a menu,
            // because this check sits inside the menu test.
            if (isReady) {
                toolbarIcon.setVisibility(View.GONE);
            }
        }
        gestureLayout = findViewById(ViewIds.view_editor_page);
        topContainer = findViewById(ViewIds.top_replace);
        bottomContainer2 = findViewById(ViewIds.options_wrapper);
        editorView = findViewById(ViewIds.editor_view);
        curvesView = findViewById(ViewIds.bottom_replace);
        cropController = findViewById(ViewIds.selection_overlays);
        previewImage2 = findViewById(ViewIds.icon_arrow_iv);
        undoButton = findViewById(ViewIds.exit_button);
        (undoButton2 = findViewById(ViewIds.undo_button)).setEnabled(false);
        (redoButton = findViewById(ViewIds.redo_button)).setEnabled(false);
        previewImage = findViewById(ViewIds.prompt_text_tv);
        bottomPanel = findViewById(ViewIds.tv_template_name);
        bottomBarFrame = findViewById(ViewIds.more_rv);
        // The layouts bar's container; the tool pages go into fragmentContainer.
        backgroundLayer = findViewById(ViewIds.LAYOUTS_CONTAINER);
        flEditors = fragmentContainer;
        bottomContainer = findViewById(ViewIds.aspect_wrapper);
        overlayContainer = findViewById(ViewIds.scale_blur_bottom_bar);
        (intensitySeekBar = findViewById(ViewIds.crop_bar)).setOnSeekChangeListener(this);
        valueText = findViewById(ViewIds.tv_seek);
        bottomBar2 = findViewById(ViewIds.layout_aspect_setting);
        loadingAnimation = findViewById(ViewIds.lv_export_progress);
        adjustContainer = findViewById(ViewIds.titleTextView3);
        afterImageView = findViewById(ViewIds.previewImageView);
        compareImage = findViewById(ViewIds.compare_button);
        titleText = findViewById(ViewIds.title_text_view);
        afterImageView.setOnClickListener(this);
        compareImage.setOnClickListener(this);
        topContainer.addOnLayoutChangeListener(this);
        scrollView = findViewById(ViewIds.arrow_container);
        // imageUris must already be set when initViews runs. With more than one image, the preview
        // image is removed from layout.
        if (imageUris.size() > 1) {
            previewImage.setVisibility(View.GONE);
        }
        undoButton.setOnClickListener(this);
        undoButton2.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        curvesView.setController(this);
        editorConfig.attachView(editorView);
        editorView.setEditor(editorConfig);
        editorView.setLayerOverEditor(cropController);
        recyclerView = findViewById(ViewIds.view_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        // layerManager must be set before initViews, because both the adapter and the drag
        // callbacks use it.
        ToolAdapter adapter = editorDelegate = new ToolAdapter(this, layerManager);
        recyclerView.setAdapter(adapter);
        (fragmentManager = getSupportFragmentManager()).registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        (textPanel = findViewById(ViewIds.editor_view_container)).setOnClickListener(this);
        bottomBar3 = findViewById(ViewIds.option_panel);
        inputEditText = findViewById(ViewIds.editor_close_btn);
        (colorIcon = findViewById(ViewIds.ic_crop)).setOnClickListener(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService("input_method");
        adContainer = findViewById(ViewIds.bannerAdContainer);
        overlayFrame = findViewById(ViewIds.progressOverlay);
        progressBar = findViewById(ViewIds.loading_progress);
        mainLayout = findViewById(ViewIds.image_editor_constraint_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditorActivity.this.exitWithAd();
            }
        });
        // Drag to reorder the layer list
        new androidx.recyclerview.widget.ItemTouchHelper(new androidx.recyclerview.widget.ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder instanceof ToolAdapter.ToolViewHolder) {
                    ((ToolAdapter.ToolViewHolder) viewHolder).toggleButtonVisibility(actionState);
                }
            }

            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                // The drag is accepted only when layerManager reports that the layer moved.
                return PhotoEditorActivity.this.layerManager.moveLayer(fromPos, toPos);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int state) {
                if (state == 0) {
                    PhotoEditorActivity.this.layerManager.refresh();
                }
            }

            @Override
            public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
                return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(3, 48);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView view, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                    int actionState, boolean isCurrentlyActive) {
                if (actionState != 1) {
                    super.onChildDraw(canvas, view, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        }).attachToRecyclerView(recyclerView);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditorActivity.this.exitWithAd();
            }
        });
    }

    private void showBlankFragment() {
        showFragmentAnimated(activeFragment = new BlankFragment());
    }

    // The soft keyboard is taken as shown when the visible frame ends above two thirds of the window height
    private boolean isKeyboardShown() {
        int height = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: a 2400 pixel tall window gives 2400 * 2 / 3 = 1600, so a visible bottom of 1500
        // counts as shown and 1700 does not. Multiplying before dividing keeps the integer
        // division from dropping the fraction early.
        return height * 2 / 3 > rect.bottom;
    }

    private void showSecondaryEditFragment() {
        hasPendingEdit = true;
        previewImage.setVisibility(View.VISIBLE);
        CategorySkinFragment fragment = new CategorySkinFragment();
        activeFragment = fragment;
        // When imageLayer is null the fragment gets no bundle. When only its bitmap is null it
        // gets an empty one, so the width and height keys are absent in both cases.
        if (imageLayer != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = imageLayer.getResultBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            fragment.setArguments(bundle);
        }
        updateEditorForFragment(fragment, true);
        showFragmentAnimated(fragment);
    }

    private void clearProcessingData() {
        // 8 is View.GONE, so undo, redo and the preview are removed from layout, not just made
        // invisible.
        redoButton.setVisibility(View.GONE);
        undoButton2.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        EditHistory history = this.bottomSheet;
        if (history != null) {
            history.release();
        }
        ProcessingService service = this.processingService;
        if (service != null) {
            Map<Uri, LayerStack> store = service.getCache();
            // Each uri's stack items are emptied before clearHistory runs. imageUris must be
            // non-null whenever processingService is set, or this loop throws.
            for (Uri uri : imageUris) {
                LayerStack layerStack = store.get(uri);
                if (layerStack != null && layerStack.getItems() != null) {
                    layerStack.getItems().clear();
                }
            }
            this.processingService.clearHistory();
        }
    }

    private void showSplicingFragment() {
        if (fragmentManager != null) {
            CategoryFragment fragment = adapterFragment;
            if (fragment != null) {
                fragment.selectItem(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                updateToolbarVisibility(true);
                activeFragment = textureView = new SplicingCategoryFragment();
                fragmentContainer.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                ArrayList<Uri> list = imageUris;
                if (list != null) {
                    bundle.putInt("splicingImageSize", list.size());
                }
                bundle.putBoolean("layoutInitLoad", canShowOverlay);
                bundle.putString("initSelectPath", selectPath);
                // columnCount, 3 by default, is passed under the key "deviceLevel".
                bundle.putInt("deviceLevel", columnCount);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                // This is the same one-shot flag as in showLayoutFragment. Because the flag is
                // shared, whichever of the two fragments is shown first gets true.
                canShowOverlay = false;
                textureView.setArguments(bundle);
                transaction.setCustomAnimations(AnimationResources.enterAnim, AnimationResources.exitAnim);
                transaction.replace(ViewIds.root, textureView);
                transaction.commit();
            }
        }
        // Cleared even when no fragment was shown, so initSelectPath is delivered at most once.
        // showLayoutFragment does not clear selectPath and can send it again.
        selectPath = null;
    }

    @Override
    public void clearBrush() {
        Layer current = layerManager.getCurrentLayer();
        if (current != null && current instanceof ImageLayer2) {
            TextElement element = ((ImageLayer2) current).getTextElement();
            if (element != null) {
                element.onStateChanged(16);
                // The text is read before dismiss. The cast requires getText to return an
                // Editable, or it throws ClassCastException.
                Editable editable = (Editable) element.getText();
                ((ImageLayer2) current).removeChild(element);
                addTextLayer(editable, element.toStyle());
            }
        }
    }

    @Override
    public void addBrushStroke(TextElement element) {
        // Set before showEditOptions runs.
        hasPendingAction2 = true;
        showEditOptions(element);
    }

    @Override
    public void resetView() {
        gestureLayout.resetTransform();
    }

    @Override
    public void setLoading(boolean state) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(state);
        }
        // When loading starts on a transformed view, the transform is reset and gestures are
        // disabled. Nothing in this method enables them again.
        if (state && gestureLayout.isTransformed()) {
            gestureLayout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
        // Hiding the preview while loading is remembered in hasPendingWork. A later call that
        // skips this branch shows the preview again, and the flag stays set afterwards.
        if (state && previewImage.getVisibility() == 0) {
            previewImage.setVisibility(View.GONE);
            hasPendingWork = true;
        } else if (hasPendingWork) {
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFilters(List<EditResult> list) {
        // A null or empty list is ignored and the preview is left as it is.
        if (list != null && list.size() > 0) {
            // The preview size, displaySize, is set before any submit.
            processingService.setPreviewSize(displaySize);
            // Several results go into one Preview-mode ConfigModel whose listener ignores the
            // outcome. A single result is submitted on its own.
            if (list.size() > 1) {
                ConfigModel config = new ConfigModel<>(ParseContext.Preview);
                config.setRequestListener(new RequestListener() {
                    @Override
                    public void onResult(Request request, int code) {}
                });
                config.setItems(list);
                processingService.submit(config);
            } else {
                processingService.submit(list.get(0));
            }
            ImageView preview = previewImage;
            if (preview != null) {
                preview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void applyEffect(int color, int scaleMode, ColorItem colorItem) {
        BackgroundLayer layer = backgroundEditor;
        if (layer != null) {
            layer.setShowColor(true);
            backgroundEditor.setPending(true);
            backgroundEditor.setColor(color);
            backgroundEditor.setScaleMode(scaleMode);
            backgroundEditor.setListener(colorItem);
        } else {
            // Without a background layer, the color, scale mode and colorItem of this call are
            // dropped and only initEditorTool runs.
            initEditorTool();
        }
    }

    @Override
    public void removeBrushStroke(TextElement element) {
        if (element != null) {
            // A text element opens the editor only when it is selected twice in a row.
            // editorOptions still holds the previous selection here and is overwritten at the end.
            // isActive and isRestoring block reopening while the editor is up or state is being
            // restored.
            if (element == editorOptions && !isActive && !isRestoring) {
                SplicingCategoryFragment splicingFragment = textureView;
                if (splicingFragment != null) {
                    splicingFragment.hidePanel(200, true);
                }
                editingElement = element;
                hasPendingAction2 = true;
                closeFragment(true);
                setMenuController(brushView = new TextEditorFragment());
                // Marks the editor as open. While this is set, reselecting the same element takes
                // the else branch and only restyles the existing brushView.
                isActive = true;
                showFragmentAnimated(activeFragment = brushView);
                brushView.restoreStyle(element.toStyle());
                syncLayerLayout();
            } else {
                // The else branch closes with false and reuses brushView instead of creating a new
                // editor.
                closeFragment(false);
                TextEditorFragment textFragment = brushView;
                if (textFragment != null) {
                    activeFragment = textFragment;
                    textFragment.restoreStyle(element.toStyle());
                }
            }
        }
        // This runs on every call, null included. A null selection forgets the previous element,
        // so the next tap counts as a first selection again.
        editorOptions = element;
    }

    @Override
    public void onCanvasSize(int color, int mode) {
        // Does nothing before editorConfig exists. Unlike applyEffect, this path clears the
        // pending flag and sets no listener.
        if (editorConfig != null) {
            BackgroundLayer layer = backgroundEditor;
            if (layer != null) {
                layer.setShowColor(true);
                backgroundEditor.setPending(false);
                backgroundEditor.setColor(color);
                backgroundEditor.setScaleMode(mode);
            } else {
                initEditorTool();
            }
        }
    }

    @Override
    public void setLayerItem(int mode, AspectRatio ratio) {
        // The mode is recorded even when editorView is null. The scale and ratio index reach
        // backgroundEditor only when both the view and the layer exist.
        this.previousMode = mode;
        EditorView view = editorView;
        if (view != null) {
            AspectRatio current = view.getRatio();
            // A view without a ratio is treated as one to one.
            AspectRatio target = current == null ? AspectRatio.OneToOne : current;
            Pair size = EditorImage.ImageSize.P1920.convert(target);
            if (backgroundEditor != null) {
                // Takes the larger of the two preset-to-editor ratios. Example: a 1920 by 1080
                // preset on a 960 by 720 editor gives max(2.0, 1.5) = 2.0.
                float scale = Math.max(((Integer) size.first).intValue() * 1.0F / editorView.getEditorWidth(),
                        ((Integer) size.second).intValue() * 1.0F / editorView.getEditorHeight());
                backgroundEditor.setScale(scale);
                backgroundEditor.setScaleMode(mode);
            }
        }
    }

    @Override
    public EditHistory getEditHistory() {
        ProcessingService service = this.processingService;
        if (service != null) {
            // Null until the processing service exists.
            return service.getEditHistory();
        }
        return null;
    }

    @Override
    public void onBorderSelected(ImageRequest request) {
        EditorConfig config = editorConfig;
        if (config != null) {
            BackgroundLayer layer = backgroundEditor;
            ImageSource backgroundRequest;
            if (layer != null) {
                layer.setShowColor(false);
                backgroundRequest = backgroundEditor.loadFromRequest(request);
            } else {
                (backgroundEditor = new BackgroundLayer(this, config)).setShowColor(false);
                backgroundRequest = backgroundEditor.loadFromRequest(request);
                // Edit mode 1 is set only when the layer manager accepts the new layer. The
                // request below is executed either way, and a null request is skipped.
                if (layerManager.addLayer(backgroundEditor)) {
                    editorConfig.setEditMode(true);
                }
            }
            if (backgroundRequest != null) {
                setFilterTarget(backgroundRequest);
            }
        }
    }

    public void startSingleImageTool() {
        EditorConfig config = editorConfig;
        // singleBackgroundLayer doubles as a guard: while it is non-null, later calls do nothing, so the
        // layer is added at most once.
        if (config != null && layerManager != null && singleBackgroundLayer == null) {
            (singleBackgroundLayer = new FreeBackgroundLayer(this, config)).setShowColor(true);
            singleBackgroundLayer.setSolidColor(-1);
            ArrayList<Uri> list = imageUris;
            if (list != null && list.get(0) != null) {
                // Only the first uri is used as the layer path.
                singleBackgroundLayer.setPath(imageUris.get(0).toString());
            }
            if (layerManager.addLayer(singleBackgroundLayer)) {
                editorConfig.setEditMode(true);
            }
        }
    }

    public void startMultiImageTool() {
        EditorConfig config = editorConfig;
        // doodleTool guards the same way. The layer gets the number of images rather than their
        // paths.
        if (config != null && layerManager != null && doodleTool == null) {
            (doodleTool = new SplicingBackgroundLayer(this, config)).setShowColor(true);
            doodleTool.setColor(-1);
            ArrayList<Uri> list = imageUris;
            if (list != null) {
                doodleTool.setImageSize(list.size());
            }
            if (layerManager.addLayer(doodleTool)) {
                editorConfig.setEditMode(true);
            }
        }
    }

    @Override
    public void setBusy(boolean state) {
        // While busy, the top container stops clipping, so its children may draw past its padding
        // and bounds.
        topContainer.setClipToPadding(!state);
        topContainer.setClipChildren(!state);
    }

    @Override
    public void onSelectionChanged(int index) {
        SelectionListener controller = this.saveController;
        if (controller != null) {
            controller.onSelectionChanged(index);
        }
    }

    @Override
    public void onItemChanged(EditItem item, boolean changed) {
        // The flag is stored before posting, so it is already set when message 8 arrives 10 ms
        // later. Each call posts its own message.
        historyChanged = changed;
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(8, 10L);
        }
    }

    public void updateEditorForFragment(Fragment fragment, boolean showGrid) {
        if (fragment instanceof EditToolFragment || fragment instanceof EditPanelFragment
                || fragment instanceof TextEditorFragment || fragment instanceof StyleFragment
                || fragment instanceof CategoryMosaicFragment) {
            // Other fragment types leave the grid as it is.
            editorView.showGrid(showGrid);
        }
    }

    @Override
    public void redoBrush() {
        // A touch on a text element has ended: its layer redraws it where it was left.
        Layer current = layerManager.getCurrentLayer();
        if (current != null) {
            current.notifyChanged();
        }
    }

    @Override
    public void undoBrush() {
        // Editing on an ImageLayer2 is ended before the text panel's colour pick is closed. The
        // panel is told whatever the current layer is.
        if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
            ((ImageLayer2) layerManager.getCurrentLayer()).setEditing(false);
        }
        OpacityControl controller = this.editCallback;
        if (controller != null) {
            controller.reset();
        }
    }

    @Override
    public void setBrushSize(float value) {
        TextEditorFragment textFragment = brushView;
        if (textFragment != null) {
            // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
            textFragment.setTextValue((int) value);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While mode changes are locked, every touch is consumed here and never reaches any view.
        if (!canChangeMode) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                lastTouchTime = currentTime;
                // This runs only on the first ACTION_UP after the flag is set, because the flag is
                // cleared below.
                if (isHistoryEnabled && uiHandler != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Removing first leaves at most one message 3 pending, due 1000 ms after the
                    // latest qualifying release.
                    uiHandler.removeMessages(3);
                    uiHandler.sendEmptyMessageDelayed(3, 1000);
                    isHistoryEnabled = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showTemplates(List<EditItem> cutoutDetails, boolean modePreview) {
        // Does nothing unless there is at least one item and the processing service is present.
        if (cutoutDetails != null && cutoutDetails.size() > 0 && processingService != null) {
            if (curvesView != null && curvesView.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            if (bottomSheet != null && modePreview) {
                HistoryStep step = bottomSheet.getCurrentStep();
                if (step != null) {
                    List<SketchFilterItem> filters = step.getProcessList();
                    ItemProvider source = getItemProvider();
                    if (source != null) {
                        showFilters(source.filterItems(filters, new ProcessFlags(false, true, false)));
                    }
                }
            }
            // adjustMode is only ever set to true in this class, so once history holds more than
            // one step the preview stays visible on later calls.
            if (bottomSheet.getStepCount() > 1) {
                this.adjustMode = true;
            }
            previewImage.setVisibility(this.adjustMode ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onProgressChanged(IndicatorSeekBar indicatorSeekBar) {
        if (adjustmentControl != null) {
            adjustmentControl.setFlip(indicatorSeekBar.getProgress());
        }
    }

    @Override
    public void showFragment(final Fragment fragment) {
        editorView.setCanScale(true);
        // In Single mode gestures are allowed only when no special layer is present; every other
        // mode disables them and resets the layout.
        if (editMode == CropMode.Single) {
            if (hasSpecialLayer()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        } else {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        // Opening the bottom panel in landscape clears the flag and shows the preview again.
        if (fragment instanceof BottomPanelFragment && isLandscape) {
            isLandscape = false;
            previewImage.setVisibility(View.VISIBLE);
        }
        // Stays false until the second animation reaches 0.
        isSelectionActive = false;
        currentFragment = null;
        animateToolbar(true);
        // Two-stage transition: the bottom bar slides down by its own height, and only when it
        // reaches that height is the fragment transaction run and the panel slid up from its
        // height to 0. Both durations equal the panel height in milliseconds, so a 600 px panel
        // animates for 600 ms each way.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f * bottomBarFrame.getHeight());
        animator.setDuration(bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                bottomBarFrame.setTranslationY(y);
                // With a zero-height bar the start value already equals the end value, so this
                // branch runs on the first frame.
                if (y == 1f * bottomBarFrame.getHeight()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                    ValueAnimator animator1 = ValueAnimator.ofFloat(1f * bottomPanel.getHeight(), 0);
                    animator1.setDuration(bottomPanel.getHeight());
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float y2 = (float) animator.getAnimatedValue();
                            bottomPanel.setTranslationY(y2);
                            if (y2 == 0) {
                                // Selection is enabled only once the panel is fully in place; it
                                // was cleared before the animation started.
                                isSelectionActive = true;
                            }
                        }
                    });
                    animator1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (bottomBar != null) {
                                // hasModified is cleared before switching so the mode switch runs
                                // once per modification.
                                if (needsRefresh && hasModified) {
                                    hasModified = false;
                                    bottomBar.onSwitchMode(200, true);
                                }
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator1.start();

                }
            }
        });
        animator.start();
        // Runs right away, not after the animation ends.
        updateNavigationButtons();
        // Both panel types hide the layers; closing the preview also gives touches back to the layers
        // (showPreviewFragment took them away).
        if (fragment instanceof BottomPanelFragment || fragment instanceof PreviewImageFragment) {
            updateLayerVisibility(false);
            if (fragment instanceof PreviewImageFragment) {
                if (editorConfig != null) {
                    editorConfig.setLayerTouchEnabled(true);
                }
            }

        }
    }

    @Override
    public void onFragmentClosed(Fragment fragment) {
        editorView.setCanScale(true);
        // Outside Single mode the gesture layout is left as it is here, whereas showFragment
        // disables and resets it.
        if (editMode == CropMode.Single) {
            if (hasSpecialLayer()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (adjustMode) {
            previewImage.setVisibility(View.VISIBLE);
        }
        currentFragment = null;
        activeFragment = null;
        adapterFragment = null;
        animateToolbar(true);
        isSelectionActive = false;
        // Unlike showFragment, this slide uses a fixed 400 ms, while the panel's return still
        // takes its height in milliseconds.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f * bottomContainer2.getHeight());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                bottomContainer2.setTranslationY(y);
                // With a zero-height container this branch runs on the first frame.
                if (y == 1f * bottomContainer2.getHeight()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                    ValueAnimator animator1 = ValueAnimator.ofFloat(1f * bottomPanel.getHeight(), 0);
                    animator1.setDuration(bottomPanel.getHeight());
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float y2 = (float) animator.getAnimatedValue();
                            bottomPanel.setTranslationY(y2);
                            if (y2 == 0) {
                                isSelectionActive = true;
                            }
                        }
                    });
                    animator1.start();
                }
            }
        });
        animator.start();
        updateNavigationButtons();
    }

    @Override
    public void setEditMode
            (HistoryStep newState) {
        if (bottomSheet != null && newState != null) {
            List<Uri> uris = new ArrayList<>();
            // The step gets its own copy of the list, so later replacements in imageUris do not
            // change the list recorded in a step.
            uris.addAll(imageUris);
            newState.setUris(uris);
            bottomSheet.addStep(newState);
            // A newly added step starts a new branch, so redo is disabled and undo becomes
            // available.
            redoButton.setEnabled
                    (false);
            undoButton2
                    .setEnabled(true);
        }
    }

    @Override
    public void onBackgroundItemsChanged(List<BackgroundItem> items) {
        // The loaded flag is written before the items are handed to the repository.
        SharedPreferences.Editor editor =
                preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        // ViewModelProvider keyed on this activity returns the same view model for its whole
        // lifetime, so the items land in one shared repository.
        BackgroundRepository repository = new ViewModelProvider(this)
                .get(BackgroundViewModel.class).getRepository();
        repository.setItems(items);
        // One load call per item, using its colour name.
        for (BackgroundItem state :
                items) {
            repository.load(state.getColorName());
        }

    }

    @Override
    public void openImage(Uri uri) {
        // Runs even when no uri came back.
        clearProcessedPages();
        if (uri != null) {
            if (adHelper != null) {
                adHelper.onSaved(this, uri, true);
            }
            Intent intent = new Intent();
            intent.putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            // -1 is RESULT_OK. With a null uri no result is set, and the activity finishes either
            // way.
            this.setResult(-1, intent);
        }
        this.finish();
    }


    @Override
    public void updateSize(int width, int height) {
        if (backgroundEditor != null) {
            backgroundEditor.setImageIndex(width);

            backgroundEditor.setPathIndex(height);
        }

    }

    @Override
    public LayerStack loadBitmap(Uri uri) {
        // Returns null when no processing service is present.
        ProcessingService processingService = this.processingService;
        if (processingService != null) {
            return processingService.getCache().get(uri);
        }
        return null;
    }

    @Override
    public void setFilterTarget(Request request) {
        if (processingService != null) {
            // Output is limited to displaySize, 1080 unless changed, before the request is
            // processed.
            processingService.setMaxSize(displaySize);
            processingService.process(request);
        }
        // isVisible and isSaving are cleared on every call, so the preview can only be shown from
        // the second call on, and only when not saving and isReady2 is set.
        if (!isVisible) {
            if (previewImage != null && !isSaving && isReady2) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }
        isVisible = false;
        isSaving = false;
    }

    @Override
    public void setBrushColor(int color) {
        if (editCallback != null) {
            editCallback.setOpacity(color);
        }
    }

    @Override
    public void updateBrushStroke(TextElement textData) {
        isEditingText = true;
        showEditOptions(textData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Single image selected
            if (requestCode == 1) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && !list.isEmpty()) {
                    Uri uri = list.get(0);
                    imageUris = new ArrayList<>();
                    imageUris.add(uri);
                    uiHandler.obtainMessage(1).sendToTarget();
                }
            }
            // multi image selected
            else if (requestCode == 2) {
                // imageUris is assigned before the size check, so a result with zero or one uri
                // still replaces the list.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                // Fewer than two uris ends handling here.
                if (imageUris == null || imageUris.size() <= 1) {
                    return;
                }
                TemplateViewModel takePhotoDataViewModel = new ViewModelProvider(this).get(TemplateViewModel.class);
                takePhotoDataViewModel.loadCollages(imageUris.size())
                        .observe(this, new Observer<IdMap<TabItem2>>() {
                            @Override
                            public void onChanged(IdMap<TabItem2> takePhotos) {
                                // Only the first entry of the returned map is turned into a layer.
                                if (takePhotos != null && takePhotos.size() > 0) {
                                    TabItem2 takePhoto = takePhotos.valueAt(0);
                                    EditState layer = new EditState(PhotoEditorActivity.this, editorConfig);
                                    layer.setTabItem(takePhoto);
                                    layerManager.addLayer(layer);
                                }
                            }
                        });
            } else if (requestCode == 3) {
                // Nothing to handle for this request.
            } else if (requestCode == 4) {
                // Cleared before the result is checked, so it is reset even when the list is
                // empty.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (adjustController != null && cutoutSource != null && processingService != null) {
                        // A uri already in the list is rejected with a toast. Otherwise every
                        // entry whose path matches the source path is replaced, not just the
                        // first, and the match compares paths only, ignoring scheme and authority.
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (cutoutSource.getImageUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            adjustController.replaceImage(uri, PhotoEditorActivity.this, pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringResIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 10) {
                // Same replacement rules as request 4, applied to the poster layer.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (posterEditor != null && backgroundSource != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (backgroundSource.getImageUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            posterEditor.replaceImage(uri, this, pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringResIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 11) {
                // Same replacement rules as request 4, applied to the splicing layer.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (splicingEditor != null && currentItem != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (currentItem.getImageUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            splicingEditor.replaceSelectedImage(uri, this, pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringResIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 5) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        ImageSource source = null;
                        // An existing background layer keeps its current blur radius, while a new
                        // one starts at 0.
                        if (backgroundEditor != null) {
                            backgroundEditor.setShowColor(false);
                            int blurRadius = backgroundEditor.getBlurRadius();
                            backgroundEditor.setBlurRadius(blurRadius);
                            source = backgroundEditor.loadFromUri(uri);
                        } else {
                            backgroundEditor = new BackgroundLayer(PhotoEditorActivity.this, editorConfig);
                            backgroundEditor.setShowColor(false);
                            backgroundEditor.setBlurRadius(0);
                            source = backgroundEditor.loadFromUri(uri);
                            // The refresh runs only when the layer was actually added.
                            if (layerManager.addLayer(backgroundEditor)) {
                                layerManager.select(1);
                            }
                        }
                        // The loading indicator is switched on before processing starts.
                        if (exportHelper != null) {
                            exportHelper.onLoadingChanged(true);
                        }
                        if (source != null) {
                            setFilterTarget(source);
                        }
                    }
                    if (preferences != null) {
                        SharedPreferences.Editor editor =
                                preferences.edit();
                        if (editor != null) {
                            // Choosing an image background clears the color-background preference,
                            // even if the editor view was absent.
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }

                }
            } else if (requestCode == 6) {
                boolean isChange = data.getBooleanExtra("isChange", false);
                // Settings are applied only when the result reports a change. Missing extras fall
                // back to quality 100 and size 1920, and a missing path or format becomes null.
                if (isChange) {
                    savePath = data.getStringExtra("save_path");
                    outputFormat = data.getStringExtra("save_image_format");
                    outputQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }
            } else if (requestCode == 7) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        BackgroundElement material = null;
                        // The same setup runs for an existing or a new free-background layer, and
                        // only a new layer is added and refreshed.
                        if (doodleController != null) {
                            doodleController.setShowColor(false);
                            doodleController.setCustomImage(true);
                            doodleController.setPath(uri.toString());
                            material = doodleController.createImageItem(uri);
                        } else {
                            doodleController = new FreeBackgroundLayer(PhotoEditorActivity.this, editorConfig);
                            doodleController.setShowColor(false);
                            doodleController.setCustomImage(true);
                            doodleController.setPath(uri.toString());
                            material = doodleController.createImageItem(uri);
                            if (layerManager.addLayer(doodleController)) {
                                layerManager.select(1);
                            }
                        }
                        if (exportHelper != null) {
                            exportHelper.onLoadingChanged(true);
                        }
                        if (adjustFragment2 != null) {
                            // -1 clears the selection in the background panel, since a custom
                            // image is now in use.
                            adjustFragment2.setSelectedPosition(-1);
                        }
                        if (material != null) {
                            setFilterTarget(material);
                        }
                    }
                }
            } else if (requestCode == 8) {
                if (freeEditor != null) {
                    List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                    if (list != null && list.size() > 0) {
                        Uri uri = list.get(0);
                        // Unlike requests 4, 10 and 11, only the first matching entry is replaced.
                        // A duplicate uri and a missing crop source both fall through to the
                        // toast.
                        if (!imageUris.contains(uri) && cropSourceHolder != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (cropSourceHolder.getImageUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            freeEditor.replaceImage(uri, this);
                            // Returning here skips the toast below.
                            return;
                        }
                        Toast.makeText(getApplication(), getResources().getString(StringResIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 12) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Missing size extras default to 720 by 1280.
                    int width = data.getIntExtra("cutoutWidth", 720);
                    int height = data.getIntExtra("cutoutHeight", 1280);
                    loadCutoutImage(uri, width, height);
                }
            }
        } else if (resultCode == RESULT_CANCELED && data == null && (requestCode == 7
                || requestCode == 5)) {
            // Only a cancel with no data for request 5 or 7 switches the loading indicator off.
            if (exportHelper != null) {
                exportHelper.onLoadingChanged(false);
            }
        }
    }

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
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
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
                        selectedImageItem.removeChild(selectedImageItem.getTextElement());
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
                posterEditor.hideSelected();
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
                showFragment(currentFragment);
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
                    adjustController.finishLayers();
                    simpleEdit = null;
                }
            }
        } else if (bottomPanelView != null || borderFragment != null || adjustTool != null || adjustPanel != null || cropView != null || textureView != null) {
            if (bottomPanelView != null) {
                removeFragment(bottomPanelView);
                bottomPanelView = null;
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
                adjustController.finishLayers();
            }
            simpleEdit = null;
        } else {
            // Reached only when no panel is open; this is the final exit path.
            handleExit();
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
                if (bottomSheet != null && !hasPendingWork) {
                    progressBar.setVisibility(View.VISIBLE);
                    hasPendingWork = true;
                    // The step is captured before undo() so the code knows which tool is being
                    // undone, not which step becomes current.
                    HistoryStep currentStep1 = bottomSheet.getCurrentStep();
                    bottomSheet.undo();
                    int total = bottomSheet.getStepCount();
                    int sourceIndex = bottomSheet.getCurrentPosition();
                    HistoryStep previousStep = bottomSheet.getCurrentStep();
                    if (previousStep != null) {
                        if (editMode == CropMode.Single) {
                            // Undoing a cutout rebuilds the image from the base step plus the
                            // recent steps, because a cutout cannot be reversed by replaying one
                            // step.
                            if (currentStep1.getId() == EditHistory.EditTool.CUTOUT) {
                                HistoryStep prevStep = bottomSheet.findBaseStep();
                                List<HistoryStep> recentSteps = bottomSheet.getRecentSteps();
                                cropTool.restoreCrop(bottomSheet, false);
                                restoreState(prevStep, builder, recentSteps);

                            } else {
                                // Only a crop undo re-attaches the history to the crop tool before
                                // the recent steps are rebuilt.
                                if (currentStep1.getId() == EditHistory.EditTool.CROP) {
                                    cropTool.restoreCrop(bottomSheet, false);
                                }
                                List<EditResult> items = builder.buildItems(bottomSheet.getRecentSteps(), true, true);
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
                if (bottomSheet != null && !hasPendingWork) {
                    // Unlike undo, redo does not show the progress bar here.
                    hasPendingWork = true;
                    // After redo() the current step is the one being re-applied, so its tool
                    // decides how to rebuild.
                    bottomSheet.redo();
                    int total = bottomSheet.getStepCount();
                    int sourceIndex = bottomSheet.getCurrentPosition();
                    HistoryStep currentStep = bottomSheet.getCurrentStep();
                    if (currentStep.getId() != null) {

                        if (editMode == CropMode.Single) {
                            // Redoing a cutout clears pending crop-tool state and replays from
                            // this step with the recent steps.
                            if (currentStep.getId() == EditHistory.EditTool.CUTOUT) {
                                cropTool.setPendingReset(false);
                                restoreState(currentStep, builder, bottomSheet.getRecentSteps());
                            } else if (currentStep.getId() == EditHistory.EditTool.CROP) {
                                cropTool.restoreCrop(bottomSheet, false);
                                List<EditResult> items = builder.buildItems(Collections.singletonList(currentStep), true, false);
                                showFilters(items);
                            } else if (bottomSheet.isEffectTool(currentStep.getId())) {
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
            inputEditText.setText("");
        } else if (id == ViewIds.confirmText) {
            // Apply the entered text and hide the input panel and the keyboard
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            Editable editable = inputEditText.getText();
            // In poster or splicing mode, when nothing changed and autoRotate is off, the
            // confirmed text only replaces the text of the existing text layer, and the field is
            // cleared for the next use.
            if (editMode == CropMode.Poster && !hasChanges2 && !autoRotate) {
                if (textLayerTool != null) {
                    textLayerTool.setText(editable.toString());
                }
                inputEditText.setText("");
            } else if (editMode == CropMode.Splicing && !hasChanges2 && !autoRotate) {
                if (adjustLayer != null) {
                    adjustLayer.setText(editable.toString());
                }
                inputEditText.setText("");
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
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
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
                            TextElement textItem = selectedImageItem.getTextElement();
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
                selectDialog.setListener(PhotoEditorActivity.this::clearProcessingData);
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
        setupSystemBars();
        measureScreen();
        initViews();
        initializeEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The crop tool is released before it is recycled, then dropped.
        if (cropTool != null) {
            cropTool.release();
            cropTool.recycleBitmaps();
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
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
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
        if (eventHandler != null) {
            eventHandler = null;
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
            adjustController.finishLayers();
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

    @Override
    protected void onPause() {
        super.onPause();
        // The hasAlpha block runs only when crop editing is active. The flag is cleared only when
        // cropTool exists, but the layers are hidden in both cases.
        if (hasAlpha) {
            if (cropTool != null) {
                hasAlpha = false;
                cropTool.stopEditing();
            }
            updateLayerVisibility(false);
        }
        // Hides the soft keyboard so it does not stay open over the paused window. Both the
        // manager and the text field must already be set up.
        if (inputMethodManager != null && inputEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPending) {
            // The value is compared with 180_000 below. Keep-screen-on and the delayed message are
            // only set up when it is under three minutes and a handler exists.
            elapsedTime = readScreenOffTimeout();
            if (elapsedTime < 180_000 && uiHandler != null) {
                lastTouchTime = System.currentTimeMillis();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Removing message 3 before posting it again leaves only one pending, so repeated
                // resumes never queue duplicates.
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        // While bottomBar3 is shown, the drop in visible window height is treated as the keyboard
        // height and used as the bar's bottom margin.
        if (bottomBar3.getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.height();
            // A height of 0 means nothing has been measured yet. The first pass only records the
            // height. Both this return and the unchanged-height return exit onResume, so the
            // applyTheme call at the end is not reached on those passes.
            if (lastWindowHeight == 0) {
                lastWindowHeight = displayHeight;
                return;
            } else {
                if (lastWindowHeight == displayHeight) {
                    return;
                }
                // Example: recorded height 1920 and visible height 1200 give a margin of 720. If
                // the window grows back, the negative difference is clamped to 0, so the margin
                // resets to 0 instead of going negative.
                int diff = lastWindowHeight - displayHeight;
                if (diff < 0) {
                    diff = 0;
                }
                int keyboardHeight = diff;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomBar3.getLayoutParams();
                // The new height is stored before the margin is applied, so the next resume
                // measures against the current layout.
                lastWindowHeight = displayHeight;
                layoutParams.bottomMargin = keyboardHeight;
                bottomBar3.setLayoutParams(layoutParams);
            }
        }
        applyTheme(currentStyle, false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pending edits are settled when the activity becomes visible again: crop editing stops,
        // history is reapplied to the current mode's provider, and both flags are cleared so this
        // runs once.
        if (hasPendingEdit) {
            if (cropTool != null) {
                hasAlpha = false;
                cropTool.stopEditing();
            }
            if (adjustController != null) {
                adjustController.exportSingle(this, bottomSheet, getItemProvider());
            }
            updateLayerVisibility(false);
            hasPendingEdit = false;
            isCropMode = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity sets hasExitAd, whatever mode is active.
        hasExitAd = true;
        // In single mode, gesture operation is re-evaluated only when the crop tool is idle: not
        // busy, not processing and not animating. Gestures are reset and disabled while a special
        // layer exists.
        if (editorConfig != null && editMode == EditorCallback.CropMode.Single && cropTool != null && !cropTool.isBusy() && !cropTool.isPendingFlag() && !cropTool.isAnimating()) {
            if (hasSpecialLayer()) {
                gestureLayout.reset();
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        // During a drag in splicing mode, the scroll view stops scrolling while the finger is on
        // an item, so the item moves instead of the page.
        if (splicingEditor != null && isAnimating) {
            if (splicingEditor.isTouchOnItem()) {
                scrollView.setCanScroll(false);
            } else {
                scrollView.setCanScroll(true);
            }
        }
        // Drag routing applies only while a shape is being dragged outside crop mode. Each mode
        // blocks clicks on its panel fragment until ACTION_UP unblocks them.
        if (shapeView != null && isAnimating && !isCropMode) {
            if (editMode == EditorCallback.CropMode.Collage) {
                if (adjustFragment != null) {
                    adjustFragment.setClickBlocked(true);
                }
                if (adjustController != null && editorView != null) {
                    consumedTouch = adjustController.hitTestLayers(event, lastZoomLevel);
                }
            } else if (editMode == EditorCallback.CropMode.Poster) {
                if (posterEditor != null && editorView != null) {
                    if (layoutFragment != null) {
                        layoutFragment.setClickBlocked(true);
                    }
                    consumedTouch = posterEditor.hitTestLayers(event, lastZoomLevel);
                }
            } else if (editMode == EditorCallback.CropMode.Splicing) {
                if (splicingEditor != null && editorView != null) {
                    if (layoutFragment2 != null) {
                        layoutFragment2.setLocked(true);
                    }
                    // Adding scrollY converts the touch from view coordinates to content
                    // coordinates. Example: touch y 300 with scrollY 1200 selects at 1500.
                    float y = scrollView.getScrollY() + event.getY();
                    consumedTouch = splicingEditor.selectAt(event.getX(), y);
                    autoScrollOnDrag(event);
                }
            }
            // consumedTouch tells the shape view whether a layer took the event. It keeps its
            // value until the reset on ACTION_UP.
            shapeView.handleTouch(event, consumedTouch);
        }
        // On ACTION_UP a drag is finished: panels are unblocked, the mode's editor commits or
        // swaps, and the drag state is cleared. Without a drag, the touch is treated as an outside
        // tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isAnimating && !isCropMode) {
                if (editMode == EditorCallback.CropMode.Collage) {
                    if (adjustFragment != null) {
                        adjustFragment.setClickBlocked(false);
                    }
                    if (adjustController != null && processingService != null) {
                        adjustController.refreshSelection();
                        adjustController.swapLayers(this);
                    }
                } else if (editMode == EditorCallback.CropMode.Poster) {
                    if (layoutFragment != null) {
                        layoutFragment.setClickBlocked(false);
                    }
                    if (posterEditor != null) {
                        posterEditor.refreshSelection();
                        posterEditor.swapLayers(this);
                    }
                } else if (editMode == EditorCallback.CropMode.Splicing) {
                    if (layoutFragment2 != null) {
                        layoutFragment2.setLocked(false);
                    }
                    if (splicingEditor != null) {
                        splicingEditor.deselectAll();
                        splicingEditor.swapItems(this);
                    }
                }
                // Clearing isAnimating and shapeView ends the drag. The next touch is only routed
                // if a new drag starts.
                isAnimating = false;
                shapeView = null;
            } else {
                handleOutsideTouch(event);
                updateBottomButtons();
            }
            // Each pending fragment is shown at most once. It needs a selection that no touch
            // consumed, and the field is nulled right after showing it.
            if (adjustFragment != null && adjustController != null && !isAnimating && !isCropMode && !consumedTouch && adjustController.hasSelectedLayer() && !adjustController.hasMovingLayer()) {
                adjustController.hideSelected();
                showFragment(adjustFragment);
                adjustFragment = null;
            }
            if (layoutFragment != null && posterEditor != null && !isAnimating && !isCropMode && !consumedTouch && posterEditor.hasSelectedLayer() && !posterEditor.hasMovingLayer()) {
                posterEditor.unlockLayers();
                showFragment(layoutFragment);
                layoutFragment = null;
            }
            if (layoutFragment2 != null && splicingEditor != null && !isAnimating && !isCropMode && !consumedTouch && splicingEditor.hasPendingItem() && !splicingEditor.hasVisibleItem()) {
                splicingEditor.resetItems();
                scrollView.setCanScroll(true);
                showFragment(layoutFragment2);
                layoutFragment2 = null;
            }
            // Reset here so the value from one gesture never leaks into the next.
            consumedTouch = false;
            if (colorPickerView != null && cropSourceHolder != null && freeEditor != null && freeEditor.hasProcessingItem()) {
                freeEditor.setVisible(false);
            }
        }
        // The event is always passed on to the superclass, even when a layer consumed it.
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgress(int progress) {
        // Applies a blur background at the given radius. The image comes from the background's own
        // path, or from the first picked image when that path is empty.
        if (backgroundEditor != null) {
            String path = backgroundEditor.getUriString();
            backgroundEditor.setShowColor(false);
            backgroundEditor.setBlurRadius(progress);
            backgroundEditor.setCustomImage(true);
            ImageSource source = null;
            if (TextUtils.isEmpty(path)) {
                // This fallback needs imageUris to hold at least one entry. An empty list throws
                // here.
                Uri imageUri = imageUris.get(0);
                source = backgroundEditor.loadFromUri(imageUri);
            } else {
                source = backgroundEditor.loadFromPath(path);
            }
            // A null source leaves the filter target unchanged.
            if (source != null) {
                setFilterTarget(source);
            }
        }
    }

    @Override
    public void onIndicatorChanged(ProgressEvent progressEvent) {
        if (adjustmentControl != null) {
            adjustmentControl.setRotation(progressEvent.progress);
        }
    }

    @Override
    public void showAd() {
        if (adHelper != null) {
            adHelper.show(this, null, 5, 1);
        }
    }

    /**
     * Wraps the picked sticker in a new text layer, registers it and makes it the filter target.
     */
    @Override
    public void onStickerSelected(StickerItem imageBean, int position) {
        StickerSource imageBeanResource = new StickerSource(imageBean);
        TextLayer layer = new TextLayer(this, editorConfig);
        // In splicing mode the layer is fixed in place, one third of the editor width in from the
        // left and that far below the current scroll. Example: width 1080 and scrollY 500 give
        // position (360, 860).
        if (editMode == EditorCallback.CropMode.Splicing) {
            float spacingLength = editorView.getEditorWidth() / 3;
            float top = scrollView.getScrollY() + spacingLength;
            layer.setMovable(false);
            layer.setPosition(spacingLength, top);
        }
        AssetRequest photoResource = layer.createItem(imageBeanResource, adjustController != null, position);

        // The layer is added to the manager before its blend processor and listeners are attached.
        layerManager.addLayer(layer);
        layer.setBlendProcessor(blendProcessor);
        layer.setEventListener(layerEventListener);
        layer.setListener(cutoutListener);
        adjustMode = true;
        if (photoResource != null) {
            setFilterTarget(photoResource);
        }
        previewImage.setVisibility(View.GONE);
        // An active gesture is reset and disabled so the new layer receives the following touches.
        if (gestureLayout.isActive()) {
            gestureLayout.reset();
            gestureLayout.setCanOperate(false);
        }
    }

    @Override
    public void showStickers(List<EditItem> editItems) {
        // A null or empty history list changes nothing.
        if (editItems != null && editItems.size() > 0) {
            if (curvesView != null && curvesView.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            undoButton2.setEnabled(true);
            // Redo is disabled only while pendingCount is non-zero. Otherwise its state is left as
            // it was.
            if (pendingCount != 0) {
                redoButton.setEnabled(false);
            }
            if (isButtonVisible) {
                adjustMode = true;
                previewImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the object backing the current mode. Modes not listed here, such as None, get null,
     * so callers must handle that.
     */
    @Override
    public ItemProvider getItemProvider() {
        if (editMode == EditorCallback.CropMode.Single) {
            return cropTool;
        } else if (editMode == EditorCallback.CropMode.Collage) {
            return adjustController;
        } else if (editMode == EditorCallback.CropMode.Free) {
            return freeEditor;
        } else if (editMode == EditorCallback.CropMode.Poster) {
            return posterEditor;
        } else if (editMode == EditorCallback.CropMode.Splicing) {
            return splicingEditor;
        }
        return null;
    }

    private void setStateHolder(LoadingListener exportHelper) {
        this.exportHelper = exportHelper;
    }

    private void setBrushController(BrushController brushController) {
        this.brushController = brushController;
    }

    private void setToolPanel(SelectionListener saveController) {
        this.saveController = saveController;
    }

    private void setResultHandler(UriListener previewController) {
        this.previewController = previewController;
    }

    private void setBlendProcessor(StickerListener blendProcessor) {
        this.blendProcessor = blendProcessor;
    }

    private void setMenuController(OpacityControl editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    public void setEraserMode(boolean erase) {

    }

    /**
     * processingService must be set before this is called. It is dereferenced without a check.
     */
    @Override
    public void showItemLists(List<EditResult> resultList, List<SketchFilterItem> allSketchFilterItem) {
        processingService.loadItems(resultList, allSketchFilterItem);
    }

    @Override
    public void onSeekStarted(IndicatorSeekBar seekParams) {

    }

    @Override
    public AdjustTool getAdjustTool() {
        return toolListener;
    }

    /**
     * refreshFragments and refreshPanels do the same thing, both using the current needsRefresh
     * flag.
     */
    @Override
    public void refreshFragments() {
        animateMultipleFragment(needsRefresh);
    }

    @Override
    public void hideProgress() {
        fragmentPending = true;
    }

    @Override
    public ZoomControl getBorderTool() {
        return toolbarListener;
    }

    @Override
    public ToolHost getCurvesHost() {
        return itemSetCallback;
    }

    @Override
    public ToolPanel getColorHost() {
        return panelCallback;
    }

    @Override
    public Toggle getFrameHost() {
        return sheetListener;
    }

    @Override
    public BackgroundLayer getTextureTool() {
        return backgroundEditor;
    }

    @Override
    public EffectHost getStickerHost() {
        return backgroundListener;
    }

    @Override
    public void refreshPanels() {
        animateMultipleFragment(needsRefresh);
    }

    @Override
    public CropHost getCropHost() {
        return cropController;
    }

    @Override
    public void unlockActions() {
        actionLocked = false;
    }

    @Override
    public StickerHost getMosaicHost() {
        return filterCallback;
    }

    @Override
    public EditorCallback.ViewMode getViewMode() {
        return colorTheme;
    }

    @Override
    public EditorControl getShapeHost() {
        return colorListener;
    }

    @Override
    public StickerList getBlurTool() {
        return hslListener;
    }

    @Override
    public SlideControl getSplitHost() {
        return zoomListener;
    }

    @Override
    public BeautyHost getBeautyHost() {
        return eventHandler;
    }

    @Override
    public EditorCallback.CropMode getLayoutMode() {
        return editMode;
    }

    @Override
    public LayerHost getPosterHost() {
        return editorView;
    }

    @Override
    public SliderControl getEraserHost() {
        return rotateListener;
    }

    @Override
    public ToolbarListener getLayerHost() {
        return seekBarListener;
    }

    @Override
    public ImageAdjustHost getHslHost() {
        return drawableListener;
    }

    @Override
    public PhotoHost getSkyHost() {
        return tabItemCallback;
    }

    @Override
    public EditorCurvesView getCurvesView() {
        return curvesView;
    }

    @Override
    public FilterHost getLutHost() {
        return stickerCallback;
    }

    @Override
    public TextHost getTextHost() {
        return textListener2;
    }

    @Override
    public OverlayCallback getDoodleHost() {
        return filterCallback2;
    }

    @Override
    public FilterControl getPanelHost() {
        return whiteBalanceListener;
    }

    /**
     * getRetouchHost returns the same cropTool that getItemProvider returns in single mode.
     */
    @Override
    public ReplaceListener getRetouchHost() {
        return cropTool;
    }

    @Override
    public EffectCallback getAdjustHost() {
        return adjustCallback;
    }

    @Override
    public SimpleCallback getExportHost() {
        return editListener;
    }

    /**
     * getMaskHost, getZoomTool and getItemProvider in collage mode all hand out the same
     * adjustController.
     */
    @Override
    public AdjustHost getMaskHost() {
        return adjustController;
    }

    @Override
    public MaskHost getWatermarkHost() {
        return gestureListener;
    }

    @Override
    public ColorHost getFilterHost() {
        return editorStateListener;
    }

    @Override
    public EditState getZoomTool() {
        return adjustController;
    }

    @Override
    public void setSaving(boolean saving) {
        // progressBar must already exist. Saving shows it, and anything else hides it with GONE.
        progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isEdited() {
        return isReady;
    }

    /**
     * Receives save results. With autoSave set, the uri is forwarded to the preview. With autoSave
     * clear, one save is handled specially and autoSave is turned back on.
     */
    private class ImageSaveListener implements RequestListener, BitmapConsumer<Uri> {

        @Override
        public void accept(Uri uri) {
            if (autoSave) {
                // Callbacks can arrive after the activity is destroyed, so forwarding is skipped
                // then.
                if (previewController != null && !PhotoEditorActivity.this.isDestroyed()) {
                    previewController.onUriChanged(uri);
                }
            } else {
                // autoSave is restored first, so only this one save is treated as a manual save.
                autoSave = true;
                // When finishing after a save, this activity closes and a new editor opens on the
                // saved image with request code 17, carrying over this editor's settings.
                if (isFinishAfterSave) {
                    PhotoEditorActivity.this.finish();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    new com.fenvaro.lib.photos.editor.EditorConfig.EditorBuilder(PhotoEditorActivity.this)
                            .setImageUris(uris)
                            .setEditorStyle(com.fenvaro.lib.photos.editor.EditorConfig.getDefaultTheme())
                            .setRequestCode(17)
                            .setShowStyle(canRedo)
                            .setFunctionType(editorKey)
                            .setIntentUri(callerTag)
                            .setIntentFrom(callerSource)
                            .setDownloadTipContent(downloadTipContent)
                            .setDownloadTipTitle(outputPath)
                            .setJumpAppTipTitle(jumpAppTipTitle)
                            .setJumpAppIcon(requestCode)
                            .setTransparentBackground(animateTransitions)
                            .setDomestic(isDomestic)
                            .setUseCutoutLib(isAdEnabled)
                            .setFollowSystem(followSystem)
                            .setGoBeauty(isNoAds)
                            .setShowSetting(showSetting)
                            .setEditorType(editModeName)
                            .setImageFormat(imageFormatValue)
                            .setSelectPath(selectPath)
                            .setSavePath(savePath)
                            .build()
                            .start();
                } else {
                    // isPendingQuit is cleared before the ad is shown, so the post-save ad appears
                    // at most once per quit. It needs a manager, a helper and a non-null uri.
                    if (isPendingQuit) {
                        isPendingQuit = false;
                        AdManager adManager = PickerProvider.getInstance();
                        if (adManager != null) {
                            AdHelper adHelper = adManager.getAdHelper();
                            if (adHelper != null && uri != null) {
                                adHelper.showAfterSave(PhotoEditorActivity.this, uri);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onRequestItemChanged(Request mRequest, int index) {
            // The same destroyed check as in accept, so index updates stop once the activity is
            // gone.
            if (previewController != null && !PhotoEditorActivity.this.isDestroyed()) {
                previewController.onIndexChanged(index);
            }
        }

        @Override
        public void onRequestFailed() {
            // The application context is used so the toast does not depend on this activity, which
            // may already be finishing.
            Toast.makeText(getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }
    }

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
                hasBackground = com.fenvaro.lib.photos.editor.EditorConfig.isAdsEnabled();
                // Ads are switched off for multi-image editing, except in Single and Poster modes.
                if (hasBackground
                        && editMode != EditorCallback.CropMode.Single
                        && editMode != EditorCallback.CropMode.Poster
                        && imageUris.size() > 1) {
                    com.fenvaro.lib.photos.editor.EditorConfig.setAdsEnabled(false);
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
