/*
 * Lets the user pick a filter category, then a style in it, and applies the choice to the photo or
 * photos through the host's ItemProvider, with a seek bar for intensity and confirm or cancel
 * buttons. onCreate reads the host activity and theme. onViewCreated builds the lists, and
 * loadCategories fills them from the ArtPresets tables and restores the last filter from the edit
 * history. Choosing a style fills editFilter, merges it into activeFilters and hands the rendered
 * results back to the host. Confirming compares editFilter with savedFilter and records a history
 * step only when they differ.
 */
package com.fenvaro.lib.photos.editor.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.adapter.CategoryFxAdapter;
import editor.adapter.FilterAdapter;
import presets.ArtPresets;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.editor.RotateControl;
import app.editor.ToolbarListener;
import app.filter.effects.FilterConfigs;
import app.filter.SketchFilterItem;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.FxHistoryItem;
import editor.history.HistoryStep;
import app.imageprocess.ImageProcess;
import editor.FilterCategory;
import model.FilterItem;
import editor.ProcessFlags;
import common.util.EditResult;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;
import device.navigation.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar events route to setRotation and setFlip: progress changes go to setRotation, and a
 * released touch goes to setFlip.
 */
public class StyleFilterFragment extends Fragment implements View.OnClickListener, CategoryFxAdapter.OnCategorySelectedListener, FilterAdapter.FilterListener, RotateControl, SeekBar.OnSeekBarChangeListener {
    private ConstraintLayout rootLayout;
    private RecyclerView categoryList;
    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private RecyclerView styleList;
    private LinearLayoutCompat bottomBar;
    private TextView titleText;
    private ImageView resetButton;
    private boolean pendingCommit = false;
    private List<FilterCategory> categories = new ArrayList<>();

    /**
     * Index of the category whose styles were last shown in the style list; -1 until a non-zero
     * category is opened.
     */
    private int lastCategory = -1;
    /**
     * filterCategory and filterStyle locate the applied style as category index and position in
     * that category's list; filterStyle -1 means no style, which also keeps the seek bar disabled.
     */
    private int filterCategory = 0;
    private int filterStyle = -1;
    /**
     * Category highlighted in the category list; it is restored from history in loadCategories.
     */
    private int currentCategory = 0;
    private CategoryFxAdapter categoryAdapter;

    private FilterAdapter styleAdapter;
    private List<FilterItem> currentStyles;
    private RelativeLayout styleContainer;
    /**
     * Set only while the collapse animation runs, so only a collapse blocks further calls to
     * animateStyleList.
     */
    private boolean animating;
    private AppCompatSeekBar intensitySeekBar;
    private AppCompatTextView valueText;
    /**
     * Filter strength from 0 to 1, taken as seek bar progress / 100.
     */
    private float intensity = 1.0f;
    /**
     * Raised before a programmatic setProgress so the next setRotation skips re-enabling the seek
     * bar; setRotation clears it again.
     */
    private boolean suppressSeekCallback = false;
    private EditorCallback.ViewMode themeStyle = EditorCallback.ViewMode.DEFAULT;
    /**
     * Defaults used unless the host reports the WHITE view mode.
     */
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private EditorCallback editorHost;
    private EditorCallback.CropMode editMode;
    private EditHistory filterSet;
    private ToolbarListener intensityConfig;
    /**
     * These final fields have constant initializers, so they are constant variables and can serve
     * as switch case labels in applyArtStyle.
     */
    private final String artKey1 = "ART_101";
    private final String artKey2 = "ART_102";
    private final String artKey3 = "ART_103";
    private final String artKey4 = "ART_104";
    private final String artKey5 = "ART_105";
    private boolean artMode = false;
    private FilterItem selectedStyle;
    private boolean sketchApplied = false;
    /**
     * Working list of LUT, SKETCH and FOGGED parameters sent to filterItems; it is seeded from the
     * current history step, and updateActiveFilter adds an entry for a type only when none exists.
     */
    private List<SketchFilterItem> activeFilters = new ArrayList<>();
    /**
     * Parameters of the current choice; when updateActiveFilter adds it to activeFilters it is the
     * object itself, so later changes to editFilter also change that entry.
     */
    private SketchFilterItem editFilter = new SketchFilterItem();
    /**
     * Parameters of the last saved FILTERS step; the baseline for hasFilterChanged and for the
     * seek bar position shown on open.
     */
    private SketchFilterItem savedFilter = new SketchFilterItem();
    private ProcessFlags renderOptions = new ProcessFlags();
    /**
     * Filter types rendered by applyDefaultPreview when the art category opens.
     */
    private ImageProcess.FilterType[] styleTypes = new ImageProcess.FilterType[]{ImageProcess.FilterType.SKETCH, ImageProcess.FilterType.FOGGED};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host is optional; without it editorHost stays null and theme, mode and history keep
        // their defaults.
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }
        if (editorHost != null) {
            themeStyle = editorHost.getViewMode();
            editMode = editorHost.getLayoutMode();
            filterSet = editorHost.getEditHistory();
        }
        if (themeStyle == EditorCallback.ViewMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.whiteThemeTint);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.styleFilterFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(ViewIds.root);
        cancelButton = view.findViewById(ViewIds.cancel);
        confirmButton = view.findViewById(ViewIds.confirm);
        styleList = view.findViewById(ViewIds.styleList);
        titleText = view.findViewById(ViewIds.title);
        LinearLayoutManager styleLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        styleList.setLayoutManager(styleLayout);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        categoryList = view.findViewById(ViewIds.categoryList);
        styleContainer = view.findViewById(ViewIds.styleContainer);
        resetButton = view.findViewById(ViewIds.styleBack);
        resetButton.setOnClickListener(this);
        intensitySeekBar = view.findViewById(ViewIds.intensitySeekBar);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(ViewIds.intensityValue);
        bottomBar = view.findViewById(ViewIds.bottomBar);
        // Must run before the adapters are built: categories.get(0) below needs at least one
        // category, and filterStyle and savedFilter must be restored before the seek bar is set.
        loadCategories();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(manager);
        categoryAdapter = new CategoryFxAdapter(getContext(), categories);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setOnCategorySelectedListener(this);
        styleAdapter = new FilterAdapter(getActivity(), categories.get(0).getFilterItems());
        styleAdapter.setColors(themeStyle, tintColor, backgroundColor);
        styleList.setAdapter(styleAdapter);
        styleAdapter.setFilterListener(this);
        if (editorHost != null) {
            intensityConfig = editorHost.getLayerHost();
        }
        if (intensityConfig != null) {
            intensitySeekBar.setEnabled(filterStyle != -1);
            // setProgress calls onProgressChanged when the value changes, so the flag keeps that
            // call from re-enabling the bar.
            suppressSeekCallback = true;
            // Example: a saved intensity of 0.734 rounds to 73, so intensity becomes 0.73 and the
            // bar shows 73; with no restored style the bar starts at 100.
            int restored = filterStyle != -1 ? Math.round(savedFilter.getIntensity() * 100) : 100;
            intensity = restored / 100.0f;
            intensitySeekBar.setProgress(restored);
            valueText.setText(restored + "");
        }
        categoryAdapter.setSelected(currentCategory);
        applyThemeColors();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (intensityConfig != null) {
            intensityConfig = null;
        }

    }

    @Override
    public void onCategorySelected(int position) {
        currentCategory = position;
        // Category 0 acts as "no filter": all LUT, FOGGED and SKETCH strengths drop to zero, the
        // image is re-rendered and the seek bar resets to 100 and is disabled.
        if (position == 0) {
            ItemProvider repo = editorHost.getItemProvider();
            resetFilterIntensities();
            renderOptions.setFlags(false, true, false);
            List<EditResult> results = repo.filterItems(activeFilters, renderOptions);
            // One result replaces the filter target, several are shown as a list, and an empty
            // result changes nothing.
            if (results.size() == 1) {
                editorHost.setFilterTarget(results.get(0));
            } else if (results.size() > 1) {
                editorHost.showFilters(results);
            }
            if (intensityConfig != null) {
                filterStyle = -1;
                suppressSeekCallback = true;
                intensity = 1.0f;
                intensitySeekBar.setProgress(100);
                valueText.setText("100");
                intensitySeekBar.setEnabled(filterStyle != -1);
                styleAdapter.setSelected(-1);
            }
        } else {
            // Any other category swaps the category list for its style list, which grows into
            // view.
            categoryList.setVisibility(View.INVISIBLE);
            styleContainer.setVisibility(View.VISIBLE);
            styleList.scrollToPosition(0);
            animateStyleList(250, true, true);
            if (categories != null) {
                currentStyles = categories.get(position).getFilterItems();
                styleAdapter.setItems(currentStyles);
            }
            if (styleAdapter != null) {
                // The applied style stays highlighted only when its own category is shown again.
                if (position == filterCategory) {
                    styleAdapter.setSelected(filterStyle);
                } else {
                    styleAdapter.setSelected(-1);
                }
            }
            lastCategory = position;

            String label = getResources().getString(categories.get(position).getTitleId());
            // A category labelled "BW" shows the blackWhite string as its title.
            if ("BW".equals(label)) {
                titleText.setText(getResources().getString(StringResIds.blackWhite));
            } else {
                titleText.setText(label);
            }
            String titleArt = getResources().getString(StringResIds.artCategory);
            // The art category is found by matching its label to the art string; it starts at half
            // strength and first renders the default sketch and fog previews.
            if (!TextUtils.isEmpty(titleArt) && titleArt.equals(label)) {
                artMode = true;
                intensity = 0.5f;
                applyDefaultPreview();

            } else {
                artMode = false;
            }

        }
    }

    @Override
    public void onFilterItemSelected(int position, FilterItem item) {
        this.filterStyle = position;
        this.selectedStyle = item;
        // Art styles start at 50 and others at 100; when the value changes, setProgress calls
        // setRotation, which updates intensity before the style is applied below.
        if (intensityConfig != null) {
            if (artMode) {
                intensitySeekBar.setProgress(50);
                valueText.setText("50");
            } else {
                intensitySeekBar.setProgress(100);
                valueText.setText("100");
            }
            intensitySeekBar.setEnabled(filterStyle != -1);
        }
        // currentStyles is set only once a non-zero category has been opened, so a style counts as
        // applied only from a shown style list.
        if (currentStyles != null) {
            filterCategory = lastCategory;

            if (artMode) {
                applyArtStyle(item);
            } else {
                applyStyle(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel restores the templates and hands this fragment back to the host; the edits stay
        // unsaved.
        if (id == ViewIds.cancel) {
            pendingCommit = true;
            if (editorHost != null) {
                applyOriginal();
            }
        } else if (id == ViewIds.confirm) {
            // Confirm saves the filter when it changed, then hands this fragment back to the host.
            pendingCommit = true;
            if (editorHost != null) {
                commitEdits(false);
                editorHost.showFragment(this);
            }
        } else if (id == ViewIds.styleBack) {
            // Back re-highlights the category that holds the applied filter, even if the user
            // browsed another one.
            if (categoryAdapter != null) {
                int targetCategory = categoryAdapter.getSelected();
                if (targetCategory != filterCategory) {
                    categoryAdapter.setSelected(filterCategory);
                }
            }
            titleText.setText(getResources().getString(StringResIds.filterTitle));
            // With no filter applied, the unfiltered templates are shown again.
            if (filterCategory == 0 && filterStyle == -1 && editorHost != null) {
                ItemProvider repo = editorHost.getItemProvider();
                if (repo != null) {
                    List<EditItem> stickers = repo.getTemplates();
                    editorHost.showTemplates(stickers, true);
                }
            }
            animateStyleList(250, false, true);
        }
    }

    private void applyDefaultPreview() {
        // Builds one default item for each type in styleTypes (SKETCH then FOGGED), renders each,
        // and gives the host both results and items.
        List<SketchFilterItem> filters = new ArrayList<>();
        for (ImageProcess.FilterType type : styleTypes) {
            SketchFilterItem item = new SketchFilterItem();
            item.setFilterId(type);
            filters.add(item);
        }
        ItemProvider singlePhoto = editorHost.getItemProvider();
        List<EditResult> results = singlePhoto.filterItems(filters, renderOptions);
        editorHost.showItemLists(results, filters);
    }

    private void animateStyleList(int durationMillis, boolean forward, boolean moveDown) {
        if (animating) {
            return;
        }
        AnimationSet animations = new AnimationSet(true);
        // Expanding fades in and widens the container from 30% to full width about its centre;
        // collapsing fades out and narrows it to zero.
        if (forward) {
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(durationMillis);
            animations.addAnimation(alpha);
            ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(durationMillis);
            animations.addAnimation(scale);
            styleContainer.startAnimation(animations);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(durationMillis);
            animations.addAnimation(alpha);
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(durationMillis);
            animations.addAnimation(scale);

            // Show the category list again once the style list has collapsed
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryList.setVisibility(View.VISIBLE);
                    styleContainer.setVisibility(View.GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            styleContainer.startAnimation(animations);
        }
    }

    /**
     * Shows the unfiltered templates, then passes this fragment to the host's showFragment.
     */
    private void applyOriginal() {
        if (editorHost != null) {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                List<EditItem> stickers = repo.getTemplates();
                editorHost.showTemplates(stickers, true);
            }
            editorHost.showFragment(this);
        }
    }

    private void applyStyle(FilterItem item) {
        if (editorHost == null || item == null) {
            return;
        }
        selectedStyle = item;
        // An item named "ORIGIN" shows the unfiltered templates instead of rendering a LUT.
        if (item.getName() != null && item.getName().equals("ORIGIN")) {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                List<EditItem> stickers = repo.getTemplates();
                editorHost.showTemplates(stickers, true);
            }
        } else {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                // The LUT comes from the style's id; in single-photo mode fog and sketch are
                // zeroed so only the LUT shows.
                editFilter.setLut(selectedStyle.getStyleId());
                editFilter.setIntensity(intensity);
                editFilter.setFilterId(ImageProcess.FilterType.LUT);
                if (editMode == EditorCallback.CropMode.Single) {
                    zeroIntensityFor(ImageProcess.FilterType.FOGGED, ImageProcess.FilterType.SKETCH, false);
                    renderOptions.setFlags(false, true, false);
                } else {
                    renderOptions.setFlags(false, false, false);
                }
                // The LUT entry is merged into activeFilters before rendering, so the whole list,
                // including zeroed entries, is sent to filterItems.
                updateActiveFilter(ImageProcess.FilterType.LUT, editFilter);
                List<EditResult> results = repo.filterItems(activeFilters, renderOptions);
                if (results.size() == 1) {
                    editorHost.setFilterTarget(results.get(0));
                } else if (results.size() > 1) {
                    editorHost.showFilters(results);
                }
            }
        }
    }

    /**
     * The key must not be null, since a switch on a null String throws NullPointerException.
     * ART_101 gives a colour sketch, ART_102 a sketch with colour off, and ART_103 fog; other keys
     * do nothing. Placing default before ART_103 does not affect matching.
     */
    private void applyArtStyle(FilterItem item) {
        selectedStyle = item;
        if (selectedStyle != null) {
            String key = selectedStyle.getName();
            switch (key) {
                case artKey1:
                    applySketch(true, true);
                    break;
                case artKey2:
                    applySketch(false, true);
                    break;
                default:
                    break;
                case artKey3:
                    applyFogged(true);
                    break;
            }
        }
    }

    /**
     * useColor picks a colour sketch; isEnable sets whether the seek bar is enabled. LUT and
     * FOGGED entries drop to zero strength and are marked as sketch-based before the sketch entry
     * is merged.
     */
    private void applySketch(boolean useColor, boolean isEnable) {
        sketchApplied = true;
        if (intensityConfig != null) {
            intensitySeekBar.setEnabled(isEnable);
        }
        if (editorHost != null) {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                editFilter.setIntensity(intensity);
                editFilter.setUseSketch(true);
                editFilter.setFilterId(ImageProcess.FilterType.SKETCH);
                editFilter.setColorSketch(useColor);
                zeroIntensityFor(ImageProcess.FilterType.LUT, ImageProcess.FilterType.FOGGED, true);
                updateActiveFilter(ImageProcess.FilterType.SKETCH, editFilter);
                renderOptions.setFlags(false, true, false);
                List<EditResult> results = repo.filterItems(activeFilters, renderOptions);
                if (results.size() == 1) {
                    editorHost.setFilterTarget(results.get(0));
                } else if (results.size() > 1) {
                    editorHost.showFilters(results);
                }
            }
        }
    }

    /**
     * Renders fog alone: LUT and SKETCH entries are zeroed and marked as not sketch-based, then
     * the FOGGED entry is merged and rendered.
     */
    private void applyFogged(boolean useSketch) {
        if (editorHost != null) {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                editFilter.setIntensity(intensity);
                editFilter.setUseSketch(false);
                editFilter.setFilterId(ImageProcess.FilterType.FOGGED);
                zeroIntensityFor(ImageProcess.FilterType.LUT, ImageProcess.FilterType.SKETCH, false);
                updateActiveFilter(ImageProcess.FilterType.FOGGED, editFilter);
                renderOptions.setFlags(false, true, false);
                List<EditResult> results = repo.filterItems(activeFilters, renderOptions);
                if (results.size() == 1) {
                    editorHost.setFilterTarget(results.get(0));
                } else if (results.size() > 1) {
                    editorHost.showFilters(results);
                }
            }
        }
    }

    private void loadCategories() {
        // The tables are parallel: index i is a category and j a style, so the inner arrays of
        // style ids, file names and levels must match in length.
        int[] categoryTitleIds = ArtPresets.TABLE.getTitleIds();
        int[][] categoryStyleIds = ArtPresets.TABLE.getLutIds();
        int[] categoryLabelIds = ArtPresets.TABLE.getLabelIds();
        int[] categoryDrawableIds = ArtPresets.TABLE.getIconIds();
        String[] categoryNames = ArtPresets.TABLE.getCodePrefixes();
        String[][] categoryFilePaths = ArtPresets.TABLE.getFileNames();
        int[][] categoryLevels = ArtPresets.TABLE.getLevels();
        for (int i = 0; i < categoryTitleIds.length; i++) {
            FilterCategory category = new FilterCategory();
            category.setTitleId(categoryTitleIds[i]);
            category.setLabelId(categoryLabelIds[i]);
            category.setIconId(categoryDrawableIds[i]);
            List<FilterItem> filterItems = new ArrayList<>();
            for (int j = 0; j < categoryStyleIds[i].length; j++) {
                FilterItem item = new FilterItem();
                item.setStyleId(categoryStyleIds[i][j]);
                // Item names get a three-digit suffix: 101..109, then 110 onwards
                if (j < 9) {
                    // For a prefix ART_, j = 0 gives ART_101 and j = 2 gives ART_103, the names
                    // applyArtStyle matches.
                    item.setName(categoryNames[i] + "10" + (j + 1));
                } else {
                    item.setName(categoryNames[i] + "1" + (j + 1));
                }
                item.setFileName(categoryFilePaths[i][j]);
                item.setLevel(categoryLevels[i][j]);
                item.setIcon(categoryDrawableIds[i]);
                item.setVisible(true);
                filterItems.add(item);
            }
            // The origin item goes in front, so each style's list position is one more than its
            // index in the style id array.
            FilterItem origin = new FilterItem(DrawableIds.originFilter, " ", categoryDrawableIds[i], true, 0);
            filterItems.add(0, origin);
            category.setFilterItems(filterItems);
            category.setStyleIds(categoryStyleIds[i]);
            // The art category is only offered when editing a single photo
            if (categoryLabelIds[i] == StringResIds.artCategory) {
                if (editMode == EditorCallback.CropMode.Single) {
                    categories.add(category);
                }
            } else {
                categories.add(category);
            }
        }
        if (editorHost != null) {
            EditHistory history = editorHost.getEditHistory();
            if (history != null) {
                HistoryStep store = history.getCurrentStep();
                // The current step's filters are added through copy(), so the working list starts
                // from the state already in history.
                for (SketchFilterItem stored : store.getProcessList()) {
                    activeFilters.add(stored.copy());
                }
                // The last FILTERS step supplies the category and style positions and the saved
                // parameters used as the change baseline.
                HistoryStep filterStep = history.findLastStep(EditHistory.EditTool.FILTERS);
                if (filterStep != null && filterStep.getFxHistoryItem() != null) {
                    FxHistoryItem item = filterStep.getFxHistoryItem();
                    currentCategory = item.getPosition();
                    filterCategory = currentCategory;
                    filterStyle = item.getDetailPosition();
                    SketchFilterItem param = filterStep.getGpuParameter();
                    if (param != null) {
                        savedFilter.setIntensity(param.getIntensity());
                        savedFilter.setFilterId(param.getFilterId());
                        savedFilter.setUseSketch(param.getUseSketch());
                        savedFilter.setColorSketch(param.getColorSketch());
                        savedFilter.setLut(param.getLut());
                    }
                    // The restored positions index the rebuilt lists, so they assume the same
                    // categories and origin item as when they were saved.
                    if (currentCategory >= 0 && filterStyle >= 0) {
                        selectedStyle = categories.get(currentCategory).getFilterItems().get(filterStyle);
                    }
                } else{
                    // Without a saved filter step, a single default LUT item is rendered and
                    // handed to the host.
                    List<SketchFilterItem> filters = new ArrayList<>();
                    SketchFilterItem defaultItem = new SketchFilterItem();
                    defaultItem.setFilterId(ImageProcess.FilterType.LUT);
                    filters.add(defaultItem);
                    ItemProvider singlePhoto = editorHost.getItemProvider();
                    List<EditResult> results = singlePhoto.filterItems(filters, renderOptions);
                    editorHost.showItemLists(results, filters);
                }
            }
        }
    }

    @Override
    public void setRotation(int progress) {
        // Called for every progress change, e.g. progress 73 sets intensity 0.73; only
        // single-photo, non-art mode re-renders here, live.
        intensity = progress / 100.0f;
        if (!artMode && editorHost.getLayoutMode() == EditorCallback.CropMode.Single) {
            applyLutStyle();
        }
        // After a programmatic setProgress the bar's enabled state is left as the caller set it.
        if (intensityConfig != null && !suppressSeekCallback) {
            intensitySeekBar.setEnabled(filterStyle != -1);
        }
        valueText.setText(progress + "");
        // The suppression lasts for one call only.
        suppressSeekCallback = false;
    }

    private void applyLutStyle() {
        // Needs a chosen style, because filterStyle -1 or a null selectedStyle leaves nothing to
        // render.
        if (editorHost != null && filterStyle != -1 && selectedStyle != null) {
            ItemProvider repo = editorHost.getItemProvider();
            if (repo != null) {
                editFilter.setLut(selectedStyle.getStyleId());
                editFilter.setIntensity(intensity);
                editFilter.setUseSketch(false);
                editFilter.setFilterId(ImageProcess.FilterType.LUT);
                if (editMode == EditorCallback.CropMode.Single) {
                    zeroIntensityFor(ImageProcess.FilterType.FOGGED, ImageProcess.FilterType.SKETCH, false);
                    renderOptions.setFlags(false, true, false);
                } else {
                    renderOptions.setFlags(false, false, false);
                }
                updateActiveFilter(ImageProcess.FilterType.LUT, editFilter);
                List<EditResult> results = repo.filterItems(activeFilters, renderOptions);
                if (results.size() == 1) {
                    editorHost.setFilterTarget(results.get(0));
                } else if (results.size() > 1) {
                    editorHost.showFilters(results);
                }
            }
        }
    }

    @Override
    public void setFlip(int progress) {
        // Called when a touch is released: art styles re-render at the new strength, and in
        // multi-photo mode the LUT updates only here, not during dragging.
        intensity = progress / 100.0f;
        if (artMode) {
            applyArtStyle(selectedStyle);
        } else {
            if (editorHost.getLayoutMode() != EditorCallback.CropMode.Single) {
                applyLutStyle();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        setFlip(progress);
    }

    private void updateActiveFilter(ImageProcess.FilterType type, SketchFilterItem entry) {
        // Copies the new values into the first entry of the same type, or else adds the given
        // entry itself.
        if (BitmapLoader.hasFilterType(type, activeFilters)) {
            for (SketchFilterItem item : activeFilters) {
                if (item.getFilterId() == type) {
                    item.setFilterId(type);
                    item.setLut(entry.getLut());
                    item.setUseSketch(entry.getUseSketch());
                    item.setColorSketch(entry.getColorSketch());
                    item.setIntensity(entry.getIntensity());
                    break;
                }
            }
        } else {
            activeFilters.add(entry);
        }
        // In multi-photo mode the list is written to the edit history at once; single-photo mode
        // records it only through saveFilterState.
        if (editorHost != null && filterSet != null) {
            EditorCallback.CropMode mode = editorHost.getLayoutMode();
            if (mode != EditorCallback.CropMode.Single) {
                filterSet.setProcessList(activeFilters);
            }
        }
    }

    /**
     * Zeroing keeps the entries in the list, so they still reach the renderer at zero strength.
     */
    private void resetFilterIntensities() {
        for (SketchFilterItem filter : activeFilters) {
            if (filter.getFilterId() == ImageProcess.FilterType.LUT || filter.getFilterId() == ImageProcess.FilterType.FOGGED || filter.getFilterId() == ImageProcess.FilterType.SKETCH) {
                filter.setIntensity(0.0f);
            }
        }
    }

    /**
     * Zeroes both given types and sets their sketch flag to useSketch.
     */
    private void zeroIntensityFor(ImageProcess.FilterType type1, ImageProcess.FilterType type2, boolean useSketch) {
        for (SketchFilterItem filter : activeFilters) {
            if (filter.getFilterId() == type1 || filter.getFilterId() == type2) {
                filter.setIntensity(0.0f);
                filter.setUseSketch(useSketch);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setRotation(progress);
    }

    private void saveFilterState() {
        if (editorHost != null) {
            // Stores the category and style positions that loadCategories reads back to restore
            // the selection next time.
            HistoryStep store = new HistoryStep();
            store.setId(EditHistory.EditTool.FILTERS);
            FxHistoryItem item = new FxHistoryItem();
            item.setId(editFilter.getFilterId());
            item.setPosition(filterCategory);
            item.setDetailPosition(filterStyle);
            item.setGpuParameter(editFilter);
            store.setFxHistoryItem(item);
            store.setGpuParameter(editFilter);
            store.setProcessList(activeFilters);
            editorHost.setEditMode(store);
        }
    }

    private boolean hasFilterChanged() {
        if (savedFilter != null && editFilter != null) {
            // Fields are compared exactly, floats included: a saved intensity of 1.0 against 0.99
            // counts as a change.
            return savedFilter.getIntensity() != editFilter.getIntensity() || savedFilter.getFilterId() != editFilter.getFilterId() || savedFilter.getLut() != editFilter.getLut() || savedFilter.getColorSketch() != editFilter.getColorSketch() || savedFilter.getUseSketch() != editFilter.getUseSketch();
        }
        return false;
    }

    private void applyThemeColors() {
        // The default theme keeps the layout's own colours; any other mode applies the chosen tint
        // and background.
        if (themeStyle != EditorCallback.ViewMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(tintColor);
            confirmButton.setColorFilter(tintColor);
            titleText.setTextColor(tintColor);
            resetButton.setImageResource(DrawableIds.whiteThemeBack);

        }
    }

    /**
     * apply set to true saves the change without showing stickers; with no change, only the
     * unfiltered templates are shown.
     */
    public void commitEdits(boolean apply) {
        ItemProvider repo = editorHost.getItemProvider();
        if (repo != null) {
            if (hasFilterChanged()) {
                saveFilterState();
                if (!apply) {
                    List<EditItem> stickers = repo.getTemplates();
                    editorHost.showStickers(stickers);
                }
            } else {
                List<EditItem> stickers = repo.getTemplates();
                editorHost.showTemplates(stickers, true);
            }
        }
    }
}
