/*
 * Lists ImageRequest thumbnails, loads each path with the supplied Glide RequestBuilder and marks
 * the row at index selected with a border. A tap moves the selection itself through setSelected,
 * then tells the OnBorderSelectedListener the position and hands the tapped ImageRequest to the
 * BorderCallback. setItems swaps the list and picks the selected index in one step, while
 * setSelected refreshes only the old and new rows. The listener and the callback are set
 * separately, and a tap does nothing while no listener is registered.
 */
package editor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import border.ImageRequest;
import border.BorderCallback;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class BorderThumbAdapter extends RecyclerView.Adapter<BorderThumbAdapter.BorderViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ImageRequest> items = new ArrayList<>();
    private com.bumptech.glide.RequestBuilder requestManager;
    private int selected = 0;
    private int lastSelected = 0;
    private OnBorderSelectedListener listener;
    private BorderCallback borderCallback;

    public BorderThumbAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public BorderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.itemBorderThumb, parent, false);
        return new BorderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BorderViewHolder holder, int position) {
        ImageRequest item = items.get(position);
        // TextUtils.isEmpty is true for both null and "", so rows without a usable path skip
        // loading and keep whatever the recycled holder last showed.
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return;
        }

        requestManager.load(item.getPath())
                .into(holder.thumb);
        if (position == selected) {
            holder.borderView.setShowBorder(true);
        } else {
            holder.borderView.setShowBorder(false);
        }
        lastSelected = selected;
    }

    /**
     * selectedPos is not range-checked. An index past the end matches no row, so no border is
     * drawn.
     */
    public void setItems(List<ImageRequest> items, int selectedPos) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            this.lastSelected = selected;
            this.selected = selectedPos;
            // A full refresh is used because the list content changed, and positions may no longer
            // refer to the same items.
            notifyDataSetChanged();
        }
    }

    public void setSelected(int pos) {
        this.lastSelected = selected;
        this.selected = pos;
        // The new row is notified first, then the old one. When pos equals the current selection,
        // both calls refresh the same row.
        notifyItemChanged(selected);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    class BorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumb;
        private BorderImageView borderView;
        public BorderViewHolder(@NonNull View view) {
            super(view);
            thumb = view.findViewById(ViewIds.borderThumb);
            borderView = view.findViewById(ViewIds.borderThumbFrame);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Taps on a row that is being removed or rebound report NO_POSITION and are dropped
            // before items is read.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                // selected already holds pos when the listener and the callback run.
                setSelected(pos);
                listener.onItemSelected(pos);
                // The callback receives the ImageRequest currently at that position. This call is
                // reached only when a listener is registered, and setBorderCallback needs to have
                // been called before then.
                ImageRequest request = items.get(pos);
                borderCallback.onBorderSelected(request);
            }
        }
    }

    public interface OnBorderSelectedListener {
        void onItemSelected(int pos);
    }

    public void setOnItemClickListener(OnBorderSelectedListener listener) {
        this.listener = listener;
    }

    public void setBorderCallback(BorderCallback borderCallback) {
        this.borderCallback = borderCallback;
    }

}
