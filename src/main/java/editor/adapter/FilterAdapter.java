/*
 * RecyclerView adapter over its own copy of a filter item list, highlighting at most one position.
 * The selection lives only in the selected index. Each click or setSelected call rebinds the old
 * and new rows, so only one row shows as selected.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Color;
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
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import model.FilterItem;

/**
 * The presets of one filter category: icon and label, the selected one highlighted. A tap selects
 * the item and hands it to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<FilterItem> items = new ArrayList<>();
    private FilterListener listener;
    /**
     * Adapter position of the highlighted item, -1 for none; it is not checked against the list
     * size.
     */
    private int selected = -1;
    /**
     * Label colour for unselected rows, black until setColors is called.
     */
    private int tintColor = Color.BLACK;

    public interface FilterListener {
        void onFilterItemSelected(int position, FilterItem item);
    }

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        if (items != null) this.items.addAll(items);
    }

    /** Unselected labels take the theme's tint colour. */
    public void setColors(EditorCallback.ViewMode viewMode, int tintColor, int backgroundColor) {
        // Applies to rows bound from now on; rows already on screen keep their colour until they
        // are rebound.
        this.tintColor = tintColor;
    }

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FilterItem> items) {
        // selected is left as is, so after a swap the same position stays highlighted in the new
        // list.
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** -1 selects nothing. */
    public void setSelected(int position) {
        // Rebinds the old and new rows: with selected 2, setSelected(5) refreshes rows 2 and 5,
        // and setSelected(-1) refreshes only row 2.
        int last = selected;
        selected = position;
        if (last >= 0) notifyItemChanged(last);
        if (position >= 0) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(inflater.inflate(LayoutIds.filterItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        // Falls back to the item's name when it has no label.
        holder.label.setText(item.getLabel() != null ? item.getLabel() : item.getName());
        boolean isSelected = position == selected;
        holder.itemView.setSelected(isSelected);
        if (isSelected) {
            holder.label.setTextColor(context.getResources().getColor(ColorRes.editorAccent));
        } else {
            holder.label.setTextColor(tintColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        FilterHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.filterItemIcon);
            label = view.findViewById(ViewIds.filterItemLabel);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or is not yet laid out, so the
            // click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The highlight moves before the listener runs, so the listener already sees the new
            // selection.
            setSelected(position);
            if (listener != null) {
                listener.onFilterItemSelected(position, items.get(position));
            }
        }
    }
}
