/*
 * Keeps its own copy of the mosaic list and one selected position, which binding, the holder's
 * click handler and outside callers all share. setItems swaps the whole list, updateItem replaces
 * a single entry in place, and setSelectedPosition redraws only the old and the new rows.
 * onBindViewHolder picks each row's image source and loads it with Glide, using the options given
 * at construction.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import poster.Mosaic;
import res.R;

/**
 * The mosaic panel's row of mosaic styles: the built-in ones (a drawable) followed by the
 * downloaded ones (a local file, or the thumbnail while not yet downloaded). A tap selects the row
 * and reports its position; a row being downloaded shows its progress.
 */
public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.MosaicHolder> {

    public interface Listener {
        void onMosaicSelected(int position);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final RequestOptions requestOptions;
    private final List<Mosaic> items = new ArrayList<>();
    private Listener listener;
    /**
     * Starts at 0, so the first row shows as selected once items arrive.
     */
    private int selectedPosition = 0;

    public MosaicAdapter(Context context, RequestOptions requestOptions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null argument becomes empty RequestOptions, so apply in onBindViewHolder never
        // receives null.
        this.requestOptions = requestOptions != null ? requestOptions : new RequestOptions();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<Mosaic> mosaics) {
        items.clear();
        if (mosaics != null) {
            items.addAll(mosaics);
        }
        notifyDataSetChanged();
    }

    /** -1 clears the selection (the eraser is active). */
    public void setSelectedPosition(int position) {
        // Both redraws are range-checked. With -1 or a position past the end, only the old mark is
        // cleared. For example, going from 2 to -1 redraws row 2 alone.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0 && previous < items.size()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    public void updateItem(Mosaic item, int position) {
        // Out-of-range positions are ignored without an error or a redraw.
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MosaicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MosaicHolder(inflater.inflate(R.layout.editor_mosaic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MosaicHolder holder, int position) {
        Mosaic item = items.get(position);
        Object source;
        // Sources are tried in order: a non-zero drawable id, then a local file that exists, else
        // the thumbnail path. For example, an item with resId 0 and its file on disk loads the
        // file.
        if (item.getResId() != 0) {
            source = item.getResId();
        } else if (!TextUtils.isEmpty(item.getLocalPath()) && new File(item.getLocalPath()).exists()) {
            source = new File(item.getLocalPath());
        } else {
            source = item.getThumbPath();
        }
        RequestBuilder<?> request = Glide.with(context).load(source).apply(requestOptions);
        request.into(holder.image);
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Only state 1 shows the percentage text. For example, progress 40 reads "40%". Any other
        // state hides it, which also resets reused holders.
        if (item.getDownloadState() == 1) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setText(item.getDownloadProgress() + "%");
        } else {
            holder.progress.setVisibility(View.GONE);
        }
    }

    public class MosaicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final View selected;
        private final TextView progress;

        public MosaicHolder(View view) {
            super(view);
            image = view.findViewById(R.id.editor_mosaic_item_image);
            selected = view.findViewById(R.id.editor_mosaic_item_selected);
            progress = view.findViewById(R.id.editor_mosaic_item_progress);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder with no current adapter position drops the tap.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The mark moves before the listener runs, so the listener already sees the new
            // selection.
            setSelectedPosition(position);
            if (listener != null) {
                listener.onMosaicSelected(position);
            }
        }
    }
}
