/*
 * Shows each layer of a LayerManager as a list row, with the layer name as label text and checked
 * and selected flags that follow the layer state. The adapter registers itself as the manager's
 * change listener on construction and turns each move, removal, range insert or general change
 * into the matching RecyclerView notify call. Tapping a label asks the manager to select that
 * position. The adapter does not refresh itself after that, so any redraw comes through those
 * listener callbacks.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import common.util.Layer;
import common.util.LayerManager;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder>
        implements LayerManager.ToolListChangeListener {
    private final LayoutInflater inflater;
    private final Resources resources;
    private final LayerManager items;

    public ToolAdapter(Context context, LayerManager items) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.items = items;
        this.items.addChangeListener(this);
    }

    @Override
    public int getItemCount() {
        // Reads the manager's size live, so the notify calls must match every change the manager
        // makes.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        holder.bind(items.getLayer(position));
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.layerItem, parent, false);
        return new ToolViewHolder(view);
    }

    /**
     * Only forwards the position to select; what selection does to other layers is decided by the
     * manager.
     */
    private void toggleSelection(int pos) {
        items.select(pos);
    }

    private void onItemClicked(int pos) {
        toggleSelection(pos);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * A general change redraws every row, since no position is given.
     */
    @Override
    public void notifyChanged() {
        onDataSetChanged();
    }

    public final class ToolViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private AppCompatCheckedTextView label;
        private ImageButton toggleButton;

        public ToolViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.layerLabel);
            toggleButton = itemView.findViewById(ViewIds.layerToggleButton);
            label.setOnClickListener(this);
        }

        public void bind(Layer layer) {
            label.setText(layer.getName());
            // State 4 sets the checked flag and clears selected, so nothing an earlier bind left
            // on this recycled view remains. Any other state changes neither flag.
            switch (layer.getState()){
                // State 0 clears both flags and state 8 marks the label selected but unchecked; a
                // state other than 0, 4 or 8 leaves whatever a recycled view showed before.
                case 0:
                    label.setSelected(false);
                    label.setChecked(false);
                    break;
                case 8:
                    label.setChecked(false);
                    label.setSelected(true);
                    break;
                case 4:
                    label.setSelected(false);
                    label.setChecked(true);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer bound to an
            // adapter item, for example while it is being removed.
            if (position == -1) {
                return;
            }
            if (view.getId() == ViewIds.layerLabel) {
                onItemClicked(position);
            }
        }

        /**
         * The pos argument is not used; INVISIBLE counts as not visible, so it becomes VISIBLE.
         */
        public void toggleButtonVisibility(int pos) {
            if (toggleButton.getVisibility() == View.VISIBLE) {
                toggleButton.setVisibility(View.GONE);
            } else {
                toggleButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }
}
