/*
 * Shows stroke styles as icons from the items' own icon ids, and keeps the selection as a flag on
 * each item rather than in the adapter. setSelectedPosition rewrites every item's flag and rebinds
 * all rows; taps only report the position.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

import editor.BackgroundItem;

/**
 * The stroke styles offered for a cut-out, each by its icon; the item flagged selected is marked.
 */
public class StrokeAdapter extends RecyclerView.Adapter<StrokeAdapter.StrokeHolder> {

    private final LayoutInflater inflater;
    /**
     * setItems fills it by copying references, so the selected flags that setSelectedPosition
     * writes land on the same item objects the caller passed.
     */
    private final List<BackgroundItem> items = new ArrayList<>();
    private OnStrokeSelectedListener listener;

    /** Told the position of the stroke style the user tapped. */
    public interface OnStrokeSelectedListener {
        void onStrokeSelected(int position);
    }

    public StrokeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<BackgroundItem> strokes) {
        items.clear();
        items.addAll(strokes);
        notifyDataSetChanged();
    }

    public void setOnStrokeSelectedListener(OnStrokeSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the item at position as the selected one (-1 marks none). */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            // Every item is set, so the previous selection is cleared without being looked up; a
            // position of -1 or past the end leaves every item unselected.
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public StrokeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StrokeHolder(inflater.inflate(R.layout.cutout_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StrokeHolder holder, int position) {
        BackgroundItem item = items.get(position);
        holder.icon.setImageResource(item.getIconId());
        // The row is marked from the item's own flag, so it follows setSelectedPosition and also
        // any flag the caller set before setItems.
        holder.itemView.setSelected(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StrokeHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        StrokeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.cutout_title_image);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onStrokeSelected(position);
                }
            });
        }
    }
}
