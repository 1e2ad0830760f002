/*
 * Shows CoverItem images as rounded, center-cropped bitmaps, loaded from each item's path through
 * one Glide request template built in the constructor, with a mark on the row at selected. A tap,
 * while selection is enabled, moves the mark by refreshing the old and new rows with a payload and
 * calls the OnPosterClickListener with the position and true. setPosters and resetSelection set
 * both indices and rebind all rows. setSelectedPosition moves the mark without calling the
 * listener.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.Defaults;
import editor.splicing.CoverItem;
import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayList;
import java.util.List;

public class PosterCoverListAdapter extends RecyclerView.Adapter<PosterCoverListAdapter.PosterCoverViewHolder> {
    private final String tag = "PosterCoverAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<CoverItem> posters;
    private int selected = 0;
    private int lastSelected;
    private OnPosterClickListener listener;
    private boolean enabled = true;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private int cornerRadius;
    private int imageHeight = 0;
    private int imageWidth = 0;
    private int lastPos = 0;
    private int prevPos = 0;
    private com.bumptech.glide.request.RequestOptions requestOptions;

    /**
     * Accepts a list of any CoverItem subtype. The entries are added to the adapter's own list, so
     * later additions or removals in the caller's list are not seen.
     */
    public PosterCoverListAdapter(Context context, List<? extends CoverItem> posters) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.posters = new ArrayList<>();
        if (posters != null) {
            this.posters.clear();
            this.posters.addAll(posters);
            notifyDataSetChanged();
        }
        // These pixel sizes from dimension resources set both the RoundedCorners radius and the
        // fixed decode size, so they are read before the request template is built.
        cornerRadius = context.getResources().getDimensionPixelOffset(DimenRes.coverCornerRadius);
        imageHeight = context.getResources().getDimensionPixelOffset(DimenRes.coverHeight);
        imageWidth = context.getResources().getDimensionPixelOffset(DimenRes.coverWidth);
        // The two bitmap transformations are combined through MultiTransformation. The second
        // one takes cornerRadius.
        requestOptions = new com.bumptech.glide.request.RequestOptions().transform(new MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius)
        ));
        requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap().error(Defaults.placeholderImage)
                .placeholder(Defaults.placeholderImage).override(imageWidth, imageHeight).apply(requestOptions);
    }

    @NonNull
    @Override
    public PosterCoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.itemCoverList, parent, false);
        return new PosterCoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterCoverViewHolder holder, int position) {
        if (posters == null) {
            return;
        }

        // Every row loads getPath() with no network or level checks. The default placeholder shows
        // while loading and on error.
        requestBuilder.load(posters.get(position).getPath())
                .into(holder.poster);
        // Payload notifications from taps end up in this full bind too, so the image request is
        // issued again when the mark changes.
        if (position == selected) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        prevPos = lastPos;
    }

    @Override
    public int getItemCount() {
        return posters != null ? posters.size() : 0;
    }

    public class PosterCoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView poster;
        private AppCompatImageView selectedMark;
        public PosterCoverViewHolder(@NonNull View view) {
            super(view);
            poster = view.findViewById(ViewIds.coverImage);
            selectedMark = view.findViewById(ViewIds.coverSelectedMark);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored when getAdapterPosition() gives -1, and all taps are ignored while selection is
            // disabled.
            if (position != -1 && enabled) {
                // lastSelected is overwritten on every accepted tap. A tap on the already selected
                // row then changes nothing and calls no listener.
                lastSelected = selected;
                if (selected != position) {
                    selected = position;
                    PosterCoverListAdapter.this.notifyItemChanged(selected, ViewIds.coverSelectedMark);
                    // A negative lastSelected comes only from a negative index passed to
                    // setPosters, resetSelection or setSelectedPosition, and is skipped.
                    if (lastSelected >= 0) {
                        PosterCoverListAdapter.this.notifyItemChanged(lastSelected, ViewIds.coverSelectedMark);
                    }
                    if (null != listener) {
                        // The second argument is always true, since only a change of selection
                        // reaches this call.
                        listener.onPosterClick(position, true);
                    }
                }
            }
        }
    }

    public void setPosters(List<? extends CoverItem> posters, int position) {
        if (posters != null) {
            // Both indices are set before the full refresh, so only the row at position shows the
            // mark afterwards.
            selected = position;
            lastSelected = position;
            this.posters.clear();
            this.posters.addAll(posters);
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        this.selected = position;
        // Example: with lastSelected 0, setSelectedPosition(3) refreshes rows 3 and 0, then stores
        // 3 so the next move clears row 3.
        notifyItemChanged(selected, ViewIds.coverSelectedMark);
        notifyItemChanged(lastSelected, ViewIds.coverSelectedMark);
        lastSelected = selected;
    }

    public void resetSelection(int position) {
        selected = position;
        lastSelected = position;
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean enabled) {
        // While disabled, every tap is ignored, but setSelectedPosition and resetSelection still
        // move the mark.
        this.enabled = enabled;
    }

    public interface OnPosterClickListener {
        void onPosterClick(int pos, boolean selected);
    }

    public void setOnPosterClickListener(OnPosterClickListener listener) {
        this.listener = listener;
    }

}
