/*
 * Keeps its own list of groups and one selected index; binding shows each group's first image and
 * marks the selected cell, and a tap moves the selection through setSelectedPosition before
 * telling the listener. Callers can move the selection themselves with setSelectedPosition, which
 * does not call the listener.
 */
package title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

import model.CutoutGroup;

/**
 * The strip of shape groups above the cutout shapes: each group shows its first shape's image;
 * a tap selects the group and tells the listener its index.
 */
public class CutoutTitleAdapter extends RecyclerView.Adapter<CutoutTitleAdapter.TitleHolder> {

    public interface OnTitleSelectedListener {
        void onTitleSelected(int index);
    }

    private final LayoutInflater inflater;
    private final List<CutoutGroup> items = new ArrayList<>();
    private OnTitleSelectedListener listener;
    /**
     * The first group counts as selected before any tap.
     */
    private int selectedPosition = 0;

    public CutoutTitleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnTitleSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CutoutGroup> groups) {
        // The adapter's list is refilled with the given groups, so later changes to the caller's
        // list do not show until setItems is called again.
        items.clear();
        items.addAll(groups);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both the old and the new cell are rebound so the old one loses its selected state; the
        // same index twice is just rebound twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.cutout_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        int[] images = items.get(position).getGroupAttr();
        if (images.length > 0) {
            // Only a group with at least one image sets the picture.
            holder.image.setImageResource(images[0]);
        }
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView image;

        TitleHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cutout_title_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item, for example while it is
            // being removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            setSelectedPosition(position);
            if (listener != null) {
                listener.onTitleSelected(position);
            }
        }
    }
}
