/*
 * Shows a palette of color swatches read from a JSON asset and tracks which one is selected. The
 * constructor fills colors once, and onBindViewHolder turns each hex string into a color. Each row
 * shows either the plain swatch or, for the selected position, the ring-and-mark pair. A row
 * click, selectColor or setSelectedIndex moves selectedIndex and redraws the old and new rows, but
 * only the click path reports to the ColorChangeListener. Position 1 is the default selection and
 * draws a fixed image instead of its color.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.editor.EditorCallback;
import device.navigation.RoundedOutlineProvider;
import util2.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class BrushColorAdapter extends RecyclerView.Adapter<BrushColorAdapter.ColorHolder> {
    private final String tag = "BrushColorAdapter";
    private LayoutInflater inflater;
    private List<String> colors;
    private ColorChangeListener colorListener;
    private int defaultColor;
    private int selectedColor = -1;
    /**
     * Starts at 1, the entry drawn with the no-color swatch image, and selectColor(-1) returns to
     * it.
     */
    private int selectedIndex = 1;
    private int previousSelected;
    private boolean clickable = true;
    private EditorCallback.ViewMode mode = EditorCallback.ViewMode.DEFAULT;

    /**
     * Clicks call onColorPreviewed and then onColorChanged with the parsed color int and the
     * position. onColorChanged also gets the hex string and has an empty default, so an
     * implementation may supply only the preview callback.
     */
    public interface ColorChangeListener {
        default void onColorChanged(int i, int i2, String str) {
        }

        void onColorPreviewed(int i, int i2);
    }

    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView selectedMark;
        private AppCompatTextView selectedRing;
        private AppCompatTextView swatch;

        public ColorHolder(View view) {
            super(view);
            this.swatch = view.findViewById(ViewIds.brushSwatch);
            this.selectedMark = view.findViewById(ViewIds.brushSelectedMark);
            this.selectedRing = view.findViewById(ViewIds.brushSelectedRing);
            view.setOnClickListener(this);
            // Each of the three views clips to the outline from its own RoundedOutlineProvider.
            this.swatch.setOutlineProvider(new RoundedOutlineProvider());
            this.swatch.setClipToOutline(true);
            this.selectedMark.setOutlineProvider(new RoundedOutlineProvider());
            this.selectedMark.setClipToOutline(true);
            this.selectedRing.setOutlineProvider(new RoundedOutlineProvider());
            this.selectedRing.setClipToOutline(true);
        }

        @Override
        public void onClick(View v) {
            // A position of -1 means the row currently has no adapter position. Such clicks, and
            // any click while setClickable(false) is in force, are ignored.
            int position = getAdapterPosition();
            if (position != -1 && clickable) {
                // previousSelected is updated even when the selected row is clicked again; in that
                // case nothing is redrawn or reported.
                previousSelected = selectedIndex;
                if (selectedIndex != position) {
                    selectedIndex = position;
                    BrushColorAdapter.this.notifyItemChanged(selectedIndex);
                    // This guard keeps -1, which setSelectedIndex can leave behind, out of
                    // notifyItemChanged.
                    if (previousSelected >= 0) {
                        BrushColorAdapter.this.notifyItemChanged(previousSelected);
                    }
                    if (colorListener != null) {
                        // selectedColor changes only inside this branch, so without a listener a
                        // click moves the highlight but leaves selectedColor as it was.
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        String color = colors.get(selectedIndex);
                        int colorInt = Color.parseColor(color);
                        selectedColor = colorInt;
                        colorListener.onColorPreviewed(colorInt, position);
                        colorListener.onColorChanged(colorInt, position, color);
                    }
                }
            }
        }
    }

    public BrushColorAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.defaultColor = context.getResources().getColor(ColorRes.editorAccent);
        loadColors(context);
    }

    /**
     * Reads keys color0, color1 and so on, up to one less than the object's entry count. Example:
     * entries color0, color1 and color3 give size 3, so color0 and color1 are added and color3 is
     * never read. Any exception, such as a missing asset or bad JSON, is swallowed and leaves
     * whatever was added so far, possibly nothing.
     */
    private void loadColors(Context context) {
        this.colors = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        if (assetManager != null) {
            try {
                JSONObject colorsText = JSON.parseObject(IoUtils.readToString(assetManager.open("editor_color.json"), "UTF-8"));
                if (colorsText != null) {
                    for (int i = 0; i < colorsText.size(); i++) {
                        String color = colorsText.getString("color" + i);
                        if (color != null) {
                            this.colors.add(color);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns -1 for a null list or an index outside 0..size-1, otherwise the parsed color of that
     * entry.
     */
    public int getColorAt(int index) {
        if (this.colors == null || index >= this.colors.size() || index < 0) {
            return -1;
        }
        return Color.parseColor(this.colors.get(index));
    }

    @Override
    public int getItemCount() {
        return this.colors != null ? this.colors.size() : 0;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(LayoutIds.brushColorItem, parent, false);
        return new ColorHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        if (position != -1) {
            int colorInt = Color.parseColor(this.colors.get(position));
            // Both branches set all three visibilities because holders are reused across
            // positions.
            if (position == this.selectedIndex) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.selectedRing.setVisibility(View.VISIBLE);
                holder.swatch.setVisibility(View.GONE);
            } else {
                holder.swatch.setVisibility(View.VISIBLE);
                holder.selectedMark.setVisibility(View.GONE);
                holder.selectedRing.setVisibility(View.GONE);
            }
            // Only the swatch background is replaced for position 1; the ring still uses the
            // parsed color, so that entry's string must still parse.
            if (position == 1) {
                holder.swatch.setBackgroundResource(ImageResIds.colorNoneSwatch);
            } else {
                holder.swatch.setBackgroundColor(colorInt);
            }
            holder.selectedRing.setBackgroundColor(colorInt);
        }
    }

    /**
     * Finds the first palette entry that matches the given color and highlights it; -1 selects
     * position 1. The old row is notified before selectedIndex changes and the new one after, so
     * both redraw. If nothing matches, the selection is left unchanged.
     */
    public void selectColor(int color) {
        if (color == -1) {
            this.previousSelected = this.selectedIndex;
            notifyItemChanged(this.previousSelected);
            this.selectedIndex = 1;
            notifyItemChanged(this.selectedIndex);
            return;
        }
        // Replace the alpha byte with "#" and match against the palette entries
        String hexColor = Integer.toHexString(color);
        // Example: 0xFF336699 gives "ff336699", and replacing its first two characters yields
        // "#336699". toHexString writes lowercase digits and contains is case-sensitive, so an
        // entry matches only when it is written the same way.
        StringBuilder sb = new StringBuilder(hexColor);
        sb.replace(0, 2, "#");
        hexColor = sb.toString();
        int size = this.colors.size();
        for (int i = 0; i < size; i++) {
            if (hexColor.contains(this.colors.get(i))) {
                // Selecting the entry that is already selected returns without any redraw.
                if (this.selectedIndex != i) {
                    this.previousSelected = this.selectedIndex;
                    notifyItemChanged(this.selectedIndex);
                    this.selectedIndex = i;
                    notifyItemChanged(this.selectedIndex);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Skips only when both the current and the new index are -1. Otherwise it records the old
     * index, then redraws the new row and the old one, without calling the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != -1 || selectedIndex != -1) {
            this.previousSelected = this.selectedIndex;
            this.selectedIndex = selectedIndex;
            notifyItemChanged(this.selectedIndex);
            notifyItemChanged(this.previousSelected);
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setListener(ColorChangeListener listener) {
        this.colorListener = listener;
    }
}
