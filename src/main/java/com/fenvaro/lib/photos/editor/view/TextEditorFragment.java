/*
 * Shows a text-styling panel and keeps the current style of one text item in its own fields,
 * pushing each change at once to the TextHost that the host activity supplies. onAttach creates
 * the lists and the color adapter, and onCreate finds the host and theme. onViewCreated then finds
 * the views, builds the four option tabs, sets the controls, tints them and starts a background
 * font-list load. selectedTab (0 to 3) decides whether the shared color list, value slider and
 * preview circle act on fill, stroke, glow or shadow. The fields can be packed into a TextStyle
 * with buildStyle or fillStyle and loaded back with restoreStyle.
 */
package com.fenvaro.lib.photos.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import app.editor.EditorCallback;
import app.editor.OpacityControl;
import app.editor.TextHost;

import editor.ColorItem;
import editor.TextStyle;
import editor.adapter.BrushColorAdapter;
import editor.adapter.StringIds;
import editor.adapter.TextBackgroundAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.widget.CircleImageView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import util2.IoUtils;

/**
 * Registers itself as the listener for its own buttons, seek bars, tabs, adapters and progress
 * views, so these callbacks land here and are told apart by view id or by object identity. Calls
 * on the text host are guarded by a null check, and most handlers end with reset() so any other
 * action commits a pending preview.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TabLayout.OnTabSelectedListener, BrushColorAdapter.ColorChangeListener, StringIds.OnFontSelectedListener,
        TextBackgroundAdapter.OnColorSelectedListener, TextProgressView.SeekBarProgressClickListener, OpacityControl {

    private final String fragmentTag = "CategoryNewTextFragment";
    private LinearLayout rootLayout;

    private RecyclerView fontRecycler; // 字体列表
    private RecyclerView colorRecycler;
    private RecyclerView swatchRecycler;

    private AppCompatRadioButton fontTabRadio; // 字体选择的RadioButton

    private AppCompatRadioButton colorTabRadio; // 颜色选择的RadioButton

    private AppCompatRadioButton spacingTabRadio;

    private AppCompatRadioButton saveRadio; // 保存的按钮

    private AppCompatImageButton alignLeftButton; // 文字左对齐

    private AppCompatImageButton alignCenterButton; // 文字居中对齐

    private AppCompatImageButton alignRightButton; // 文字右对齐

    private AppCompatImageButton straightStyleButton;

    private AppCompatImageButton curvedStyleButton;

    private CircleImageView colorPreviewImage;

    private AppCompatImageView resetButton;

    private AppCompatImageButton backButton;

    private AppCompatImageButton doneButton;

    private AppCompatImageButton applyButton;

    private AppCompatImageView colorPreviewIcon;

    private AppCompatTextView colorPickerLabel;

    private AppCompatImageView colorPickerIcon;

    private LinearLayout bottomLayout;

    private RelativeLayout toolbarLayout;

    private LinearLayout panelContainer;

    @Nullable
    private TextHost editorListener;

    @Nullable
    private EditorCallback editorHost;

    private LinearLayout progressPanel;

    private TabLayout optionTabs;

    private TextView opacityLabel;

    private LinearLayout spacingPanel;

    private LinearLayout shadowPanel;

    private LinearLayout effectPanel;

    private LinearLayout opacityPanel;

    private SeekBar horizontalOffsetSeekBar;

    private TextView horizontalOffsetLabel;

    private SeekBar verticalOffsetSeekBar;

    private TextView verticalOffsetLabel;

    private SeekBar valueSeekBar;

    private TextView modeLabel;

    private TextView valueLabel;

    private TextView alignTitle;

    private SeekBar shadowRadiusSeekBar;

    private TextView shadowRadiusLabel;

    private SeekBar shadowOffsetSeekBar;

    private TextView shadowOffsetLabel;

    private SeekBar letterSpacingSeekBar;

    private TextView letterSpacingLabel;

    private TextView shadowTitle;

    private StringIds fontAdapter;

    private BrushColorAdapter colorAdapter;

    private TextBackgroundAdapter swatchAdapter;

    /**
     * Created in onAttach and filled by buildTabs with one holder per entry of tabIconIds; a
     * holder's position equals its index, which is also the value switchEditMode stores in
     * selectedTab.
     */
    @Nullable
    private List<TabHolder> tabHolders;

    @Nullable
    private TextProgressView verticalOffsetProgress;

    @Nullable
    private TextProgressView horizontalOffsetProgress;

    /**
     * Created in onAttach and filled in onViewCreated with the font list, the progress panel and
     * the spacing panel; showOnlyPanel switches among these three.
     */
    @Nullable
    private List<View> visiblePanels;

    private AssetManager assetManager;

    /**竖向偏移*/
    private int verticalOffset = 0;

    /**横向偏移*/
    private int horizontalOffset = 0;

    /**
     * Fill alpha, 0 to 255, shown on the value slider while tab 0 is selected.
     */
    private int alphaValue = 255;

    /**
     * Stroke width shown on the value slider for tab 1, ranging from 0 to maxOutlineWidth.
     */
    private int outlineWidth = 0;

    /**
     * Shadow alpha, 0 to 255, shown on the value slider for tab 3.
     */
    private int shadowAlpha = 150;

    /**
     * Glow width shown on the value slider for tab 2, ranging from 0 to maxOutlineWidth.
     */
    private int glowWidth = 0;

    /**字体颜色*/
    private int fillColor = -1;

    /**描边颜色*/
    private int strokeColor = Color.BLACK;

    /**
     * Starting shadow color; it also seeds shadowPreviewColor below.
     */
    private int shadowColor = -15536129;

    private int glowColor = -1;

    private int iconSize = 0;
    /**
     * Zero means no size has been set, and buildStyle and fillStyle copy the size only when it is
     * positive.
     */
    private int textSize;

    /**
     * 1 marks the straight style and 2 the curved one, as set by the two style buttons;
     * restoreStyle treats any value other than 1 as curved.
     */
    private int lineStyle = 1;

    /**
     * ColorItem last returned by the color popup for fill; it is null until the popup picks a
     * color and is handed back to the popup as the current color when it reopens on tab 0.
     */
    private ColorItem fillColorOption;

    private ColorItem strokeColorOption;

    private ColorItem shadowColorOption;

    private ColorItem glowColorOption;

    /**
     * Upper bound of the value slider on tabs 1 and 2.
     */
    private int maxOutlineWidth = 25;

    /**
     * Raw slider position; the stored spacing is letterSpacing minus letterSpacingBase, so
     * position 50 means 0 and position 62 means 12.
     */
    private int letterSpacing = 50;

    private int letterSpacingBase = 50;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    private String fontName = "default";

    /**
     * Read only by initControls to choose which alignment button starts selected.
     */
    private String alignmentName = "center";

    private int shadowRadius = 0;

    private int shadowOffset = 0;

    /**
     * The alignment button currently marked selected; selectAlignment compares against it and
     * moves the mark.
     */
    @Nullable
    private AppCompatImageButton selectedAlignButton;

    /**当前选中的标签（0～3），决定颜色与数值作用于哪一项*/
    private int selectedTab;

    /**
     * Color last set through setOpacity for fill; it is drawn in the preview circle and applied
     * when the preview circle is clicked.
     */
    private int fillPreviewColor = Color.BLACK;

    private int strokePreviewColor = strokeColor;

    private int shadowPreviewColor = shadowColor;

    private int glowPreviewColor = Color.BLACK;

    /**
     * Order fixes the tab positions: 0 fill, 1 stroke, 2 glow, 3 shadow, the same mapping used by
     * switchEditMode and colorForMode.
     */
    private int[] tabIconIds = new int[]{
            ImageResIds.fillTabIcon,
            ImageResIds.strokeTabIcon,
            ImageResIds.glowTabIcon,
            ImageResIds.shadowTabIcon
    };

    /**
     * Refilled from swatchColorIds in onAttach and handed to the TextBackgroundAdapter in
     * initControls.
     */
    @Nullable
    private List<Integer> swatchColors = new ArrayList<>();

    private int[] swatchColorIds = new int[]{
            ImageResIds.textBackgroundFirst,
            ImageResIds.textBackgroundSecond,
            ImageResIds.textBackgroundThird,
            ImageResIds.textBackgroundFourth,
            ImageResIds.textBackgroundFifth,
    };

    /**
     * Position of the chosen background swatch plus one, so 0 is left for no swatch; the reset
     * button sets it to 0, and restoreStyle selects fontIndex - 1 in the swatch list.
     */
    private int fontIndex = 0;

    private EditorCallback.ViewMode themeMode = EditorCallback.ViewMode.DEFAULT;

    /**
     * Default-mode values; onCreate replaces all four from resources when the host's view mode is
     * WHITE.
     */
    private int iconTint = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int sliderThumbTint = Color.BLACK;
    private int sliderTrackTint = Color.BLACK;
    /**
     * Rebuilt by loadFontNames on the background task, with "default" always first.
     */
    private List<String> fontNames = new ArrayList<>();
    /**
     * True after the color popup picked this tab's color; cleared when a list color or the preview
     * color is applied. switchEditMode clears the list selection while this or the pending flag is
     * set, since such a color does not come from the list.
     */
    private boolean fillCustom = false;
    private boolean strokeCustom = false;
    private boolean shadowCustom = false;
    private boolean glowCustom = false;
    /**
     * Set when the preview circle's color is applied; reset() clears it, calls confirm on the text
     * host and switches the circle's image back.
     */
    private boolean colorPending = false;
    /**
     * True while this tab's color came from the preview circle rather than the list or the popup.
     */
    private boolean fillPending = false;
    private boolean strokePending = false;
    private boolean shadowPending = false;
    private boolean glowPending = false;

    /**
     * Forwards to the interface's default implementation; no fragment state changes here.
     */
    @Override
    public void onColorChanged(int position, int color, String colorName) {
        BrushColorAdapter.ColorChangeListener.super.onColorChanged(position, color, colorName);
    }

    /**
     * Points the shared controls at one style part. It sets selectedTab first, then the list
     * selection, preview circle, slider range, value and label, and which of the opacity panel,
     * reset button and swatch list are visible.
     */
    private void switchEditMode(int tabIndex) {
        selectedTab = tabIndex;
        if (tabIndex == 0) {
            if (fillColor != 0) {
                colorAdapter.selectColor(fillColor);
            }
            // The maximum is set before the progress because SeekBar clamps progress to the
            // current maximum; coming from tab 1 with max 25, setting progress 255 first would
            // leave it at 25.
            valueSeekBar.setMax(255);
            colorPreviewImage.setCircleBackgroundColor(fillPreviewColor);
            valueSeekBar.setProgress(alphaValue);
            valueLabel.setText("" + alphaValue);
            modeLabel.setText(StringResIds.alpha);
            opacityPanel.setVisibility(View.GONE);
            opacityLabel.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            swatchRecycler.setVisibility(View.GONE);
            refreshSaveState(fillCustom);
            // Runs after selectColor so a custom or pending color does not stay shown as a match
            // in the list.
            if (fillCustom || fillPending) {
                colorAdapter.setSelectedIndex(-1);
            }
        } else if (tabIndex == 1) {
            if (strokeColor != 0) {
                // A stroke color of -1 selects the first list entry directly instead of searching
                // the list.
                if (strokeColor == -1) {
                    colorAdapter.setSelectedIndex(0);
                } else {
                    colorAdapter.selectColor(strokeColor);
                }
            }
            colorPreviewImage.setCircleBackgroundColor(strokePreviewColor);
            valueSeekBar.setMax(maxOutlineWidth);
            valueSeekBar.setProgress(outlineWidth);
            valueLabel.setText("" + outlineWidth);
            modeLabel.setText(StringResIds.outlineWidth);
            opacityPanel.setVisibility(View.GONE);
            opacityLabel.setVisibility(View.GONE);
            swatchRecycler.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            refreshSaveState(strokeCustom);
            if (strokeCustom || strokePending) {
                colorAdapter.setSelectedIndex(-1);
            }
        } else if (tabIndex == 3) {
            colorPreviewImage.setCircleBackgroundColor(shadowPreviewColor);
            // Unlike the other tabs, the shadow color is matched in the list even when it is 0.
            colorAdapter.selectColor(shadowColor);
            valueSeekBar.setMax(255);
            valueSeekBar.setProgress(shadowAlpha);
            valueLabel.setText("" + shadowAlpha);
            modeLabel.setText(StringResIds.alpha);
            opacityPanel.setVisibility(View.GONE);
            opacityLabel.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            swatchRecycler.setVisibility(View.VISIBLE);
            refreshSaveState(shadowCustom);
            if (shadowCustom || shadowPending) {
                colorAdapter.setSelectedIndex(-1);
            }
        } else if (tabIndex == 2) {
            if (glowColor != 0) {
                colorAdapter.selectColor(glowColor);
            }
            colorPreviewImage.setCircleBackgroundColor(glowPreviewColor);
            modeLabel.setText(StringResIds.glowWidth);
            valueSeekBar.setMax(maxOutlineWidth);
            valueSeekBar.setProgress(glowWidth);
            valueLabel.setText("" + glowWidth);
            opacityPanel.setVisibility(View.VISIBLE);
            opacityLabel.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            swatchRecycler.setVisibility(View.GONE);
            refreshSaveState(glowCustom);
            if (glowCustom || glowPending) {
                colorAdapter.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Shows the panel whose id matches the target and hides the rest; a null target leaves every
     * panel as it is.
     */
    private void showOnlyPanel(View target) {
        if (target == null) {
            return;
        }
        for (View panel : visiblePanels) {
            if (panel.getId() == target.getId()) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

    // 处理TabSelected
    private void highlightTab(int position) {
        // INVISIBLE rather than GONE keeps each indicator's space, so only the selected tab shows
        // its marker.
        for (TabHolder holder : tabHolders) {
            if (holder.position == position) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the popup's last ColorItem for a tab; null for an unknown index or before the popup
     * has picked a color for that tab.
     */
    private ColorItem colorForMode(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return fillColorOption;
            case 1:
                return strokeColorOption;
            case 2:
                return glowColorOption;
            case 3:
                return shadowColorOption;
            default:
                return null;
        }
    }

    /**
     * Takes the editor callback and the text host only when the result of getActivity() implements
     * EditorCallback; otherwise both stay null and the calls made through them are skipped. The
     * theme comes from the host, and only WHITE replaces the default tint and background colors.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity host = this.getActivity();
        if (host instanceof EditorCallback) {
            this.editorHost = (EditorCallback) host;
            editorListener = this.editorHost.getTextHost();
        }
        if (this.editorHost != null) {
            this.themeMode = editorHost.getViewMode();
        }
        if (this.themeMode == EditorCallback.ViewMode.WHITE) {
            this.iconTint = this.getResources().getColor(ColorRes.whiteIcon);
            this.backgroundColor = this.getResources().getColor(ColorRes.whiteBackground);
            this.sliderThumbTint = this.getResources().getColor(ColorRes.whiteSliderThumb);
            this.sliderTrackTint = this.getResources().getColor(ColorRes.whiteSliderTrack);
        }
    }

    @Override
    public void onFontNameChanged(String fontName) {
        this.fontName = fontName;
        if (editorListener != null) {
            editorListener.setText(fontName);
        }
    }

    /**
     * Drops the host reference. editorListener is kept, and onDestroyView confirms through it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.editorHost = null;
    }

    /**
     * Calls confirm on the text host whenever the view is torn down, whether or not a preview is
     * pending, unlike reset().
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.editorListener != null) {
            this.editorListener.confirm();
        }
    }

    /**
     * Snapshots the fields into a new TextStyle. Letter spacing is stored relative to the base, so
     * slider position 45 becomes -5, and text size is copied only when setTextValue gave a
     * positive size.
     */
    public TextStyle buildStyle() {
        TextStyle style = new TextStyle();
        style.setFontName(this.fontName);
        style.setHorizontalOffset(this.horizontalOffset);
        style.setVerticalOffset(this.verticalOffset);
        style.setAlphaValue(this.alphaValue);
        style.setOutlineWidth(this.outlineWidth);
        style.setShadowAlpha(this.shadowAlpha);
        style.setGlowWidth(this.glowWidth);
        style.setFillColor(this.fillColor);
        style.setStrokeColor(this.strokeColor);
        style.setShadowColor(this.shadowColor);
        style.setGlowColor(this.glowColor);
        style.setLineStyle(this.lineStyle);
        style.setAlignment(this.alignment);
        style.setShadowOffset(this.shadowOffset);
        style.setShadowRadius(this.shadowRadius);
        style.setLetterSpacing(this.letterSpacing - this.letterSpacingBase);
        style.setFontIndex(this.fontIndex);
        if (this.textSize > 0) {
            style.setTextSize(this.textSize);
        }
        return style;
    }

    /**
     * Needs the views found in onViewCreated, the color adapter from onAttach and the font adapter
     * created just before; it puts the initial field values into the lists, sliders and alignment
     * buttons.
     */
    private void initControls() {
        // 设置color键的位置，由左向右
        LinearLayoutManager colorLayout = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.colorRecycler.setLayoutManager(colorLayout);
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.colorRecycler.setNestedScrollingEnabled(false);
        // The color list starts with its second entry selected.
        this.colorAdapter.setSelectedIndex(1);

        // 设置font键的位置，由上至下
        LinearLayoutManager fontLayout = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        this.fontRecycler.setLayoutManager(fontLayout);
        this.fontRecycler.setAdapter(this.fontAdapter);

        // 设置取色图标的位置，由左到右
        LinearLayoutManager swatchLayout = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.swatchRecycler.setLayoutManager(swatchLayout);
        this.swatchAdapter = new TextBackgroundAdapter(this.getActivity(), this.swatchColors);
        this.swatchAdapter.setBlendMode(this.themeMode, this.iconTint);
        this.swatchRecycler.setAdapter(this.swatchAdapter);
        this.swatchAdapter.setListener(this);

        // Both offset sliders run 0 to 20; once moved, onProgressChanged labels them as progress
        // minus 10, so position 13 reads "3".
        this.horizontalOffsetSeekBar.setMax(20);
        this.horizontalOffsetSeekBar.setProgress(this.horizontalOffset);
        this.horizontalOffsetLabel.setText("" + this.horizontalOffset);
        this.verticalOffsetSeekBar.setMax(20);
        this.verticalOffsetSeekBar.setProgress(this.verticalOffset);
        this.verticalOffsetLabel.setText("" + this.verticalOffset);

        this.valueSeekBar.setMax(255);
        this.valueSeekBar.setProgress(this.valueSeekBar.getMax());

        this.letterSpacingSeekBar.setProgress(this.letterSpacing);
        this.letterSpacingLabel.setText("" + (this.letterSpacing - this.letterSpacingBase));

        // 设置对齐样式
        if (this.alignmentName.equals("center")) {
            this.alignCenterButton.setSelected(true);
            this.selectedAlignButton = this.alignCenterButton;
        } else if (this.alignmentName.equals("left")) {
            this.alignLeftButton.setSelected(true);
            this.selectedAlignButton = this.alignLeftButton;
        } else {
            this.alignRightButton.setSelected(true);
            this.selectedAlignButton = this.alignRightButton;
        }

        // 设置文本线样式
        this.curvedStyleButton.setSelected(false);
        this.straightStyleButton.setSelected(true);

        // horizontalOffsetProgress行的最大值和进度
        this.horizontalOffsetProgress.setMax(10);
        this.horizontalOffsetProgress.setProgress(this.horizontalOffset);

        // verticalOffsetProgress行的最大值和进度
        this.verticalOffsetProgress.setMax(10);
        this.verticalOffsetProgress.setProgress(this.verticalOffset);

        // 修改颜色相关
        this.fontAdapter.applyTheme(this.themeMode, this.iconTint, this.backgroundColor);

        // The color preview circle is shown only when the host reports the Single layout mode.
        if (this.editorHost != null && (this.editorHost.getLayoutMode() == EditorCallback.CropMode.Single)) {
            this.colorPreviewImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one custom tab per entry of tabIconIds. Themed modes load the icon as a drawable tinted
     * with iconTint, and the default mode sets it as the view background. Each holder keeps the
     * tab's root view so onTabSelected can map a selected tab back to its position.
     */
    private void buildTabs() {
        for (int i = 0; i < this.tabIconIds.length; i ++) {
            TabLayout.Tab tabView = this.optionTabs.newTab();
            View tabRoot = LayoutInflater.from(this.getContext())
                    .inflate(LayoutIds.tabItem, null);
            ImageView tabIconView = tabRoot.findViewById(ViewIds.tabIcon);
            if (this.themeMode != EditorCallback.ViewMode.DEFAULT) {
                Drawable drawable = this.getResources().getDrawable(this.tabIconIds[i]);
                if (drawable != null) {
                    drawable.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_ATOP);
                    tabIconView.setImageDrawable(drawable);
                }
            } else {
                tabIconView.setBackgroundResource(this.tabIconIds[i]);
            }
            // The first icon starts selected to match selectedTab's initial value of 0.
            if (i == 0) {
                tabIconView.setSelected(true);
            }
            View indicatorView = tabRoot.findViewById(ViewIds.tabIndicator);
            TabHolder holder = new TabHolder(i, tabRoot, tabIconView, indicatorView);
            this.tabHolders.add(holder);
            tabView.setCustomView(tabRoot);
            this.optionTabs.addTab(tabView);
        }
    }

    /**
     * Copies the same fields as buildStyle into a caller's TextStyle; the save button uses it, so
     * a new style field has to be added in both places.
     */
    private void fillStyle(TextStyle destination) {
        destination.setFontName(this.fontName);
        destination.setHorizontalOffset(this.horizontalOffset);
        destination.setVerticalOffset(this.verticalOffset);
        destination.setAlphaValue(this.alphaValue);
        destination.setOutlineWidth(this.outlineWidth);
        destination.setShadowAlpha(this.shadowAlpha);
        destination.setGlowWidth(this.glowWidth);
        destination.setFillColor(this.fillColor);
        destination.setStrokeColor(this.strokeColor);
        destination.setShadowColor(this.shadowColor);
        destination.setGlowColor(this.glowColor);
        destination.setLineStyle(this.lineStyle);
        destination.setAlignment(this.alignment);
        destination.setShadowOffset(this.shadowOffset);
        destination.setShadowRadius(this.shadowRadius);
        destination.setLetterSpacing(this.letterSpacing - this.letterSpacingBase);
        destination.setFontIndex(this.fontIndex);
        if (this.textSize > 0) {
            destination.setTextSize(this.textSize);
        }
    }

    /**
     * Has an effect only in themed modes; the active button gets the selectedButton color and the
     * others get iconTint.
     */
    private void tintButton(AppCompatImageButton button, boolean active) {
        if (this.themeMode != EditorCallback.ViewMode.DEFAULT) {
            if (active) {
                button.setColorFilter(this.getResources().getColor(ColorRes.selectedButton), PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void tintTabRadio(AppCompatRadioButton radioButton, boolean isFont, boolean isColor) {
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 1 tints only the top
     * drawable, and a missing one is skipped.
     */
    private void tintRadio(AppCompatRadioButton radioButton) {
        Drawable[] drawables = radioButton.getCompoundDrawables();
        if (drawables[1] != null) {
            drawables[1].setColorFilter(this.iconTint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints the thumb and progress drawables separately, skipping either one when the seek bar has
     * none.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(this.sliderThumbTint, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(this.sliderTrackTint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The progress and thumb take the highlight color and the track background takes iconTint.
     */
    private void tintProgress(TextProgressView progressView) {
        progressView.setProgressColor(this.getResources().getColor(ColorRes.highlight));
        progressView.setBgColor(this.iconTint);
        progressView.setThumbColor(this.getResources().getColor(ColorRes.highlight));
    }

    /**
     * Does nothing in the default mode; otherwise it applies backgroundColor and iconTint across
     * the panel.
     */
    private void applyThemeTint() {
        if (this.themeMode == EditorCallback.ViewMode.DEFAULT) {
            return;
        }
        this.rootLayout.setBackgroundColor(this.backgroundColor);
        this.backButton.setColorFilter(this.iconTint);
        this.doneButton.setColorFilter(this.iconTint);
        this.applyButton.setColorFilter(this.iconTint);
        this.tintRadio(this.fontTabRadio);
        this.tintRadio(this.spacingTabRadio);
        this.tintRadio(this.saveRadio);
        this.tintTabRadio(this.fontTabRadio, true, false);
        this.tintTabRadio(this.colorTabRadio, false, true);
        this.fontTabRadio.setBackgroundResource(ImageResIds.tabRadioBackground);
        this.spacingTabRadio.setBackgroundResource(ImageResIds.tabRadioBackground);
        this.colorTabRadio.setBackgroundResource(ImageResIds.tabRadioBackground);

        this.resetButton.setColorFilter(this.iconTint);
        this.opacityLabel.setTextColor(this.iconTint);
        this.horizontalOffsetLabel.setTextColor(this.iconTint);
        this.verticalOffsetLabel.setTextColor(this.iconTint);
        this.tintProgress(this.horizontalOffsetProgress);
        this.tintProgress(this.verticalOffsetProgress);
        this.modeLabel.setTextColor(this.iconTint);
        this.valueLabel.setTextColor(this.iconTint);
        this.tintSeekBar(this.valueSeekBar);

        this.straightStyleButton.setColorFilter(this.iconTint);
        this.shadowTitle.setTextColor(this.iconTint);
        this.alignCenterButton.setColorFilter(this.iconTint);
        this.alignLeftButton.setColorFilter(this.iconTint);
        this.alignRightButton.setColorFilter(this.iconTint);
        this.tintSeekBar(this.shadowRadiusSeekBar);
        this.tintSeekBar(this.shadowOffsetSeekBar);
        this.alignTitle.setTextColor(this.iconTint);
        this.shadowRadiusLabel.setTextColor(this.iconTint);
        this.shadowOffsetLabel.setTextColor(this.iconTint);

        // Center alignment is the starting state, so its button is tinted as active last, over the
        // plain tint given to it above.
        this.tintButton(this.alignCenterButton, true);
    }

    /**
     * Starting to drag any seek bar commits a pending preview first.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.reset();
    }

    /**
     * Puts the slider back at 50, which is spacing 0, and refreshes the label; it changes nothing
     * when the spacing is already 50 and does not notify the text host.
     */
    public void resetLetterSpacing(int defaultLevel) {
        if (this.letterSpacing != 50) {
            this.letterSpacing = 50;
            this.letterSpacingSeekBar.setProgress(50);
            this.letterSpacingLabel.setText("" + (this.letterSpacing - this.letterSpacingBase));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The horizontal view's value (0 to 10) goes to horizontalOffset and setTextOpacity, and the
     * vertical one goes to verticalOffset and setTextLineSpacing.
     */
    @Override
    public void onTextProgressChanged(TextProgressView view, int value) {
        if (view == this.horizontalOffsetProgress) {
            this.horizontalOffset = value;
            if (this.editorListener != null) {
                this.editorListener.setTextOpacity(value);
            }
            this.horizontalOffsetLabel.setText("" + value);
        } else if (view == this.verticalOffsetProgress) {
            this.verticalOffset = value;
            if (this.editorListener != null) {
                this.editorListener.setTextLineSpacing(value);
            }
            this.verticalOffsetLabel.setText("" + value);
        }
    }

    @Override
    public void onTextProgressStartTracking(TextProgressView view, int value) {
        this.reset();
    }

    /**
     * Applies a color tapped in the color list to the selected tab's part and clears that tab's
     * custom and pending flags. Tab 3 sends it through setTextUnderline and tab 2 through
     * setTextBackground. Without a text host the fields stay unchanged, and a pending preview is
     * committed afterwards.
     */
    @Override
    public void onColorPreviewed(int color, int alpha) {
        if (this.selectedTab == 0) {
            if (this.editorListener != null) {
                this.fillCustom = false;
                this.fillPending = false;
                this.fillColor = color;
                this.editorListener.setTextColor(color);
            }
        } else if (this.selectedTab == 1) {
            if (this.editorListener != null) {
                this.strokeCustom = false;
                this.strokePending = false;
                this.strokeColor = color;
                this.editorListener.setTextStroke(color);
            }
        } else if (this.selectedTab == 3) {
            if (this.editorListener != null) {
                this.shadowCustom = false;
                this.shadowPending = false;
                this.shadowColor = color;
                this.editorListener.setTextUnderline(color);
            }
        } else if (this.selectedTab == 2) {
            if (this.editorListener != null) {
                this.glowCustom = false;
                this.glowPending = false;
                this.glowColor = color;
                this.editorListener.setTextBackground(color);
            }
        }
        this.refreshSaveState(false);
        this.reset();
    }

    /**
     * Called by the swatch list; index 2, the third swatch, stores fontIndex 3 and sends it
     * through setTextFont.
     */
    @Override
    public void onColorSelected(int index) {
        if (this.editorListener != null) {
            this.fontIndex = index + 1;
            this.editorListener.setTextFont(this.fontIndex);
        }
    }

    private void refreshSaveState(boolean needConfirm) {
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.textEditorFragment, container, false);
    }

    /** The size the text was pinched to on the canvas; styles built from now on keep it. */
    public void setTextValue(int size) {
        this.textSize = size;
    }

    /**
     * Loads every field from a TextStyle and updates the views that show them, so it must run
     * after onViewCreated. The (int) casts drop any fractional part, text size is not read from
     * the source, and nothing is sent to the text host. Only the value slider of the current tab
     * is set; other tabs pick up their values through switchEditMode.
     */
    public void restoreStyle(TextStyle source) {
        this.fontName = source.getFontName();
        this.horizontalOffset = (int) source.getHorizontalOffset();
        this.verticalOffset = (int) source.getVerticalOffset();
        this.alphaValue = source.getAlphaValue();
        this.outlineWidth = (int) source.getOutlineWidth();
        this.shadowAlpha = source.getShadowAlpha();
        this.glowWidth = (int) source.getGlowWidth();
        this.fillColor = source.getFillColor();
        this.strokeColor = source.getStrokeColor();
        this.shadowColor = source.getShadowColor();
        this.glowColor = source.getGlowColor();
        this.lineStyle = source.getLineStyle();
        this.alignment = source.getAlignment();
        this.shadowOffset = (int) source.getShadowOffset();
        this.shadowRadius = (int) source.getShadowRadius();
        // The stored spacing is relative, so a stored -5 puts the slider at 45.
        this.letterSpacing = (int) source.getLetterSpacing() + this.letterSpacingBase;
        this.fontIndex = source.getFontIndex();
        this.swatchAdapter.setSelectedIndex(this.fontIndex - 1);
        this.horizontalOffsetProgress.setProgress(this.horizontalOffset);
        this.verticalOffsetProgress.setProgress(this.verticalOffset);
        this.horizontalOffsetLabel.setText("" + this.horizontalOffset);
        this.verticalOffsetLabel.setText("" + this.verticalOffset);
        this.shadowRadiusLabel.setText("" + this.shadowRadius);
        this.shadowOffsetLabel.setText("" + this.shadowOffset);
        this.letterSpacingLabel.setText("" + this.alphaValue);
        if (this.selectedTab == 0) {
            this.valueSeekBar.setProgress(this.alphaValue);
            this.colorAdapter.selectColor(this.fillColor);
            this.valueLabel.setText("" + this.alphaValue);
        } else if (this.selectedTab == 1) {
            this.valueSeekBar.setProgress(this.outlineWidth);
            this.colorAdapter.selectColor(this.strokeColor);
            this.valueLabel.setText("" + this.outlineWidth);
        } else if (this.selectedTab == 3) {
            this.valueSeekBar.setProgress(this.shadowAlpha);
            this.colorAdapter.selectColor(this.shadowColor);
            this.valueLabel.setText("" + this.shadowAlpha);
        } else if (this.selectedTab == 2) {
            this.valueSeekBar.setProgress(this.glowWidth);
            this.colorAdapter.selectColor(this.glowColor);
            this.valueLabel.setText("" + this.glowWidth);
        }
        // ALIGN_NORMAL maps to the left button, ALIGN_CENTER to the center button and anything
        // else to the right one. The field is assigned again because selectAlignment changes
        // nothing while no button is selected yet.
        if (this.alignment == Layout.Alignment.ALIGN_NORMAL) {
            this.selectAlignment(this.alignLeftButton);
            this.selectedAlignButton = this.alignLeftButton;
        } else if (this.alignment == Layout.Alignment.ALIGN_CENTER) {
            this.selectAlignment(this.alignCenterButton);
            this.selectedAlignButton = this.alignCenterButton;
        } else {
            this.selectAlignment(this.alignRightButton);
            this.selectedAlignButton = this.alignRightButton;
        }
        this.shadowRadiusSeekBar.setProgress(this.shadowRadius);
        this.shadowOffsetSeekBar.setProgress(this.shadowOffset);
        this.letterSpacingSeekBar.setProgress(this.letterSpacing);
        this.letterSpacingLabel.setText("" + (this.letterSpacing - this.letterSpacingBase));
        // Any line style other than 1 shows the curved button as selected.
        if (this.lineStyle == 1) {
            this.curvedStyleButton.setSelected(false);
            this.straightStyleButton.setSelected(true);
        } else {
            this.curvedStyleButton.setSelected(true);
            this.straightStyleButton.setSelected(false);
        }
    }

    /**
     * Moves the selected mark only when the target differs and a current button exists; tinting is
     * left to the callers.
     */
    private void selectAlignment(AppCompatImageButton target) {
        ImageButton current = this.selectedAlignButton;
        if (!(current == target)) {
            if (current != null) {
                current.setSelected(false);
                target.setSelected(true);
                this.selectedAlignButton = target;
            }
        }
    }

    /**
     * Rebuilds the font name list with "default" first, followed by the values of keys font1,
     * font2 and so on from the asset editor_font/font.json. The loop stops at the object's entry
     * count, so the keys must run without gaps; with three entries only font1 to font3 are read. A
     * read failure returns null with the list already holding "default", and without an asset
     * manager the list holds only "default".
     */
    public List<String> loadFontNames() {
        this.fontNames.clear();
        String jsonText;
        this.fontNames.add("default");
        if (this.assetManager != null) {
            InputStream stream = null;
            String target = "editor_font" + File.separatorChar + "font.json";
            try {
                stream = this.assetManager.open(target);
                jsonText = IoUtils.readToString(stream, "UTF-8");
            } catch (IOException ignored) {
                return null;
            }
            JSONObject fontSets = JSON.parseObject(jsonText);
            if (fontSets != null) {
                for (int i = 1; i < fontSets.size() + 1; i++) {
                    String fontName = fontSets.getString("font" + i);
                    if (fontName != null) {
                        this.fontNames.add(fontName);
                    }
                }
            }
        }
        return this.fontNames;
    }

    /**
     * Acts only while a preview is pending, so the many calls from other handlers are otherwise
     * harmless.
     */
    @Override
    public void reset() {
        if (this.colorPending) {
            this.colorPending = false;
            if (this.editorListener != null) {
                this.editorListener.confirm();
            }
            this.colorPreviewImage.setImageResource(ImageResIds.colorPreviewOff);
        }
    }

    /**
     * Every view must be found before buildTabs, initControls and applyThemeTint run, because
     * those dereference the fields directly. The asset manager is set before the font adapter is
     * built and before the task reads the font list.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootLayout = view.findViewById(ViewIds.rootLayout);
        this.panelContainer = view.findViewById(ViewIds.panelContainer);
        this.backButton = view.findViewById(ViewIds.backButton);
        this.backButton.setOnClickListener(this);
        this.doneButton = view.findViewById(ViewIds.doneButton);
        this.doneButton.setOnClickListener(this);
        this.applyButton = view.findViewById(ViewIds.applyButton);
        this.applyButton.setOnClickListener(this);
        this.fontTabRadio = view.findViewById(ViewIds.fontTab);
        this.fontTabRadio.setOnClickListener(this);
        this.colorTabRadio = view.findViewById(ViewIds.colorTab);
        this.colorTabRadio.setOnClickListener(this);
        this.spacingTabRadio = view.findViewById(ViewIds.spacingTab);
        this.spacingTabRadio.setOnClickListener(this);
        this.saveRadio = view.findViewById(ViewIds.saveButton);
        this.saveRadio.setOnClickListener(this);
        this.fontRecycler = view.findViewById(ViewIds.fontList);
        // visiblePanels receives the font list, then the progress panel, then the spacing panel,
        // and showOnlyPanel toggles these three.
        this.visiblePanels.add(this.fontRecycler);
        this.progressPanel = view.findViewById(ViewIds.progressPanel);
        this.optionTabs = view.findViewById(ViewIds.optionTabs);
        this.optionTabs.addOnTabSelectedListener(this);
        this.colorRecycler = view.findViewById(ViewIds.colorList);
        this.opacityLabel = view.findViewById(ViewIds.opacityLabel);
        this.horizontalOffsetSeekBar = view.findViewById(ViewIds.horizontalOffsetSeekBar);
        this.horizontalOffsetSeekBar.setOnSeekBarChangeListener(this);
        this.verticalOffsetSeekBar = view.findViewById(ViewIds.verticalOffsetSeekBar);
        this.verticalOffsetSeekBar.setOnSeekBarChangeListener(this);
        this.horizontalOffsetLabel = view.findViewById(ViewIds.horizontalOffsetLabel);
        this.verticalOffsetLabel = view.findViewById(ViewIds.verticalOffsetLabel);
        this.modeLabel = view.findViewById(ViewIds.modeLabel);
        this.valueSeekBar = view.findViewById(ViewIds.valueSeekBar);
        this.valueSeekBar.setOnSeekBarChangeListener(this);
        this.valueLabel = view.findViewById(ViewIds.valueLabel);
        this.opacityPanel = view.findViewById(ViewIds.opacityPanel);
        this.effectPanel = view.findViewById(ViewIds.effectPanel);
        this.resetButton = view.findViewById(ViewIds.resetButton);
        this.resetButton.setOnClickListener(this);
        this.swatchRecycler = view.findViewById(ViewIds.swatchList);
        this.horizontalOffsetProgress = view.findViewById(ViewIds.horizontalOffsetProgress);
        this.horizontalOffsetProgress.setSeekBarProgressClickListener(this);
        this.verticalOffsetProgress = view.findViewById(ViewIds.verticalOffsetProgress);
        this.verticalOffsetProgress.setSeekBarProgressClickListener(this);
        this.visiblePanels.add(this.progressPanel);
        this.shadowPanel = view.findViewById(ViewIds.shadowPanel);
        this.shadowRadiusSeekBar = view.findViewById(ViewIds.shadowRadiusSeekBar);
        this.shadowRadiusSeekBar.setOnSeekBarChangeListener(this);
        this.shadowRadiusLabel = view.findViewById(ViewIds.shadowRadiusLabel);
        this.shadowOffsetSeekBar = view.findViewById(ViewIds.shadowOffsetSeekBar);
        this.shadowOffsetSeekBar.setOnSeekBarChangeListener(this);
        this.shadowOffsetLabel = view.findViewById(ViewIds.shadowOffsetLabel);
        this.letterSpacingSeekBar = view.findViewById(ViewIds.letterSpacingSeekBar);
        this.letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        this.letterSpacingLabel = view.findViewById(ViewIds.letterSpacingLabel);
        this.alignLeftButton = view.findViewById(ViewIds.alignLeftButton);
        this.alignLeftButton.setOnClickListener(this);
        this.alignCenterButton = view.findViewById(ViewIds.alignCenterButton);
        this.alignCenterButton.setOnClickListener(this);
        this.alignRightButton = view.findViewById(ViewIds.alignRightButton);
        this.alignRightButton.setOnClickListener(this);
        this.straightStyleButton = view.findViewById(ViewIds.straightStyleButton);
        this.straightStyleButton.setOnClickListener(this);
        this.curvedStyleButton = view.findViewById(ViewIds.curvedStyleButton);
        this.curvedStyleButton.setOnClickListener(this);
        this.toolbarLayout = view.findViewById(ViewIds.toolbarLayout);
        this.bottomLayout = view.findViewById(ViewIds.bottomLayout);
        this.spacingPanel = view.findViewById(ViewIds.spacingPanel);
        this.visiblePanels.add(spacingPanel);
        this.shadowTitle = view.findViewById(ViewIds.shadowTitle);
        this.alignTitle = view.findViewById(ViewIds.alignTitle);

        this.colorPreviewIcon = view.findViewById(ViewIds.colorPreviewIcon);
        this.colorPickerIcon = view.findViewById(ViewIds.colorPickerIcon);
        this.colorPickerLabel = view.findViewById(ViewIds.colorPickerLabel);
        this.colorPickerIcon.setOnClickListener(this);
        this.colorPickerLabel.setOnClickListener(this);

        this.colorPreviewImage = view.findViewById(ViewIds.colorPreviewImage);
        this.colorPreviewImage.setOnClickListener(this);
        this.assetManager = this.getActivity().getAssets();
        this.fontAdapter = new StringIds(this.getActivity(), this.assetManager);
        this.fontAdapter.setListener(this);
        this.buildTabs();
        this.initControls();
        this.applyThemeTint();
        // The font list is read off the main thread and handed to the adapter when the task
        // finishes.
        new FontListTask().execute();
    }

    /**
     * Inner task that reads the font names in the background and passes the list, which may be
     * null, to the font adapter on the main thread; its String parameters are not used.
     */
    @SuppressLint("StaticFieldLeak")
    class FontListTask extends AsyncTask< String , String , List<String> > {
        @Override
        protected List<String> doInBackground(String... fontAdapter) {
            if (TextEditorFragment.this.fontAdapter != null) {
                return TextEditorFragment.this.loadFontNames();
            }
            return null ;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            if (TextEditorFragment.this.fontAdapter != null) {
                TextEditorFragment.this.fontAdapter.setFontNames(strings);
            }
        }
    }

    /**
     * In themed modes the icon of the tab being left goes back to iconTint.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabRoot = tab.getCustomView();
        if (tabRoot != null && this.themeMode != EditorCallback.ViewMode.DEFAULT) {
            ImageView iconView = tabRoot.findViewById(ViewIds.tabIcon);
            if (iconView != null) {
                iconView.setColorFilter(this.iconTint);
            }
        }
    }

    /**
     * Colors the chosen icon with the highlight color in themed modes, then finds the holder whose
     * root is this tab's custom view by identity, switches the shared controls to its part and
     * moves the indicator. A tab without a custom view returns early without reset().
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View tabRoot = tab.getCustomView();
        if (tabRoot == null) {
            return;
        }
        ImageView iconView = tabRoot.findViewById(ViewIds.tabIcon);
        if (iconView != null && this.themeMode != EditorCallback.ViewMode.DEFAULT) {
            iconView.setColorFilter(this.getResources().getColor(ColorRes.highlight));
        }
        for (TabHolder holder : this.tabHolders) {
            if (tabRoot == holder.tabView) {
                this.switchEditMode(holder.position);
                this.highlightTab(holder.position);
                break;
            }
        }
        this.reset();
    }

    /**
     * Treats the value as a color: it fills the preview circle and becomes both the preview color
     * and the current color of the selected tab. The text host is not told; the color reaches it
     * when the preview circle is clicked or the style is saved.
     */
    @Override
    public void setOpacity(int opacityValue) {
        this.colorPreviewImage.setCircleBackgroundColor(opacityValue);

        if (this.selectedTab == 0) {
            this.fillPreviewColor = opacityValue;
            this.fillColor = opacityValue;
        } else if (this.selectedTab == 1) {
            this.strokePreviewColor = opacityValue;
            this.strokeColor = opacityValue;
        } else if (this.selectedTab == 3) {
            this.shadowPreviewColor = opacityValue;
            this.shadowColor = opacityValue;
        } else if (this.selectedTab == 2) {
            this.glowPreviewColor = opacityValue;
            this.glowColor = opacityValue;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back and done both pass this fragment to showFragment; back then calls toggleTextEdit
        // and done calls clearText.
        if (viewId == ViewIds.backButton) {
            if (this.editorHost != null) {
                this.editorHost.showFragment(this);
            }
            if (this.editorListener != null) {
                this.editorListener.toggleTextEdit();
            }
        } else if (viewId == ViewIds.doneButton) {
            if (this.editorHost != null) {
                this.editorHost.showFragment(this);
            }
            if (this.editorListener != null) {
                this.editorListener.clearText();
            }
        } else if (viewId == ViewIds.applyButton) {
            if (this.editorListener != null) {
                this.editorListener.setTextBold(true);
            }
            this.reset();
        } else if (viewId == ViewIds.fontTab) {
            this.fontTabRadio.setChecked(true);
            this.colorTabRadio.setChecked(false);
            this.spacingTabRadio.setChecked(false);
            this.tintTabRadio(this.fontTabRadio, true, false);
            this.tintTabRadio(this.colorTabRadio, false, true);
            this.tintTabRadio(this.spacingTabRadio, false, false);
            this.showOnlyPanel(this.fontRecycler);
            this.reset();
        } else if (viewId == ViewIds.colorTab) {
            this.colorTabRadio.setChecked(true);
            this.spacingTabRadio.setChecked(false);
            this.fontTabRadio.setChecked(false);
            this.tintTabRadio(this.fontTabRadio, false, false);
            this.tintTabRadio(this.colorTabRadio, true, false);
            this.tintTabRadio(this.spacingTabRadio, false, false);
            this.showOnlyPanel(this.progressPanel);
            // Only tab 0 gets its slider range and value restored here; other tabs keep the slider
            // as switchEditMode left it.
            if (this.selectedTab == 0) {
                this.valueSeekBar.setMax(255);
                this.valueSeekBar.setProgress(this.alphaValue);
            }
            this.reset();
        } else if (viewId == ViewIds.spacingTab) { // spacing
            this.spacingTabRadio.setChecked(true);
            this.fontTabRadio.setChecked(false);
            this.colorTabRadio.setChecked(false);
            this.tintTabRadio(this.fontTabRadio, false, false);
            this.tintTabRadio(this.colorTabRadio, false, true);
            this.tintTabRadio(this.spacingTabRadio, true, false);
            this.showOnlyPanel(this.spacingPanel);
            this.letterSpacingSeekBar.setProgress(this.letterSpacing);
            this.reset();
        } else if (viewId == ViewIds.saveButton) {
            if (this.editorListener != null) {
                TextStyle style = new TextStyle();
                this.fillStyle(style);
                this.editorListener.setTextStyle(style);
            }
            this.reset();
        } else if (viewId == ViewIds.straightStyleButton) {
            this.lineStyle = 1;
            if (this.editorListener != null) {
                this.editorListener.setTextItalic(1);
            }
            this.curvedStyleButton.setSelected(false);
            this.straightStyleButton.setSelected(true);
            this.reset();
        } else if (viewId == ViewIds.curvedStyleButton) {
            this.lineStyle = 2;
            if (this.editorListener != null) {
                this.editorListener.setTextItalic(2);
            }
            this.curvedStyleButton.setSelected(true);
            this.straightStyleButton.setSelected(false);
            this.reset();
        } else if (viewId == ViewIds.alignLeftButton) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
            if (this.editorListener != null) {
                this.editorListener.setTextAlignment(this.alignment);
            }
            this.tintButton(this.alignLeftButton, true);
            this.tintButton(this.alignRightButton, false);
            this.tintButton(this.alignCenterButton, false);
            this.selectAlignment(this.alignLeftButton);
            this.reset();
        } else if (viewId == ViewIds.alignCenterButton) {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
            if (this.editorListener != null) {
                this.editorListener.setTextAlignment(this.alignment);
            }
            this.tintButton(this.alignLeftButton, false);
            this.tintButton(this.alignRightButton, false);
            this.tintButton(this.alignCenterButton, true);
            this.selectAlignment(this.alignCenterButton);
            this.reset();
        } else if (viewId == ViewIds.alignRightButton) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (this.editorListener != null) {
                this.editorListener.setTextAlignment(this.alignment);
            }
            this.tintButton(this.alignLeftButton, false);
            this.tintButton(this.alignRightButton, true);
            this.tintButton(this.alignCenterButton, false);
            this.selectAlignment(this.alignRightButton);
            this.reset();
        } else if (viewId == ViewIds.showPanelButton) {
            this.panelContainer.setVisibility(View.VISIBLE);
            this.progressPanel.setVisibility(View.VISIBLE);
            this.colorTabRadio.setChecked(true);
            this.reset();
        } else if (viewId == ViewIds.resetButton) {
            if (this.selectedTab == 0) {
                this.valueLabel.setText("" + this.alphaValue);
            } else if (this.selectedTab == 1) {
                this.outlineWidth = 0;
                this.valueSeekBar.setProgress(0);
                this.valueLabel.setText("" + this.outlineWidth);
                if (this.editorListener != null) {
                    this.editorListener.setTextOutline(this.outlineWidth);
                }
            } else if (this.selectedTab == 3) {
                this.fontIndex = 0;
                this.swatchAdapter.setSelectedIndex(-1);
                if (this.editorListener != null) {
                    this.editorListener.setTextFont(this.fontIndex);
                }
            } else if (this.selectedTab == 2) {
                this.glowWidth = 0;
                this.horizontalOffset = 0;
                this.verticalOffset = 0;
                this.valueSeekBar.setProgress(0);
                this.valueLabel.setText("" + this.glowWidth);
                this.horizontalOffsetProgress.setProgress(this.horizontalOffset);
                this.verticalOffsetProgress.setProgress(this.verticalOffset);
                this.verticalOffsetLabel.setText("" + this.horizontalOffset);
                this.horizontalOffsetLabel.setText("" + this.verticalOffset);
                if (this.editorListener != null) {
                    this.editorListener.setTextShadow(this.horizontalOffset, this.verticalOffset, this.glowWidth);
                }
            }
        } else if (viewId == ViewIds.colorPickerIcon || viewId == ViewIds.colorPickerLabel) {
            Context c = this.getActivity();
            ColorItem currentColor = this.colorForMode(this.selectedTab);
            ColorPopupWindow dialog = new ColorPopupWindow(c, currentColor, this.themeMode);
            dialog.setListener(new ColorPopupWindow.ColorPickListener() {
                @Override
                public void onColorChanged(int color, ColorItem source) {
                    if (TextEditorFragment.this.selectedTab == 0) {
                        if (TextEditorFragment.this.editorListener != null) {
                            TextEditorFragment.this.fillCustom = true;
                            TextEditorFragment.this.fillPending = false;
                            TextEditorFragment.this.fillColorOption = source;
                            TextEditorFragment.this.fillColor = color;
                            TextEditorFragment.this.editorListener.setTextColor(color);
                        }
                    } else if (TextEditorFragment.this.selectedTab == 1) {
                        if (TextEditorFragment.this.editorListener != null) {
                            TextEditorFragment.this.strokeCustom = true;
                            TextEditorFragment.this.strokePending = false;
                            TextEditorFragment.this.strokeColorOption = source;
                            TextEditorFragment.this.strokeColor = color;
                            TextEditorFragment.this.editorListener.setTextStroke(color);
                        }
                    } else if (TextEditorFragment.this.selectedTab == 3) {
                        if (TextEditorFragment.this.editorListener != null) {
                            TextEditorFragment.this.shadowCustom = true;
                            TextEditorFragment.this.shadowPending = false;
                            TextEditorFragment.this.shadowColorOption = source;
                            TextEditorFragment.this.shadowColor = color;
                            TextEditorFragment.this.editorListener.setTextUnderline(color);
                        }
                    } else if (TextEditorFragment.this.selectedTab == 2) {
                        if (TextEditorFragment.this.editorListener != null) {
                            TextEditorFragment.this.glowCustom = true;
                            TextEditorFragment.this.glowPending = false;
                            TextEditorFragment.this.glowColorOption = source;
                            TextEditorFragment.this.glowColor = color;
                            TextEditorFragment.this.editorListener.setTextBackground(color);
                        }
                    }
                    TextEditorFragment.this.refreshSaveState(true);
                    TextEditorFragment.this.colorAdapter.setSelectedIndex(-1);
                }

                @Override
                public void onConfirm(int finalColor) {
                }
            });
            dialog.showAt(v);
            this.reset();
        } else if (viewId == ViewIds.colorPreviewImage) {
            if (this.editorListener != null) {
                this.colorPending = true;
                if (this.selectedTab == 0) {
                    this.fillCustom = false;
                    this.fillPending = true;
                    this.editorListener.setTextColor(this.fillPreviewColor);
                } else if (this.selectedTab == 1) {
                    this.strokeCustom = false;
                    this.strokePending = true;
                    this.editorListener.setTextStroke(this.strokePreviewColor);
                } else if (this.selectedTab == 3) {
                    this.shadowCustom = false;
                    this.shadowPending = true;
                    this.editorListener.setTextUnderline(this.shadowPreviewColor);
                } else if (this.selectedTab == 2) {
                    this.glowCustom = false;
                    this.glowPending = true;
                    this.editorListener.setTextBackground(this.glowPreviewColor);
                }
                this.colorAdapter.setSelectedIndex(-1);
                this.refreshSaveState(false);
                this.colorPreviewImage.setImageResource(ImageResIds.colorPreviewOn);
                this.editorListener.setTextSpacing(this.selectedTab);
            }
        }
    }

    /**
     * Only changes made by the user act, so setProgress calls from switchEditMode, restoreStyle
     * and the reset button do not echo back to the text host.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.shadowRadiusSeekBar && fromUser) {
            this.shadowRadius = progress;
            if (this.editorListener != null) {
                this.editorListener.setTextCurve(this.shadowRadius);
            }
            this.shadowRadiusLabel.setText("" + progress);
        } else if (seekBar == this.shadowOffsetSeekBar && fromUser) {
            this.shadowOffset = progress;
            if (this.editorListener != null) {
                this.editorListener.setTextScale(this.shadowOffset);
            }
            this.shadowOffsetLabel.setText("" + progress);
        } else if (seekBar == this.letterSpacingSeekBar && fromUser) {
            if (this.editorListener != null) {
                this.letterSpacing = progress;
                this.editorListener.setTextSpacing(this.letterSpacing - this.letterSpacingBase);
            }
            // The label shows the relative value, so position 40 reads "-10".
            this.letterSpacingLabel.setText("" + (progress - this.letterSpacingBase));
        } else if (seekBar == this.valueSeekBar && fromUser) {
            if (this.selectedTab == 0) {
                if (this.editorListener != null) {
                    this.alphaValue = progress;
                    this.editorListener.setTextAlpha(this.alphaValue);
                }
                this.valueLabel.setText("" + this.alphaValue);
            } else if (this.selectedTab == 1) {
                if (this.editorListener != null) {
                    this.outlineWidth = progress;
                    this.editorListener.setTextOutline(this.outlineWidth);
                }
                this.valueLabel.setText("" + this.outlineWidth);
            } else if (this.selectedTab == 3) {
                if (this.editorListener != null) {
                    this.shadowAlpha = progress;
                    this.editorListener.setTextRotation(this.shadowAlpha);
                }
                this.valueLabel.setText("" + this.shadowAlpha);
            } else if (this.selectedTab == 2) {
                if (this.editorListener != null) {
                    this.glowWidth = progress;
                    this.editorListener.setTextPadding(this.glowWidth);
                }
                this.valueLabel.setText("" + this.glowWidth);
            }
        } else if (seekBar == this.horizontalOffsetSeekBar && fromUser) {
            if (this.editorListener != null) {
                this.editorListener.setTextOpacity(progress);
            }
            this.horizontalOffsetLabel.setText("" + (progress - 10));
        } else if (seekBar == this.verticalOffsetSeekBar && fromUser) {
            if (this.editorListener != null) {
                this.editorListener.setTextLineSpacing(progress);
            }
            this.verticalOffsetLabel.setText("" + (progress - 10));
        }
    }

    /**
     * Ties a tab position to its inflated root view, which onTabSelected matches by identity, and
     * to the indicator that highlightTab shows or hides.
     */
    private class TabHolder {
        int position;
        View tabView;
        ImageView iconView;
        View indicatorView;

        public TabHolder(int position, View tabView, ImageView iconView, View indicatorView) {
            this.position = position;
            this.tabView = tabView;
            this.iconView = iconView;
            this.indicatorView = indicatorView;
        }
    }

    /**
     * Runs before onCreate and onViewCreated, so the lists and color adapter exist before they are
     * filled or attached. swatchColors is cleared first so attaching again does not duplicate the
     * swatches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.tabHolders = new ArrayList<>();
        this.visiblePanels = new ArrayList<>();
        this.colorAdapter = new BrushColorAdapter(context);
        this.colorAdapter.setListener(this);
        this.iconSize = this.getResources().getDimensionPixelSize(DimenRes.iconSize);
        this.swatchColors.clear();
        for (int i = 0; i < this.swatchColorIds.length; i++) {
            this.swatchColors.add(this.swatchColorIds[i]);
        }
    }

    @Override
    public void onProgressStopTracking(TextProgressView view, int value) {
    }
}
