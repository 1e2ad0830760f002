/*
 * Copies the items into its own list and binds each row from a GrainFilter's text, icon and
 * selected-icon ids, tinting the rows when a theme is set. Selection is the single index
 * selectedPosition, and setSelectedPosition rebinds only the old and new rows. Row clicks go
 * through the holder, which selects the row first and then notifies the listener. setItems and
 * updateItems replace the whole list but keep selectedPosition, which can then mark a different
 * item or lie past the end.
 */
package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.GrainFilter;

/**
 * The adjustments of the tune panel: each row shows its label and icon (the selected icon on the
 * chosen row); a tap selects the row and reports it with its item.
 */
public class TuneItemAdapter extends RecyclerView.Adapter<TuneItemAdapter.TuneHolder> {
    private final LayoutInflater inflater;
    private final List<GrainFilter> items = new ArrayList<>();
    private TuneItemListener listener;
    private EditorCallback.ViewMode theme = EditorCallback.ViewMode.DEFAULT;
    /**
     * Read only when the theme is not DEFAULT.
     */
    private int themeColor;
    /**
     * -1 means no row is selected, and no row then shows its selected icon.
     */
    private int selectedPosition = -1;

    public interface TuneItemListener {
        void onItemSelected(int position, GrainFilter item);
    }

    public TuneItemAdapter(Context context, List<GrainFilter> items) {
        this.inflater = LayoutInflater.from(context);
        // A copy, so later changes to the caller's list are not seen.
        if (items != null) this.items.addAll(items);
    }

    /** A theme other than the default tints the labels and icons with the colour. */
    public void setTheme(EditorCallback.ViewMode theme, int color) {
        this.theme = theme;
        this.themeColor = color;
        notifyDataSetChanged();
    }

    public void setListener(TuneItemListener listener) {
        this.listener = listener;
    }

    /**
     * Selection is not reset here.
     */
    public void setItems(List<GrainFilter> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void updateItems(List<GrainFilter> items) {
        setItems(items);
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Rebinds the old row so it drops its selected icon. For example, moving from 1 to 3
        // rebinds rows 1 and 3 only; a negative position just clears the selection.
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TuneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TuneHolder(inflater.inflate(LayoutIds.itemTool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TuneHolder holder, int position) {
        GrainFilter item = items.get(position);
        boolean selected = position == selectedPosition;
        // A text or icon id of 0 is skipped, leaving whatever the reused view showed last.
        if (item.getTextId() != 0) holder.title.setText(item.getTextId());
        // The selected icon shows only on the selected row and only when it is non-zero; otherwise
        // the plain icon shows.
        int icon = selected && item.getIconSelectId() != 0 ? item.getIconSelectId() : item.getIconId();
        if (icon != 0) holder.icon.setImageResource(icon);
        if (theme != EditorCallback.ViewMode.DEFAULT) {
            holder.title.setTextColor(themeColor);
            holder.icon.setColorFilter(themeColor);
        } else {
            // Restores the colours read when the holder was made, so a reused row loses an earlier
            // tint after the theme returns to DEFAULT.
            holder.title.setTextColor(holder.defaultTitleColors);
            holder.icon.clearColorFilter();
        }
    }

    class TuneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final ColorStateList defaultTitleColors;

        TuneHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.toolIcon);
            title = view.findViewById(ViewIds.toolTitle);
            // Read at creation, before any theme tint, so it holds the layout's own colours.
            defaultTitleColors = title.getTextColors();
            // Only the toolContainer view takes the click, not the whole row.
            view.findViewById(ViewIds.toolContainer).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is being removed or before a pending layout, and the
            // tap is then dropped.
            if (position == RecyclerView.NO_POSITION) return;
            setSelectedPosition(position);
            if (listener != null) listener.onItemSelected(position, items.get(position));
        }
    }
}
