/*
 * Shows poster covers as rounded, center-cropped bitmaps and marks the selected one with a badge.
 * One Glide request chain is built in the constructor and reused for every bind. It carries a
 * placeholder and error image and a fixed size taken from dimension resources. Clicks only report
 * a position to the listener; the highlighted poster changes only through setSelected.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.Defaults;
import poster.PosterItem;

import java.util.ArrayList;
import java.util.List;

public class PosterCoverAdapter extends RecyclerView.Adapter<PosterCoverAdapter.PosterHolder> {
    private final String tag = "PosterCoverAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Its contents are replaced by copying in the constructor and in setData; the field itself is
     * not reassigned.
     */
    private List<PosterItem> posters = new ArrayList<>();
    private OnPosterSelectListener listener;
    private int cornerRadius;
    private boolean ready = true;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private int coverWidth = 0;
    private int coverHeight = 0;
    private int selectedIndex = 0;
    private int previousIndex = 0;

    public interface OnPosterSelectListener {
        void onItemSelected(int position, boolean notifyService);
    }

    public PosterCoverAdapter(Context context, List<PosterItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (data != null) {
            this.posters.clear();
            this.posters.addAll(data);
            notifyDataSetChanged();
        }
        this.cornerRadius = context.getResources().getDimensionPixelOffset(DimenRes.posterCornerRadius);
        this.coverWidth = context.getResources().getDimensionPixelOffset(DimenRes.posterCoverWidth);
        this.coverHeight = context.getResources().getDimensionPixelOffset(DimenRes.posterCoverHeight);
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image.
        this.requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(this.cornerRadius)));
        // override requests bitmaps at the cover width and height. The casts keep the chain typed
        // as RequestBuilder so apply can be called at the end.
        this.requestBuilder = ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .error(Defaults.placeholderImage))
                .placeholder(Defaults.placeholderImage))
                .override(this.coverWidth, this.coverHeight))
                .apply(this.requestOptions);
    }

    @Override
    public int getItemCount() {
        List<PosterItem> list = this.posters;
        return list != null ? list.size() : 0;
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = this.inflater.inflate(LayoutIds.posterCoverItem, viewGroup, false);
        return new PosterHolder(view);
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        if (this.posters != null) {
            this.requestBuilder.load(this.posters.get(position).getCoverPath())
                    .into(holder.coverImage);
            // Both branches set visibility because holders are reused.
            if (position == this.selectedIndex) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list is ignored and the current posters stay.
     */
    public void setData(List<PosterItem> items) {
        if (items != null) {
            this.posters.clear();
            this.posters.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies the new row and then the old one; passing the current index redraws that row twice
     * with no change. No listener is called.
     */
    public void setSelected(int selectedIndex) {
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(this.previousIndex);
    }

    public void setListener(OnPosterSelectListener listener) {
        this.listener = listener;
    }

    public class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView coverImage;
        private AppCompatImageView badge;

        public PosterHolder(View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(ViewIds.posterCover);
            this.badge = itemView.findViewById(ViewIds.posterBadge);
            itemView.setOnClickListener(this);
            // Each outline uses the view's current width and height with cornerRadius, the same
            // radius the Glide rounding uses.
            this.coverImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, coverImage.getWidth(), coverImage.getHeight(), cornerRadius);
                }
            });
            this.coverImage.setClipToOutline(true);
            this.badge.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, badge.getWidth(), badge.getHeight(), cornerRadius);
                }
            });
            this.badge.setClipToOutline(true);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Clicks on the selected row, on a row without a position, or with no listener set do
            // nothing. This path always passes true for notifyService.
            if (position != -1 && selectedIndex != position && listener != null) {
                listener.onItemSelected(position, true);
            }
        }
    }
}
