/*
 * Lets the user tune image adjustments one filter type at a time: a horizontal list of filter
 * entries, one seek bar for most types, and a two-bar panel for grain. onCreate copies the current
 * history step's adjustments, and onViewCreated starts TuneLoadTask, which builds the entries from
 * those copies off the main thread and then selects one. Seek bar callbacks go through
 * applyProgress or applyCurrentValues. These update the list entry, upsert a SketchFilterItem into
 * adjustments and ask the editor's ItemProvider for a preview of that single adjustment. Confirm
 * records a HistoryStep if a bar was released, while back restores the template preview, after a
 * dialog if a bar was released.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.filter.effects.FilterConfigs;
import app.filter.SketchFilterItem;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import app.imageprocess.ImageProcess;
import common.util.EditResult;
import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.GrainFilter;
import editor.ProcessFlags;
import device.navigation.BitmapLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTuneFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TuneItemAdapter.TuneItemListener {

    private final String tag = "CategoryTuneFragment";
    private EditorCallback editor;
    private EditHistory editState;
    private RecyclerView tuneList;
    private TuneItemAdapter adapter;
    private ImageButton resetButton;
    private TextView titleText;
    private TextView valueText;
    private SeekBar mainSeekBar;
    private LinearLayout seekPanel;
    private LinearLayout optionsLayout;
    /**
     * Set once the user leaves through confirm or back, so onDestroyView does not restore the
     * template preview a second time.
     */
    private boolean applied = false;
    /**
     * Set on the first release of any seek bar. It decides whether confirm pushes a history step
     * and whether back asks through a dialog, and it is passed along with every showTemplates
     * call.
     */
    private boolean touched = false;
    private EditorCallback.ViewMode theme = EditorCallback.ViewMode.DEFAULT;
    private int primaryColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int thumbColor = Color.BLACK;
    private int progressColor = Color.BLACK;
    /**
     * One entry per ordered filter type, filled by loadItems; the adapter is built over this same
     * list before it is filled.
     */
    private List<GrainFilter> items = new ArrayList<>();
    /**
     * Adjustments keyed by filter type, seeded with copies from the current history step and
     * updated in place by upsertAdjustment.
     */
    private List<SketchFilterItem> adjustments = new ArrayList<>();
    /**
     * The most recent single adjustment sent for preview; pushEditState stores it in the history
     * step and TuneLoadTask restores it from the last TUNE step.
     */
    private SketchFilterItem pendingAdjustment = new SketchFilterItem();
    private GrainFilter currentItem;
    private int selectedIndex = 0;
    private LinearLayout toolbar;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private AppCompatImageButton resetAllButton;
    private LinearLayoutCompat grainPanel;
    private AppCompatTextView saturationTitle;
    private AppCompatTextView saturationText;
    private AppCompatSeekBar saturationSeekBar;
    private AppCompatTextView lightnessTitle;
    private AppCompatTextView lightnessText;
    private AppCompatSeekBar lightnessSeekBar;
    /**
     * Taken from editor.isEdited() in onCreate. It hides the options row, keeps onDestroyView and
     * commitChanges from showing templates or stickers, and makes the first selection after
     * loading skip its preview render.
     */
    private boolean locked = false;
    /**
     * One-shot flag: applyProgress skips exactly one preview render while it is set and then
     * clears it.
     */
    private boolean skipNextUpdate = false;

    public CategoryTuneFragment() {
    }

    /**
     * Overwrites the first stored adjustment with the same filter type, copying intensity, grain
     * size and amount. Any field the caller did not set therefore takes the new item's default. If
     * no adjustment of that type exists, the passed object itself is appended, so later changes to
     * it show in the list. For example, a SHARPEN update with intensity 0.2 replaces the stored
     * SHARPEN intensity and also resets that entry's grain fields to whatever new
     * SketchFilterItem() holds.
     */
    private void upsertAdjustment(ImageProcess.FilterType key, SketchFilterItem adjustment) {
        if (BitmapLoader.hasFilterType(key, adjustments)) {
            for (SketchFilterItem existing : adjustments) {
                if (existing.getFilterId() == key) {
                    existing.setFilterId(key);
                    existing.setIntensity(adjustment.getIntensity());
                    existing.setGrainSize(adjustment.getGrainSize());
                    existing.setAmountSize(adjustment.getAmountSize());
                    break;
                }
            }
        } else {
            adjustments.add(adjustment);
        }
        // The whole list is written back to the edit state only outside Single layout mode.
        if (editState != null && editor != null && editor.getLayoutMode() != EditorCallback.CropMode.Single) {
            editState.setProcessList(adjustments);
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's existing pixels, so the thumb and track
     * keep their shapes.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Only non-default themes recolor. onCreate sets colors only for WHITE; any other non-default theme
     * uses the field initializers.
     */
    private void applyThemeColors() {
        if (theme != EditorCallback.ViewMode.DEFAULT) {
            toolbar.setBackgroundColor(backgroundColor);

            resetButton.setColorFilter(primaryColor);
            resetAllButton.setColorFilter(primaryColor);
            valueText.setTextColor(primaryColor);
            backButton.setColorFilter(primaryColor);
            confirmButton.setColorFilter(primaryColor);
            titleText.setTextColor(primaryColor);
            // Hue and temperature bars keep their own gradient drawables
            if (currentItem != null && (currentItem.getFilterId() != ImageProcess.FilterType.HUE && ImageProcess.FilterType.TEMPERATURE != currentItem.getFilterId())) {
                tintSeekBar(mainSeekBar);
            }

            // Both grain bars are tinted whichever item is current, because the grain panel may be
            // shown later without another theme pass.
            tintSeekBar(saturationSeekBar);
            saturationTitle.setTextColor(primaryColor);
            saturationText.setTextColor(primaryColor);

            tintSeekBar(lightnessSeekBar);
            lightnessTitle.setTextColor(primaryColor);
            lightnessText.setTextColor(primaryColor);
        }
    }

    /**
     * Records the tool, the selected list position, the last previewed adjustment and the full
     * list. TuneLoadTask later reads this back through findLastStep to restore the position and
     * pendingAdjustment.
     */
    private void pushEditState() {
        if (editor != null) {
            HistoryStep step = new HistoryStep();
            step.setId(EditHistory.EditTool.TUNE);
            step.setPosition(selectedIndex);
            step.setGpuParameter(pendingAdjustment);
            step.setProcessList(adjustments);
            editor.setEditMode(step);
        }
    }

    /**
     * Ends the session without recording history: it restores the template preview and then hands
     * this fragment to editor.showFragment.
     */
    private void applyAdjustments() {
        applied = true;
        if (editor != null) {
            ItemProvider provider = editor.getItemProvider();
            if (provider != null) {
                List<EditItem> queue = provider.getTemplates();
                editor.showTemplates(queue, touched);
            }
            editor.showFragment(this);
        }
    }

    /**
     * Grain values are stored as fractions and shown as whole percents, so a size of 0.35 displays
     * and sets the bar to 35. The saturation widgets are bound to the grain amount views and the
     * lightness widgets to the grain size views in onViewCreated.
     */
    private void showGrainItem(GrainFilter item) {
        if (item != null) {
            currentItem = item;
            seekPanel.setVisibility(View.GONE);
            grainPanel.setVisibility(View.VISIBLE);
            int size = (int) (item.getGrainSize() * 100);
            int amount = (int) (item.getGrainAmount() * 100);
            saturationText.setText(amount + "");
            lightnessText.setText(size + "");
            saturationSeekBar.setProgress(amount);
            lightnessSeekBar.setProgress(size);
        }
    }

    /**
     * Expects currentItem's grain values to be already updated by the caller. It mirrors them into
     * the selected list entry and enables the grain reset button unless both are zero. With commit
     * set, it replaces pendingAdjustment and previews just that one item, with all ProcessFlags
     * false. Any exception inside, such as an out-of-range selectedIndex, ends the update silently
     * at that point.
     */
    private void applyCurrentValues(boolean commit) {
        try {
            if (currentItem != null) {
                float size = currentItem.getGrainSize();
                float amount = currentItem.getGrainAmount();
                resetAllButton.setEnabled(!(size == 0f && amount == 0f));
                saturationText.setText((int) (amount * 100) + "");
                lightnessText.setText((int) (size * 100) + "");
                if (items != null) {
                    GrainFilter target = items.get(selectedIndex);
                    target.setGrainAmount(amount);
                    target.setGrainSize(size);
                }
                if (editor != null && commit) {
                    ItemProvider provider = editor.getItemProvider();
                    pendingAdjustment = new SketchFilterItem();
                    pendingAdjustment.setGrainSize(size);
                    pendingAdjustment.setAmountSize(amount);
                    pendingAdjustment.setFilterId(currentItem.getFilterId());
                    upsertAdjustment(currentItem.getFilterId(), pendingAdjustment);
                    if (adjustments.size() > 0) {
                        List<EditResult> queue = provider.filterItems(Collections.singletonList(pendingAdjustment), new ProcessFlags(false, false, false));
                        editor.showFilters(queue);
                    } else {
                        List<EditItem> queue = provider.getTemplates();
                        editor.showTemplates(queue, touched);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * delta is the distance from the bar's minimum in intensity units, and strength is the signed
     * value shown to the user. For example, with a minimum of -1 and bar progress 30: delta = 120,
     * strength = 120 - 100 = 20, and the preview receives an intensity of 0.2.
     */
    private void applyProgress(int delta, boolean saveAll, boolean animate) {
        try {
            if (currentItem != null) {
                int strength = delta + (int) (currentItem.getMinValue() * 100);
                boolean enabled = !(strength == 0);
                // The reset button state is only changed on commit-style calls (release or reset),
                // not on every drag step.
                if (saveAll && resetButton.isEnabled() != enabled) {
                    resetButton.setEnabled(enabled);
                }
                valueText.setText(String.valueOf(strength));
                if (adapter != null) {
                    if (items != null && selectedIndex >= 0) {
                        // List entries keep intensity on the percent scale (20), while
                        // SketchFilterItem holds it as a fraction (0.2).
                        items.get(selectedIndex).setIntensity(strength);
                        adapter.updateItems(items);
                    }
                }

                if (editor != null && animate) {
                    ItemProvider provider = editor.getItemProvider();
                    pendingAdjustment = new SketchFilterItem();
                    pendingAdjustment.setIntensity(strength / 100f);
                    pendingAdjustment.setFilterId(currentItem.getFilterId());
                    upsertAdjustment(currentItem.getFilterId(), pendingAdjustment);
                    if (adjustments.size() > 0) {
                        // The adjustment is still upserted when the render is skipped, so the
                        // stored list stays current.
                        if (!skipNextUpdate) {
                            // The third ProcessFlags value follows saveAll, so it is true only on
                            // release and reset.
                            List<EditResult> queue = provider.filterItems(Collections.singletonList(pendingAdjustment), new ProcessFlags(false, false, saveAll));
                            editor.showFilters(queue);
                        }
                        skipNextUpdate = false;
                    } else {
                        List<EditItem> queue = provider.getTemplates();
                        editor.showTemplates(queue, touched);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the stored object itself when found, so callers share it with adjustments. Otherwise
     * it returns a fresh SketchFilterItem whose defaults seed a new entry.
     */
    private SketchFilterItem findAdjustment(ImageProcess.FilterType key) {
        for (SketchFilterItem existing : adjustments) {
            if (key == existing.getFilterId()) {
                return existing;
            }
        }
        return new SketchFilterItem();
    }

    private void applyAndDismiss(CollageLayerBase dialog) {
        applyAdjustments();
        dialog.dismiss();
    }

    /**
     * Indexes the ordered types, icon ids and label ids arrays together, so both id arrays must be
     * at least as long as the type array. Entries are appended without clearing items first.
     * Stored intensities are scaled to percent, so 0.2 becomes 20.
     */
    private void loadItems() {
        FilterConfigs.Companion companion = FilterConfigs.Companion;
        ImageProcess.FilterType[] order = companion.getOrderedFilterTypes();
        int[] resources = companion.getOrderIds();
        int[] labels = companion.getLevelIds();
        for (int index = 0; index < order.length; index++) {
            ImageProcess.FilterType key = order[index];
            GrainFilter entry = new GrainFilter();
            entry.setFilterId(key);
            entry.setTextId(labels[index]);
            entry.setIconId(resources[index]);
            SketchFilterItem existing = findAdjustment(key);
            entry.setIntensity(existing.getIntensity() * 100);
            // SHARPEN and BLUR start at 0, giving a bar from 0 upward. Every other type starts at
            // -1, so its bar range begins at -100.
            if (key == ImageProcess.FilterType.SHARPEN || key == ImageProcess.FilterType.BLUR) {
                entry.setMinValue(0);
            } else {
                entry.setMinValue(-1);
            }
            entry.setGrainSize(existing.getGrainSize());
            entry.setGrainAmount(existing.getAmountSize());
            items.add(entry);
        }
    }

    /**
     * Grain is reset by zeroing both values and committing them. Other types are reset by moving
     * the bar to the position that yields strength 0.
     */
    private void resetCurrentItem() {
        if (currentItem != null) {
            if (currentItem.getFilterId() == ImageProcess.FilterType.GRAIN) {
                if (items != null) {
                    GrainFilter target = items.get(selectedIndex);
                    target.setGrainSize(0);
                    target.setGrainAmount(0);
                }
                currentItem.setGrainAmount(0);
                currentItem.setGrainSize(0);
                saturationSeekBar.setProgress(0);
                lightnessSeekBar.setProgress(0);
                applyCurrentValues(true);
            } else {
                // With a minimum of -1, delta = 100 and the bar goes to 100 / 4 = 25, so
                // applyProgress computes strength 100 - 100 = 0. With a minimum of 0, delta and
                // progress are both 0.
                int delta = 0 - (int) (currentItem.getMinValue() * 100);
                mainSeekBar.setProgress(delta / 4);
                applyProgress(delta, true, true);
                if (adapter != null) {
                    if (items != null) {
                        items.get(selectedIndex).setIntensity(0);
                        adapter.updateItems(items);
                    }
                }
            }
        }
    }

    /**
     * Runs before onViewCreated, so adjustments and the theme colors are ready when TuneLoadTask
     * and applyThemeColors use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editor = ((EditorCallback) activity);
        }
        if (editor != null) {
            theme = editor.getViewMode();
            editState = editor.getEditHistory();
            locked = editor.isEdited();
            if (editState != null) {
                HistoryStep step = editState.getCurrentStep();
                if (step != null) {
                    // Copies: changing an adjustment here leaves the earlier step as it was.
                    for (SketchFilterItem item : step.getProcessList()) {
                        adjustments.add(item.copy());
                    }
                }
            }
        }
        // Only the WHITE theme loads resource colors; other themes keep the field defaults.
        if (theme == EditorCallback.ViewMode.WHITE) {
            primaryColor = getResources().getColor(ColorRes.whiteThemeText);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
            thumbColor = getResources().getColor(ColorRes.whiteThemeThumb);
            progressColor = getResources().getColor(ColorRes.whiteThemeProgress);
        }
    }

    /**
     * If the view goes away without confirm or back and the session was not locked, the template
     * preview is restored, which drops the unconfirmed tuning preview.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!applied && !locked && editor != null) {
            ItemProvider provider = editor.getItemProvider();
            if (provider != null) {
                List<EditItem> queue = provider.getTemplates();
                editor.showTemplates(queue, touched);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentCategoryTune, container, false);
    }

    /**
     * The adapter receives items while the list is still empty; TuneLoadTask fills it and hands it
     * to the adapter afterwards.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(ViewIds.tuneLayout);
        tuneList = view.findViewById(ViewIds.tuneRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tuneList.setLayoutManager(layoutManager);
        adapter = new TuneItemAdapter(getContext(), items);
        adapter.setTheme(theme, primaryColor);
        adapter.setListener(this);
        tuneList.setAdapter(adapter);
        seekPanel = view.findViewById(ViewIds.tuneSeekLayout);
        titleText = view.findViewById(ViewIds.tuneTitle);
        valueText = view.findViewById(ViewIds.tuneValue);
        resetButton = view.findViewById(ViewIds.tuneReset);
        mainSeekBar = view.findViewById(ViewIds.tuneSeekBar);
        mainSeekBar.setOnSeekBarChangeListener(this);
        resetButton.setOnClickListener(this);
        grainPanel = view.findViewById(ViewIds.grainLayout);
        resetAllButton = view.findViewById(ViewIds.grainReset);
        saturationTitle = view.findViewById(ViewIds.grainAmountTitle);
        saturationText = view.findViewById(ViewIds.grainAmountValue);
        saturationSeekBar = view.findViewById(ViewIds.grainAmountSeekBar);
        lightnessTitle = view.findViewById(ViewIds.grainSizeTitle);
        lightnessText = view.findViewById(ViewIds.grainSizeValue);
        lightnessSeekBar = view.findViewById(ViewIds.grainSizeSeekBar);
        optionsLayout = view.findViewById(ViewIds.tuneOptionsLayout);
        resetAllButton.setOnClickListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        lightnessSeekBar.setOnSeekBarChangeListener(this);
        backButton = view.findViewById(ViewIds.tuneCancel);
        backButton.setOnClickListener(this);
        confirmButton = view.findViewById(ViewIds.tuneConfirm);
        confirmButton.setOnClickListener(this);
        if (locked) {
            optionsLayout.setVisibility(View.GONE);
        }
        // Started last, because its onPostExecute uses every view bound above.
        new TuneLoadTask().execute();
    }

    @Override
    public void onItemSelected(int position, GrainFilter item) {
        selectedIndex = position;
        if (item != null) {
            if (item.getFilterId() == ImageProcess.FilterType.GRAIN) {
                showGrainItem(item);
            } else {
                seekPanel.setVisibility(View.VISIBLE);
                grainPanel.setVisibility(View.GONE);
                int intensity = (int) item.getIntensity();
                int maxLimit = (int) (item.getMaxValue() * 100);
                int minLimit = (int) (item.getMinValue() * 100);
                // One seek bar step covers four intensity units
                mainSeekBar.setMax((maxLimit - minLimit) / 4);
                mainSeekBar.setProgress((intensity - minLimit) / 4);
                titleText.setText(item.getTextId());
                valueText.setText(intensity + "");
                boolean enabled = !(intensity == 0);
                if (resetButton.isEnabled() != enabled) {
                    resetButton.setEnabled(enabled);
                }
                currentItem = item;
                if (mainSeekBar.getProgressDrawable() != null) {
                    // The new progress drawable gets the old one's bounds, so it is drawn where
                    // the previous track was without waiting for another layout pass.
                    Rect bounds = mainSeekBar.getProgressDrawable().getBounds();
                    Context ctx = getContext();
                    if (bounds != null && ctx != null) {
                        if (ImageProcess.FilterType.HUE == item.getFilterId()) {
                            mainSeekBar.setProgressDrawable(ContextCompat.getDrawable(ctx, ImageResIds.hueProgress));
                        } else if (ImageProcess.FilterType.TEMPERATURE == item.getFilterId()) {
                            mainSeekBar.setProgressDrawable(ContextCompat.getDrawable(ctx, ImageResIds.temperatureProgress));
                        } else {
                            if (theme != EditorCallback.ViewMode.DEFAULT) {
                                mainSeekBar.setProgressDrawable(ContextCompat.getDrawable(ctx, ImageResIds.whiteProgress));
                            } else {
                                mainSeekBar.setProgressDrawable(ContextCompat.getDrawable(ctx, ImageResIds.defaultProgress));
                            }
                        }
                        mainSeekBar.getProgressDrawable().setBounds(bounds);
                    }
                }
                // Rebuilt from the bar rather than from the stored intensity, so the shown value
                // snaps to the bar's step. In the example above, 21 is shown and stored as 20.
                int delta = mainSeekBar.getProgress() * 4;
                applyProgress(delta, false, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.tuneCancel) {
            handleBackAction();
        } else if (id == ViewIds.tuneConfirm) {
            // applied is set before committing so onDestroyView does not restore templates over
            // the confirmed result.
            applied = true;
            if (editor != null) {
                commitChanges();
                editor.showFragment(this);
            }
        } else if (id == ViewIds.tuneReset) {
            if (currentItem != null) {
                resetCurrentItem();
            }
        } else if (id == ViewIds.grainReset) {
            if (currentItem != null) {
                resetCurrentItem();
            }
        }
    }

    /**
     * Only user drags are handled, so programmatic setProgress calls from selection or reset do
     * not feed back in. In Single layout mode every step previews; otherwise a drag only updates
     * the labels and entries, and the preview waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == ViewIds.tuneSeekBar) {
            if (fromUser) {
                if (editor != null) {
                    if (editor.getLayoutMode() == EditorCallback.CropMode.Single) {
                        int delta = progress * 4;
                        applyProgress(delta, false, true);
                    } else {
                        int delta = progress * 4;
                        applyProgress(delta, false, false);
                    }
                }
            }
        } else if (seekBar.getId() == ViewIds.grainAmountSeekBar) {
            if (fromUser && editor != null) {
                if (currentItem != null) {
                    float value = progress / 100f;
                    currentItem.setGrainAmount(value);
                    if (editor.getLayoutMode() == EditorCallback.CropMode.Single) {
                        applyCurrentValues(true);
                    } else {
                        applyCurrentValues(false);
                    }
                }
            }
        } else if (seekBar.getId() == ViewIds.grainSizeSeekBar) {
            if (fromUser && editor != null) {
                if (currentItem != null) {
                    float value = progress / 100f;
                    currentItem.setGrainSize(value);
                    if (editor.getLayoutMode() == EditorCallback.CropMode.Single) {
                        applyCurrentValues(true);
                    } else {
                        applyCurrentValues(false);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touched = true;
        // Releasing the main bar always commits with saveAll, which updates the reset button and
        // passes true as the last ProcessFlags value.
        if (seekBar.getId() == ViewIds.tuneSeekBar) {
            int delta = seekBar.getProgress() * 4;
            applyProgress(delta, true, true);
        } else if (seekBar.getId() == ViewIds.grainAmountSeekBar) {
            // Grain bars are committed on release only outside Single mode, since in Single mode
            // each drag step has already committed.
            if (editor != null && editor.getLayoutMode() != EditorCallback.CropMode.Single) {
                if (currentItem != null) {
                    float value = seekBar.getProgress() / 100f;
                    currentItem.setGrainAmount(value);
                    applyCurrentValues(true);
                }
            }
        } else if (seekBar.getId() == ViewIds.grainSizeSeekBar) {
            if (editor != null && editor.getLayoutMode() != EditorCallback.CropMode.Single) {
                if (currentItem != null) {
                    float value = seekBar.getProgress() / 100f;
                    currentItem.setGrainSize(value);
                    applyCurrentValues(true);
                }
            }
        }
    }

    /**
     * Neither path records a history step. When a bar has been released, the dialog's confirm
     * listener runs applyAdjustments and then dismisses it.
     */
    public void handleBackAction() {
        if (touched) {
            CollageLayerBase dialog = new CollageLayerBase(getActivity(), theme);
            dialog.setOnConfirmListener(() -> applyAndDismiss(dialog));
            dialog.show();
        } else {
            applyAdjustments();
        }
    }

    /**
     * Uses editor without a null check, so callers must have it set; onClick checks it before
     * calling.
     */
    public void commitChanges() {
        if (touched) {
            pushEditState();
        }
        if (!locked) {
            ItemProvider provider = editor.getItemProvider();
            if (provider != null) {
                List<EditItem> queue = provider.getTemplates();
                editor.showStickers(queue);
            }
        }
    }

    /**
     * doInBackground fills items and restores the last TUNE position and pending adjustment;
     * onPostExecute then runs on the main thread to bind and select.
     */
    class TuneLoadTask extends AsyncTask<String, String, List<GrainFilter>> {

        @Override
        protected List<GrainFilter> doInBackground(String... strings) {
            loadItems();
            if (editor != null) {
                EditHistory state = editor.getEditHistory();
                if (state != null) {
                    HistoryStep last = state.findLastStep(EditHistory.EditTool.TUNE);
                    selectedIndex = last.getPosition();
                    pendingAdjustment = last.getGpuParameter();
                }
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<GrainFilter> accessoryItems) {
            super.onPostExecute(accessoryItems);
            if (items != null) {
                adapter.setItems(items);
                adapter.setSelectedPosition(selectedIndex);
                if (accessoryItems.size() > 0) {
                    // A locked session skips the preview render that the restoring selection would
                    // otherwise trigger.
                    if (locked) {
                        skipNextUpdate = true;
                    }
                    onItemSelected(selectedIndex, accessoryItems.get(selectedIndex));
                }
            }
            // Runs after the selection so currentItem is set, and the HUE and TEMPERATURE check
            // decides whether the main bar is tinted.
            applyThemeColors();
        }

    }
}
