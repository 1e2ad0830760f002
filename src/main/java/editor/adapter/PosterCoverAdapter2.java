/*
 * Shows PosterLayer covers as rounded, center-cropped bitmaps. The circle flag given to the
 * constructor picks one of two item layouts and one set of size and corner dimensions. A single
 * Glide request template built there is reused for every row, and each row shows its mark when its
 * position equals selected. Taps, while enabled, move the selection by refreshing the two affected
 * rows with a payload and report the chosen PosterLayer to the listener. setPosters and
 * resetSelection reset both indices and rebind everything, while setSelectedPosition moves the
 * mark from lastSelected without calling the listener.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.poster.PosterLayer;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.Defaults;
import network.NetworkUtils;
import common.StorageUtils;
import com.bumptech.glide.load.MultiTransformation;
import app.gallery.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PosterCoverAdapter2 extends RecyclerView.Adapter<PosterCoverAdapter2.PosterViewHolder> {
    private final String tag = "PosterCoverAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list. The constructor and setPosters copy the caller's entries into it.
     */
    private List<PosterLayer> posters;
    private int selected = 0;
    private int lastSelected;
    private OnPosterSelectedListener listener;
    private boolean enabled = true;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int cornerRadius;
    private boolean circle;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private int savedPos = 0;
    private int prevPos = 0;

    public PosterCoverAdapter2(Context context, List<PosterLayer> posters, boolean circle) {
        this.posters = new ArrayList<>();
        this.context = context;
        this.circle = circle;
        this.inflater = LayoutInflater.from(context);
        if (posters != null) {
            this.posters.clear();
            this.posters.addAll(posters);
            notifyDataSetChanged();
        }
        // These pixel sizes feed the RoundedCorners radius and the override size of the request
        // template below, so they are read before that template is built.
        if (!circle) {
            cornerRadius = context.getResources().getDimensionPixelOffset(DimenRes.coverCornerRadius);
            imageHeight = context.getResources().getDimensionPixelOffset(DimenRes.coverHeight);
            imageWidth = context.getResources().getDimensionPixelOffset(DimenRes.coverWidth);
        } else {
            cornerRadius = context.getResources().getDimensionPixelOffset(DimenRes.circleCoverCornerRadius);
            imageHeight = context.getResources().getDimensionPixelOffset(DimenRes.circleCoverHeight);
            imageWidth = context.getResources().getDimensionPixelOffset(DimenRes.circleCoverWidth);
        }
        // The two bitmap transformations are applied together through MultiTransformation. The
        // second one takes cornerRadius.
        requestOptions = new com.bumptech.glide.request.RequestOptions().transform(new MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius)
        ));
        // asBitmap decodes to a Bitmap, and override fixes the decoded size at imageWidth by
        // imageHeight. The same default image is shown while loading and on error, and Glide.with
        // ties the requests to the context.
        requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap().error(Defaults.placeholderImage)
                .placeholder(Defaults.placeholderImage).override(imageWidth, imageHeight).apply(requestOptions);
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (circle) {
            view = inflater.inflate(LayoutIds.itemPosterCoverCircle, parent, false);
        } else {
            view = inflater.inflate(LayoutIds.itemPosterCover, parent, false);
        }
        return new PosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
        if (posters == null) {
            return;
        }
        PosterLayer poster = posters.get(position);

        // Levels 2 and 0 always load from getName(). Every other level loads the server URL joined
        // with getLabel() when a network is available, and falls back to getName() offline.
        if (poster.getLevel() == 2 || poster.getLevel() == 0) {
            requestBuilder.load(posters.get(position).getName())
                    .into(holder.poster);
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String label = StorageUtils.getServerUrl() + poster.getLabel();
                requestBuilder.load(label).into(holder.poster);
            } else {
                requestBuilder.load(posters.get(position).getName())
                        .into(holder.poster);
            }
        }
        // Selection payload notifications also arrive here, because the payload-taking bind method
        // is not overridden. Its default forwards to this one, so the image request is issued
        // again along with the mark update.
        if (position == selected) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        prevPos = savedPos;
    }

    @Override
    public int getItemCount() {
        return posters != null ? posters.size() : 0;
    }

    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private AppCompatImageView poster;
        private AppCompatImageView selectedMark;
        public PosterViewHolder(@NonNull View view) {
            super(view);
            poster = view.findViewById(ViewIds.posterImage);
            selectedMark = view.findViewById(ViewIds.posterSelectedMark);
            view.setOnClickListener(this);
            //设置圆角
            poster.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Outline of the view's current width and height with a 5 dp corner radius,
                    // converted to pixels each time the outline is queried.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.INSTANCE.dpToPx(context, 5));
                }
            });
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored when getAdapterPosition() gives -1, and all taps are ignored while selection is
            // disabled.
            if (position != -1 && enabled) {
                // lastSelected is overwritten on every accepted tap, even one on the already
                // selected row. That tap then refreshes nothing and calls no listener.
                lastSelected = selected;
                if (selected != position) {
                    selected = position;
                    PosterCoverAdapter2.this.notifyItemChanged(selected, ViewIds.coverSelectedMark);
                    // lastSelected is negative only if a caller passed a negative index to
                    // setPosters, resetSelection or setSelectedPosition. Such an index is not
                    // notified.
                    if (lastSelected >= 0) {
                        PosterCoverAdapter2.this.notifyItemChanged(lastSelected, ViewIds.coverSelectedMark);
                    }
                    if (null != listener) {
                        listener.onPosterSelected(position, posters.get(position));
                    }
                }
            }
        }

    }

    public void setPosters(List<PosterLayer> posters, int position) {
        if (posters != null) {
            // Both indices are set to position before the full refresh, so the rebind draws the
            // mark on that row alone and no earlier row is left to clear.
            selected = position;
            lastSelected = position;
            this.posters.clear();
            this.posters.addAll(posters);
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        this.selected = position;
        // Example: with lastSelected 1, setSelectedPosition(4) refreshes rows 4 and 1, then stores
        // 4 so the next move clears row 4.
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
        // While disabled, taps are dropped entirely. The programmatic setters still move the mark.
        this.enabled = enabled;
    }

    public interface OnPosterSelectedListener {
        void onPosterSelected(int pos, PosterLayer poster);
    }

    public void setOnPosterSelectedListener(OnPosterSelectedListener listener) {
        this.listener = listener;
    }
}
