/*
 * Shows a fixed array of aspect ratios as icons and marks one of them as selected. A tap only
 * reports the ratio's index. A row's look changes only when the owner calls setSelectedIndex,
 * which rebinds the old and the new row so the first loses the selected icon and the second gains
 * it.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.util.AspectRatio;

/**
 * A strip of aspect ratios, each shown by its icon, the selected one by its selected icon. A tap
 * hands the ratio's index to the listener, which decides the selection.
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RatioHolder> {
    private final LayoutInflater inflater;
    private final AspectRatio[] ratios;
    private final boolean styled;
    private RadioItemListener listener;
    /**
     * -1 means no ratio is selected, so no row shows its selected icon.
     */
    private int selectedIndex = -1;

    public interface RadioItemListener {
        void onRatioSelected(int index);
    }

    /** styled rows get the themed background. */
    public RadioAdapter(Context context, AspectRatio[] ratios, boolean styled) {
        this.inflater = LayoutInflater.from(context);
        this.ratios = ratios;
        this.styled = styled;
    }

    public void setListener(RadioItemListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        int last = selectedIndex;
        selectedIndex = index;
        // Negative indexes are skipped, so moving from or to no selection notifies only the other
        // row; for example going from 2 to -1 rebinds only row 2.
        if (last >= 0) notifyItemChanged(last);
        if (index >= 0) notifyItemChanged(index);
    }

    @NonNull
    @Override
    public RatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RatioHolder(inflater.inflate(LayoutIds.ratioItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RatioHolder holder, int position) {
        AspectRatio ratio = ratios[position];
        holder.icon.setImageResource(position == selectedIndex ? ratio.resSelectIconId : ratio.resIconId);
    }

    @Override
    public int getItemCount() {
        return ratios.length;
    }

    class RatioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;

        RatioHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.iconView);
            // The styled background is set once when the holder is made; recycled holders keep it,
            // since styled is final and the same for every holder of this adapter.
            if (styled) {
                icon.setBackgroundResource(ImageResIds.ratioItemBackgroundStyled);
            }
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onRatioSelected(position);
            }
        }
    }
}
