/*
 * Shows a group's cut-out stencils as thumbnails from the adapter's own copy of the list and marks
 * the selected one. Download progress reaches a row through updateItem, which copies the progress
 * and state into the stored stencil and rebinds that row. Taps report the position and the stored
 * stencil; the selection changes only through setSelectedPosition.
 */
package editor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

import poster.CutoutStencil;

/**
 * The cut-out stencils of a group, each by its thumbnail (the downloaded file, else its address);
 * the selected one is marked (-1 marks none).
 */
public class StencilAdapter extends RecyclerView.Adapter<StencilAdapter.StencilHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter's own list; setData copies into it, so later changes to the caller's list show
     * only after setData is called again.
     */
    private final List<CutoutStencil> items = new ArrayList<>();
    private int selectedPosition = -1;
    private OnStencilListener listener;

    /** Told the stencil the user tapped and its position. */
    public interface OnStencilListener {
        void onCutoutStencilSelected(int position, CutoutStencil stencil);
    }

    public StencilAdapter(Context context, List<CutoutStencil> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setData(items);
    }

    public void setData(List<CutoutStencil> stencils) {
        // A null list keeps the current stencils but still rebinds every row.
        if (stencils != null && stencils != items) {
            items.clear();
            items.addAll(stencils);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the old and the new selected rows are rebound; a negative value on either side
        // skips that side.
        if (previous >= 0) notifyItemChanged(previous);
        if (position >= 0) notifyItemChanged(position);
    }

    /** Takes the item's download progress and state into the row at position. */
    public void updateItem(CutoutStencil stencil, int position) {
        // A null stencil or a position outside the current list is ignored, so the call never
        // indexes out of range.
        if (stencil == null || position < 0 || position >= items.size()) return;
        items.get(position).setDownloadProgress(stencil.getDownloadProgress());
        items.get(position).setDownloadState(stencil.getDownloadState());
        notifyItemChanged(position);
    }

    public void setOnStencilListener(OnStencilListener listener) {
        this.listener = listener;
    }

    @Override
    public StencilHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StencilHolder(inflater.inflate(R.layout.cutout_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StencilHolder holder, int position) {
        CutoutStencil stencil = items.get(position);
        String thumb = stencil.getCutoutThumbLocalPath();
        // An empty or null local path means the thumbnail has not been downloaded, so Glide loads
        // the stencil's thumbnail url instead.
        Glide.with(context).load(TextUtils.isEmpty(thumb) ? stencil.getThumbUrl() : thumb).into(holder.icon);
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StencilHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        StencilHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.cutout_title_image);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCutoutStencilSelected(position, items.get(position));
                }
            });
        }
    }
}
