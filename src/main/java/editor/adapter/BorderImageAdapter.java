/*
 * Shows a list of ImageItem thumbnails, loading each item's path through the Glide RequestBuilder
 * passed to the constructor and drawing a border only around the row whose index equals selected.
 * setItems replaces the backing list. setSelected moves the highlight by refreshing just the new
 * and previous rows. A tap on a row only forwards its adapter position to the registered
 * OnBorderClickListener; the adapter does not change selected itself, so the border moves only
 * when the owner calls setSelected.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import border.ImageItem;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class BorderImageAdapter extends RecyclerView.Adapter<BorderImageAdapter.BorderItemViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list. setItems clears and refills it instead of keeping the caller's list.
     */
    private List<ImageItem> items = new ArrayList<>();
    private com.bumptech.glide.RequestBuilder requestManager;
    private int selected = 0;
    private int lastSelected = 0;
    private OnBorderClickListener listener;

    public BorderImageAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public BorderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.itemBorderImage, parent, false);
        return new BorderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BorderItemViewHolder holder, int position) {
        ImageItem item = items.get(position);
        // A row whose item or path is null returns before touching its views, so a recycled holder
        // keeps the image and border state it was last bound with.
        if (item == null || item.getPath() == null) {
            return;
        }
        //加载缩略图
        requestManager.load(item.getPath())
                .into(holder.thumb);
        if (position == selected) {
            holder.borderView.setShowBorder(true);
        } else {
            holder.borderView.setShowBorder(false);
        }
        lastSelected = selected;
    }

    public void setItems(List<ImageItem> items) {
        // A null or empty list is ignored and the previous items stay shown, so this method cannot
        // be used to empty the adapter.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setSelected(int pos) {
        // Example: with selected 2, setSelected(5) stores 2 in lastSelected and refreshes rows 5
        // and 2. Rebinding turns the border on at 5 and off at 2.
        this.lastSelected = selected;
        this.selected = pos;
        notifyItemChanged(selected);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    class BorderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumb;
        private BorderImageView borderView;
        public BorderItemViewHolder(@NonNull View view) {
            super(view);
            thumb = view.findViewById(ViewIds.borderImage);
            borderView = view.findViewById(ViewIds.borderImageFrame);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position goes to the listener as given, including -1 when the row is no longer
            // bound to data.
            int pos = getAdapterPosition();
            if (listener != null) {
                listener.onItemClick(pos);
            }
        }
    }

    public interface OnBorderClickListener {
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(OnBorderClickListener listener) {
        this.listener = listener;
    }

}
