/*
 * Drives the editor's filter panel. It builds categories of filter items from a preset table and
 * lets the user open a category and pick an item, which is applied through the host activity's
 * item provider. Each pick rewrites currentFilter and merges it into appliedFilters, a combined
 * filter list seeded from the current edit-history step, then asks the provider to render that
 * list with filterOptions. The two slider callbacks rescale intensity and re-apply the current
 * choice. Confirm records a FILTERS history step only when currentFilter differs from savedFilter,
 * while cancel, or leaving the view unconfirmed, shows the host's templates again. onCreate
 * captures the host and edit mode that loadCategories later depends on.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import editor.adapter.CategoryFxAdapter;
import editor.adapter.FilterAdapter;

import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.editor.RotateControl;
import app.editor.ToolbarListener;

import app.filter.SketchFilterItem;
import app.filter.effects.FilterConfigs;
import app.imageprocess.ImageProcess;

import common.util.EditResult;

import device.navigation.BitmapLoader;

import editor.FilterCategory;
import model.FilterItem;
import editor.ProcessFlags;

import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.FxHistoryItem;
import editor.history.HistoryStep;

import presets.ArtPresets;

import java.util.ArrayList;
import java.util.List;

public class FilterPanelFragment extends Fragment implements View.OnClickListener, CategoryFxAdapter.OnCategorySelectedListener, FilterAdapter.FilterListener, RotateControl {

    /**
     * Filled by loadCategories. Position 0 is handled separately in onCategorySelected and never
     * opens the item panel.
     */
    private List<FilterCategory> categories = new ArrayList<>();
    private CategoryFxAdapter categoryAdapter;
    private FilterAdapter filterAdapter;
    private ImageView previewIcon;
    private ToolbarListener panelController;
    private ConstraintLayout rootLayout;
    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private RecyclerView itemRecycler;
    private TextView titleView;
    private RecyclerView categoryRecycler;
    private RelativeLayout filterPanel;
    /**
     * Set by both the cancel and the confirm button, so onDestroyView restores the templates only
     * when the panel is left without either.
     */
    private boolean confirmed = false;
    /**
     * Category whose item panel is open. It is copied into savedFilterIndex when an item is
     * picked.
     */
    private int categoryIndex = -1;
    /**
     * Category holding the applied item. The preview icon returns the category highlight to it,
     * and reopening it re-highlights filterIndex.
     */
    private int savedFilterIndex = 0;
    /**
     * -1 means no item picked. Positions count the blank entry that loadCategories inserts at
     * index 0.
     */
    private int filterIndex = -1;
    private int categoryPosition = 0;
    private EditorCallback editorHost;
    /**
     * Slider value divided by 100. For example, 75 becomes 0.75. It is reset to 1.0 on category 0
     * and set to 0.5 when the art category opens.
     */
    private float intensity = 1.0f;
    private FilterItem selectedItem;
    private EditorCallback.CropMode editMode;
    private EditHistory imageState;
    /**
     * Makes the next setRotation call skip its onToolbarChange once. It is set just before
     * onToolbarVisible and cleared in setRotation.
     */
    private boolean suppressNextUpdate = false;
    private EditorCallback.ViewMode themeStyle = EditorCallback.ViewMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private boolean animating;
    private final String artId1;
    private final String artId2;
    private final String artId3;
    private final String artId4;
    private final String artId5;
    /**
     * True while the open category's title matches the art category string. It routes item picks
     * and setFlip to applySelectedArt instead of the LUT path.
     */
    private boolean originalCategory;
    /**
     * Set once a sketch art item is applied and passed along on every toolbar update.
     */
    private boolean adjusted;
    /**
     * Combined filter list sent to the provider. updateFilterList rewrites the first entry of a
     * type in place rather than adding another one.
     */
    private List<SketchFilterItem> appliedFilters;
    private SketchFilterItem currentFilter;
    /**
     * Snapshot of the last recorded FILTERS step, compared with currentFilter to decide whether
     * confirm must record a new step.
     */
    private SketchFilterItem savedFilter;
    private ProcessFlags filterOptions;
    private List<FilterItem> currentItems;
    private ImageProcess.FilterType[] filterTypes;

    public FilterPanelFragment() {
        artId1 = "ART_" + 101;
        artId2 = "ART_" + 102;
        artId3 = "ART_" + 103;
        artId4 = "ART_" + 104;
        artId5 = "ART_" + 105;
        originalCategory = false;
        adjusted = false;
        appliedFilters = new ArrayList<>();
        currentFilter = new SketchFilterItem();
        savedFilter = new SketchFilterItem();
        filterOptions = new ProcessFlags();
        // The two types that applyOriginalCategory previews when the art category opens.
        filterTypes = new ImageProcess.FilterType[]{
                ImageProcess.FilterType.SKETCH,
                ImageProcess.FilterType.FOGGED
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.filterFragment, container, false);
    }

    /**
     * Used on cancel and from onDestroyView when nothing was confirmed. It shows the provider's
     * templates, then passes this fragment to the host's showFragment.
     */
    private void restoreOriginalFilters() {
        if (editorHost != null) {
            ItemProvider provider = editorHost.getItemProvider();
            if (provider != null) {
                List<EditItem> list = provider.getTemplates();
                editorHost.showTemplates(list, true);
            }
            editorHost.showFragment(this);
        }
    }

    /**
     * Renders one bare SketchFilterItem per entry of filterTypes with the current filterOptions,
     * then hands both results and inputs to showItemLists. appliedFilters and currentFilter are
     * left as they are.
     */
    private void applyOriginalCategory() {
        List filterList = new ArrayList<>();
        for (ImageProcess.FilterType type : filterTypes) {
            SketchFilterItem item = new SketchFilterItem();
            item.setFilterId(type);
            filterList.add(item);
        }
        List<EditResult> results = editorHost.getItemProvider().filterItems(filterList, filterOptions);
        editorHost.showItemLists(results, filterList);
    }

    /**
     * Turns currentFilter into a FOGGED entry at the current intensity. It zeroes the LUT and
     * SKETCH entries, merges, and renders. As in every apply method, one result goes to
     * setFilterTarget, several go to showFilters, and an empty list changes nothing.
     */
    private void applyFoggedArt(boolean fogged) {
        if (panelController != null) {
            panelController.onToolbarState(fogged, adjusted);
        }
        if (editorHost == null) return;
        ItemProvider provider = editorHost.getItemProvider();
        if (provider != null) {
            currentFilter.setIntensity(intensity);
            currentFilter.setUseSketch(false);
            ImageProcess.FilterType foggedType = ImageProcess.FilterType.FOGGED;
            currentFilter.setFilterId(foggedType);
            resetFilterTypes(ImageProcess.FilterType.LUT, ImageProcess.FilterType.SKETCH, false);
            updateFilterList(foggedType, currentFilter);
            filterOptions.setFlags(false, true, false);
            List<EditResult> results = provider.filterItems(appliedFilters, filterOptions);
            if (results.size() == 1) {
                editorHost.setFilterTarget(results.get(0));
            } else if (results.size() > 1) {
                editorHost.showFilters(results);
            }
        }
    }

    private void applySelectedArt(FilterItem item) {
        // Stored before the switch so that setFlip can re-apply the same art item at a new
        // intensity.
        selectedItem = item;
        if (item != null) {
            // Codes are compared with the art codes built in the constructor (the art prefix plus
            // 101...). ART_104, ART_105 and any other code apply nothing, but the item is still
            // stored as selected.
            switch (item.getCode()) {
                case "ART_101":
                    boolean colored = true;
                    // ART_101 is the colored sketch and ART_102 the monochrome sketch. Both also mark
                    // the image as adjusted.
                    applyArtSketch(colored, true);
                    break;
                case "ART_102":
                    applyArtSketch(false, true);
                    break;
                case "ART_103":
                    applyFoggedArt(true);
                    break;
                case "ART_104":
                case "ART_105":
            }
        }
    }

    /**
     * Re-applies the previously picked item's LUT at the current intensity. It returns early while
     * no item is picked (filterIndex is -1) or the host is missing.
     */
    private void applyLutFilter() {
        if (editorHost == null || filterIndex == -1
                || selectedItem == null) {
            return;
        }
        ItemProvider provider = editorHost.getItemProvider();
        if (provider != null) {
            currentFilter.setLut(selectedItem.getLut());
            currentFilter.setIntensity(intensity);
            currentFilter.setUseSketch(false);
            ImageProcess.FilterType lutType = ImageProcess.FilterType.LUT;
            currentFilter.setFilterId(lutType);
            // In Single mode the FOGGED and SKETCH entries are zeroed, so the LUT alone shows. In
            // other modes those entries are left untouched.
            if (editMode == EditorCallback.CropMode.Single) {
                resetFilterTypes(ImageProcess.FilterType.FOGGED, ImageProcess.FilterType.SKETCH, false);
                filterOptions.setFlags(false, true, false);
            } else {
                filterOptions.setFlags(false, false, false);
            }
            updateFilterList(lutType, currentFilter);
            List<EditResult> results = provider.filterItems(appliedFilters, filterOptions);
            if (results.size() == 1) {
                editorHost.setFilterTarget(results.get(0));
            } else if (results.size() > 1) {
                editorHost.showFilters(results);
            }
        }
    }

    /**
     * False when either filter is null. A difference in any one of the five fields counts as a
     * change. For example, a saved intensity of 1.0 with the slider moved to 80 gives 0.8, so the
     * result is true.
     */
    private boolean hasFilterChanged() {
        return savedFilter != null && currentFilter != null &&
                (savedFilter.getIntensity() != currentFilter.getIntensity()
                        || savedFilter.getFilterId() != currentFilter.getFilterId()
                        || savedFilter.getLut() != currentFilter.getLut()
                        || savedFilter.getColorSketch() != currentFilter.getColorSketch()
                        || savedFilter.getUseSketch() != currentFilter.getUseSketch());
    }

    private void loadCategories() {
        // The preset arrays are parallel: index i selects a category in each of them, and [i][j]
        // selects that category's item j.
        int[] categoryIds = ArtPresets.TABLE.getCategoryIds();
        int[][] itemIdLists = ArtPresets.TABLE.getItemIds();
        int[] labelIds = ArtPresets.TABLE.getLabelIds();
        int[] titleIds = ArtPresets.TABLE.getTitleIds();
        String[] idPrefixes = ArtPresets.TABLE.getCodePrefixes();
        String[][] labelLists = ArtPresets.TABLE.getItemLabels();
        int[][] lutIdLists = ArtPresets.TABLE.getLutIds();
        for (int i = 0; i < categoryIds.length; i++) {
            FilterCategory category = new FilterCategory();
            category.setCategoryId(categoryIds[i]);
            category.setLabelId(labelIds[i]);
            category.setTitleId(titleIds[i]);
            List<FilterItem> itemList = new ArrayList();
            for (int j = 0; j < itemIdLists[i].length; j++) {
                FilterItem item = new FilterItem();
                item.setId(itemIdLists[i][j]);
                // Each item code is the prefix plus 100+j+1. For example, j=0 gives "101", j=8
                // gives "109", and j=9 takes the else branch to give "1"+"10" = "110".
                if (j < 9) {
                    item.setCode(idPrefixes[i] + "10" + (j + 1));
                } else {
                    item.setCode(idPrefixes[i] + "1" + (j + 1));
                }
                item.setLabel(labelLists[i][j]);
                item.setLut(lutIdLists[i][j]);
                item.setTitleId(titleIds[i]);
                item.setEnabled(true);
                itemList.add(item);
            }
            // Blank leading entry of every category
            itemList.add(0, new FilterItem(DrawableIds.itemPlaceholder, " ", titleIds[i], true, 0));
            category.setItems(itemList);
            category.setItemIds(itemIdLists[i]);
            // The art category is only offered when editing a single image
            if (labelIds[i] == StringResIds.artCategory) {
                if (editMode == EditorCallback.CropMode.Single) {
                    categories.add(category);
                }
            } else {
                categories.add(category);
            }
        }
        // Categories are built even without a host; only restoring earlier state needs one.
        if (editorHost == null)
            return;
        EditHistory history = editorHost.getEditHistory();
        if (history != null) {
            HistoryStep historyStep = history.getCurrentStep();
            // Copies of the earlier filter entries are appended, so applying a new filter updates
            // them in place instead of stacking a duplicate, and the earlier step keeps its own.
            for (SketchFilterItem item : historyStep.getProcessList()) {
                appliedFilters.add(item.copy());
            }
            // With an earlier FILTERS step, its category and item positions and its filter
            // settings are restored, so reopening the panel shows the applied choice.
            HistoryStep stepItem = history.findLastStep(EditHistory.EditTool.FILTERS);
            if (stepItem != null && stepItem.getFxHistoryItem() != null) {
                FxHistoryItem fxItem = stepItem.getFxHistoryItem();
                // Both fields receive the same saved category, so that category is the one
                // re-highlighted and the one the preview icon returns to.
                savedFilterIndex = categoryPosition = fxItem.getPosition();
                filterIndex = fxItem.getDetailPosition();
                SketchFilterItem itemParams = stepItem.getGpuParameter();
                if (itemParams != null) {
                    // savedFilter receives copied fields and currentFilter a separate copy, so
                    // later edits to currentFilter leave savedFilter intact for hasFilterChanged.
                    savedFilter.setIntensity(itemParams.getIntensity());
                    savedFilter.setFilterId(itemParams.getFilterId());
                    savedFilter.setUseSketch(itemParams.getUseSketch());
                    savedFilter.setColorSketch(itemParams.getColorSketch());
                    savedFilter.setLut(itemParams.getLut());
                    currentFilter = itemParams.copy();
                }
                // Guards against a saved category or item position beyond the lists built this
                // time.
                if (categoryPosition >= 0 && categoryPosition < categories.size()) {
                    FilterCategory selectedCategory = categories.get(categoryPosition);
                    if (selectedCategory != null) {
                        List<FilterItem> items = selectedCategory.getItems();
                        if (items != null && filterIndex >= 0 && filterIndex < items.size()) {
                            selectedItem = items.get(filterIndex);
                        }
                    }
                }
            } else {
                // Without an earlier FILTERS step, a single bare LUT entry is rendered through
                // showItemLists instead.
                List filterList = new ArrayList<>();
                SketchFilterItem filter = new SketchFilterItem();
                filter.setFilterId(ImageProcess.FilterType.LUT);
                filterList.add(filter);
                List<EditResult> results = editorHost.getItemProvider()
                        .filterItems(filterList, filterOptions);
                editorHost.showItemLists(results, filterList);
            }
        }
    }

    /**
     * Entries of either type stay in the list but get zero intensity and the given useSketch. For
     * example, applying a sketch passes (LUT, FOGGED, true).
     */
    private void resetFilterTypes(ImageProcess.FilterType typeA, ImageProcess.FilterType typeB, boolean active) {
        for (SketchFilterItem item : appliedFilters) {
            if (item.getFilterId() == typeA || item.getFilterId() == typeB) {
                item.setIntensity(0.0f);
                item.setUseSketch(active);
            }
        }
    }

    /**
     * The step stores the category and item positions that loadCategories reads back next time. It
     * passes the fragment's own currentFilter and appliedFilters objects to the setters.
     */
    private void saveFilterState() {
        if (editorHost != null) {
            HistoryStep stepItem = new HistoryStep();
            stepItem.setId(EditHistory.EditTool.FILTERS);
            FxHistoryItem fxItem = new FxHistoryItem();
            fxItem.setId(currentFilter.getFilterId());
            fxItem.setPosition(categoryPosition);
            fxItem.setDetailPosition(filterIndex);
            fxItem.setGpuParameter(currentFilter);
            stepItem.setFxHistoryItem(fxItem);
            stepItem.setGpuParameter(currentFilter);
            stepItem.setProcessList(appliedFilters);
            editorHost.setEditMode(stepItem);
        }
    }

    /**
     * An item coded "ORIGIN" only shows the templates and returns, leaving currentFilter as it
     * was. Any other item applies its LUT the same way applyLutFilter does, but without requiring
     * a picked position.
     */
    private void applyFilterItem(FilterItem item) {
        if (editorHost == null || item == null)
            return;
        selectedItem = item;
        if ("ORIGIN".equals(item.getCode())) {
            ItemProvider PTemplate = editorHost.getItemProvider();
            if (PTemplate != null) {
                List<EditItem> list = PTemplate.getTemplates();
                editorHost.showTemplates(list, true);
            }
            return;
        }
        ItemProvider PTemplate = editorHost.getItemProvider();
        if (PTemplate != null) {
            currentFilter.setLut(item.getLut());
            currentFilter.setIntensity(intensity);
            currentFilter.setUseSketch(false);
            ImageProcess.FilterType lutType = ImageProcess.FilterType.LUT;
            currentFilter.setFilterId(lutType);
            if (editMode == EditorCallback.CropMode.Single) {
                resetFilterTypes(ImageProcess.FilterType.FOGGED, ImageProcess.FilterType.SKETCH, false);
                filterOptions.setFlags(false, true, false);
            } else {
                filterOptions.setFlags(false, false, false);
            }
            updateFilterList(lutType, currentFilter);
            List<EditResult> results = PTemplate.filterItems(appliedFilters, filterOptions);
            if (results.size() == 1) {
                editorHost.setFilterTarget(results.get(0));
            } else if (results.size() > 1) {
                editorHost.showFilters(results);
            }
        }
    }

    /**
     * When BitmapLoader reports an entry of this type, the fields are copied into the first
     * matching entry. Otherwise the given object itself is appended, so later changes to
     * currentFilter also reach that entry.
     */
    private void updateFilterList(ImageProcess.FilterType filterType, SketchFilterItem filterItem) {
        if (BitmapLoader.hasFilterType(filterType, appliedFilters)) {
            for (SketchFilterItem item : appliedFilters) {
                if (item.getFilterId() == filterType) {
                    item.setFilterId(filterType);
                    item.setLut(filterItem.getLut());
                    item.setUseSketch(filterItem.getUseSketch());
                    item.setColorSketch(filterItem.getColorSketch());
                    item.setIntensity(filterItem.getIntensity());
                    break;
                }
            }
        } else {
            appliedFilters.add(filterItem);
        }
        // Outside Single mode, the edit history's current process list is also replaced with
        // appliedFilters.
        if (editorHost != null && imageState != null && editorHost.getLayoutMode() != EditorCallback.CropMode.Single) {
            imageState.setProcessList(appliedFilters);
        }
    }

    /**
     * Only non-default themes are recolored. Colors come from onCreate, where the white theme
     * loads its own tint and background, and other themes keep black on white.
     */
    private void applyTheme() {
        if (themeStyle != EditorCallback.ViewMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(tintColor);
            confirmButton.setColorFilter(tintColor);
            titleView.setTextColor(tintColor);
            previewIcon.setImageResource(DrawableIds.previewIconThemed);
        }
    }

    /**
     * The toolbar's enabled state is updated even when the animation is skipped. animating is true
     * only while a hide runs, so any request during a hide is dropped.
     */
    private void animatePanel(int duration, boolean show, boolean hasFilter) {
        if (panelController != null) {
            panelController.onToolbarEnabled(hasFilter);
        }
        if (animating)
            return;
        AnimationSet animationSet = new AnimationSet(true);
        // Showing fades in and grows the panel's width from 0.3 to full about its center. Duration
        // is in milliseconds.
        if (show) {
            AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
            alphaIn.setDuration((long) duration);
            animationSet.addAnimation(alphaIn);
            ScaleAnimation scaleIn = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleIn.setDuration((long) duration);
            animationSet.addAnimation(scaleIn);
            filterPanel.startAnimation(animationSet);
        } else {
            AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
            alphaOut.setDuration((long) duration);
            animationSet.addAnimation(alphaOut);
            // Hiding collapses the width to zero. Only when the animation ends does the category
            // list come back and the panel become GONE.
            ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleOut.setDuration((long) duration);
            animationSet.addAnimation(scaleOut);
            scaleOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryRecycler.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(View.GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            filterPanel.startAnimation(animationSet);
        }
    }

    /**
     * The flag is forwarded as the first argument of onToolbarChange. The LUT and FOGGED entries
     * are zeroed but get useSketch true, unlike the other apply paths.
     */
    private void applyArtSketch(boolean colored, boolean flag) {
        adjusted = true;
        if (panelController != null) {
            panelController.onToolbarChange(flag, false, true);
        }
        if (editorHost == null) return;
        ItemProvider provider = editorHost.getItemProvider();
        if (provider != null) {
            currentFilter.setIntensity(intensity);
            currentFilter.setUseSketch(true);
            ImageProcess.FilterType sketchType = ImageProcess.FilterType.SKETCH;
            currentFilter.setFilterId(sketchType);
            currentFilter.setColorSketch(colored);
            resetFilterTypes(ImageProcess.FilterType.LUT, ImageProcess.FilterType.FOGGED, true);
            updateFilterList(sketchType, currentFilter);
            filterOptions.setFlags(false, true, false);
            List<EditResult> results = provider.filterItems(appliedFilters, filterOptions);
            if (results.size() == 1) {
                editorHost.setFilterTarget(results.get(0));
            } else if (results.size() > 1) {
                editorHost.showFilters(results);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(ViewIds.rootLayout);
        cancelButton = view.findViewById(ViewIds.cancelButton);
        confirmButton = view.findViewById(ViewIds.confirmButton);
        itemRecycler = view.findViewById(ViewIds.itemList);
        titleView = view.findViewById(ViewIds.titleText);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        itemRecycler.setLayoutManager(layoutManager);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        categoryRecycler = view.findViewById(ViewIds.categoryList);
        filterPanel = view.findViewById(ViewIds.filterPanel);
        previewIcon = view.findViewById(ViewIds.previewIcon);
        previewIcon.setOnClickListener(this);
        // Must run before the adapters are built because they take categories. categories.get(0)
        // below needs at least one category to have been added.
        loadCategories();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryFxAdapter(getContext(), categories);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setOnCategorySelectedListener(this);
        filterAdapter = new FilterAdapter(getActivity(), categories.get(0).getItems());
        filterAdapter.setColors(themeStyle, tintColor, backgroundColor);
        itemRecycler.setAdapter(filterAdapter);
        filterAdapter.setFilterListener(this);
        if (editorHost != null) {
            panelController = editorHost.getLayerHost();
        }
        // The toolbar listener comes from the host's layer host. suppressNextUpdate is raised
        // before onToolbarVisible so the next setRotation skips its own update.
        if (panelController != null) {
            panelController.onToolbarChange(filterIndex != -1, false, adjusted);
            suppressNextUpdate = true;
            panelController.onToolbarVisible(true, 100);
        }
        categoryAdapter.setSelected(categoryPosition);
        applyTheme();
    }

    @Override
    public void onCategorySelected(int pos) {
        categoryPosition = pos;
        // Category 0 shows the templates, clears the item selection and resets intensity to 1.0
        // rather than opening an item panel.
        if (pos == 0) {
            ItemProvider PTemplate = editorHost.getItemProvider();
            if (PTemplate != null) {
                List<EditItem> list = PTemplate.getTemplates();
                editorHost.showTemplates(list, true);
            }
            if (panelController != null) {
                filterIndex = -1;
                suppressNextUpdate = true;
                intensity = 1.0f;
                panelController.onToolbarChange(false, false, adjusted);
                panelController.onToolbarVisible(true, 100);
                filterAdapter.setSelected(filterIndex);
            }
        } else {
            // Any other category hides the category list behind the item panel with a 250 ms show
            // animation.
            categoryRecycler.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            itemRecycler.scrollToPosition(0);
            animatePanel(250, true, true);
            if (categories != null) {
                currentItems = categories.get(pos).getItems();
                filterAdapter.setItems(currentItems);
            }
            if (filterAdapter != null) {
                // The highlight comes back only when reopening the category that holds the applied
                // item. Other categories start with no selection.
                if (pos == savedFilterIndex) {
                    filterAdapter.setSelected(filterIndex);
                } else {
                    filterAdapter.setSelected(-1);
                }
            }
            categoryIndex = pos;
            String title = getResources().getString(categories.get(pos).getTitleId());
            // A title of "BW" is displayed using the blackWhite string resource instead.
            if ("BW".equals(title)) {
                titleView.setText(getResources().getString(StringResIds.blackWhite));
            } else {
                titleView.setText(title);
            }
            String origin = getResources().getString(StringResIds.artCategory);
            // Opening the art category lowers intensity to 0.5 and previews the SKETCH and FOGGED
            // types.
            if (!TextUtils.isEmpty(origin) && origin.equals(title)) {
                originalCategory = true;
                intensity = 0.5f;
                applyOriginalCategory();
            } else {
                originalCategory = false;
            }
        }
    }

    @Override
    public void onFilterItemSelected(int pos, FilterItem filterItem) {
        filterIndex = pos;
        selectedItem = filterItem;
        if (panelController != null) {
            if (originalCategory) {
                // 50 is passed instead of 100 in the art category, matching the 0.5 intensity set
                // when it opened.
                panelController.onToolbarVisible(true, 50);
            } else {
                panelController.onToolbarVisible(true, 100);
            }
            panelController.onToolbarChange(filterIndex != -1, false, adjusted);
        }
        // currentItems is set only once a category other than 0 has opened. Until then a pick
        // records positions but applies nothing.
        if (currentItems != null) {
            savedFilterIndex = categoryIndex;
            if (originalCategory) {
                applySelectedArt(filterItem);
            } else {
                applyFilterItem(filterItem);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The toolbar is disabled whenever the view goes, and the templates are restored unless a
        // button already handled the exit.
        if (panelController != null) {
            panelController.onToolbarEnabled(false);
        }
        if (!confirmed) {
            restoreOriginalFilters();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.cancelButton) {
            // Setting confirmed here keeps onDestroyView from restoring the templates a second
            // time.
            confirmed = true;
            if (editorHost != null) {
                restoreOriginalFilters();
            }
        } else if (viewId == ViewIds.confirmButton) {
            confirmed = true;
            if (editorHost != null) {
                ItemProvider provider = editorHost.getItemProvider();
                if (provider != null) {
                    // A history step is recorded, and stickers shown, only when the filter differs
                    // from the saved one. Otherwise the templates are shown unchanged.
                    if (hasFilterChanged()) {
                        saveFilterState();
                        List<EditItem> list = provider.getTemplates();
                        editorHost.showStickers(list);
                    } else {
                        List<EditItem> list = provider.getTemplates();
                        editorHost.showTemplates(list, true);
                    }
                }
                editorHost.showFragment(this);
            }
        } else if (viewId == ViewIds.previewIcon) {
            if (categoryAdapter != null) {
                int currentSel = categoryAdapter.getSelected();
                // The category highlight returns to the category holding the applied item.
                if (currentSel != savedFilterIndex) {
                    categoryAdapter.setSelected(savedFilterIndex);
                }
            }
            titleView.setText(getResources().getString(StringResIds.filterTitle));
            // When category 0 is saved and no item is picked, nothing is applied, so the templates
            // are shown before the panel hides.
            if (savedFilterIndex == 0 && filterIndex == -1) {
                if (editorHost != null) {
                    ItemProvider provider = editorHost.getItemProvider();
                    if (provider != null) {
                        List<EditItem> list = provider.getTemplates();
                        editorHost.showTemplates(list, true);
                    }
                }
            }
            animatePanel(250, false, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setFlip(int flipValue) {
        // Maps the value to intensity. For example, 40 gives 0.4.
        intensity = (float) flipValue / 100.0f;
        // In the art category the selected art is re-applied. Otherwise the LUT is re-applied here
        // only outside Single mode, because setRotation covers Single mode.
        if (originalCategory) {
            applySelectedArt(selectedItem);
        } else if (editorHost.getLayoutMode() != EditorCallback.CropMode.Single) {
            applyLutFilter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host is captured only when the activity implements EditorCallback. Every later host
        // call depends on this.
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }
        if (editorHost != null) {
            themeStyle = editorHost.getViewMode();
            editMode = editorHost.getLayoutMode();
            imageState = editorHost.getEditHistory();
        }
        if (themeStyle == EditorCallback.ViewMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.whiteThemeTint);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the toolbar listener so the fragment no longer refers to it after destruction.
        if (panelController != null) {
            panelController = null;
        }
    }

    @Override
    public void setRotation(int rotationValue) {
        // Same mapping as setFlip. For example, 100 gives 1.0. LUT filters are re-applied here
        // only in Single mode and outside the art category.
        intensity = (float) rotationValue / 100.0f;
        if (!originalCategory && editorHost.getLayoutMode() == EditorCallback.CropMode.Single) {
            applyLutFilter();
        }
        // Skipped once after onViewCreated or category 0 raised suppressNextUpdate. The flag is
        // cleared on every call.
        if (panelController != null && !suppressNextUpdate) {
            panelController.onToolbarChange(filterIndex != -1, true, adjusted);
        }
        suppressNextUpdate = false;
    }

}
