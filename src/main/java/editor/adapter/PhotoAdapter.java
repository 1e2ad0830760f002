/*
 * Shows downloadable backgrounds as rounded thumbnails fetched from a fixed URL prefix plus each
 * item's path, with a badge and a download percentage for items marked free. The constructor
 * builds one Glide request with placeholder, error image, fixed size, and center-crop plus
 * rounded-corner transforms, and every row reuses it. A tap moves the selection, redraws the old
 * and new rows and passes the chosen item to the listener. updateItem lets callers push progress
 * into a single row, and setSelectedIndex moves the selection without a callback.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.Defaults;
import poster.CutoutBackground;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private Context context;
    private LayoutInflater inflater;

    private final String tag = "FreeBackgroundAdapter";
    /**
     * Pixel radius used both by Glide's rounded-corner transform and by the outline that clips the
     * thumbnail view, so the bitmap corners and the view corners match.
     */
    private int cornerRadius;
    private com.bumptech.glide.RequestBuilder glideRequest;

    public interface OnItemChangedListener {
        void onItemChanged(int position, CutoutBackground item);
    }

    private OnItemChangedListener listener;
    /**
     * Starts at 0, so the first item shows as selected until setSelectedIndex or a tap changes it.
     */
    private int selectedPosition = 0;
    private int lastSelected;
    private List<CutoutBackground> items = new ArrayList<CutoutBackground>();
    private boolean selectable = true;
    private com.bumptech.glide.request.RequestOptions glideOptions;
    private int innerPadding = 0;
    private int outerPadding = 0;
    private EditorCallback.ViewMode blendMode = EditorCallback.ViewMode.DEFAULT;
    private int overlayColor = Color.BLACK;

    private void notifyDataSetChangedAll() {
        this.notifyDataSetChanged();
    }

    private void notifyItemChangedAll(int position, Object payload) {
        this.notifyItemChanged(position, payload);
    }

    public PhotoAdapter(Context context, List<CutoutBackground> items) {


        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChangedAll();
        }
        // getDimensionPixelOffset truncates each dimension to whole pixels.
        this.cornerRadius = this.context.getResources().getDimensionPixelOffset(DimenRes.cornerRadius);
        this.innerPadding = this.context.getResources().getDimensionPixelOffset(DimenRes.freeBackgroundHeight);
        this.outerPadding = this.context.getResources().getDimensionPixelOffset(DimenRes.freeBackgroundWidth);

        this.glideOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<Bitmap>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(this.cornerRadius)));


        // override takes outerPadding as width and innerPadding as height, so every thumbnail is
        // decoded at that fixed size whatever the view's size.
        this.glideRequest = com.bumptech.glide.Glide
                .with(this.context)
                .asBitmap()
                .error(Defaults.placeholderImage)
                .placeholder(Defaults.placeholderImage)
                .override(this.outerPadding, this.innerPadding)
                .apply(glideOptions);


    }

    public void setItems(List<CutoutBackground> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);

            this.notifyDataSetChangedAll();
        }
    }


    /**
     * Both fields get the same index. The whole list is redrawn because the previously selected
     * row is not tracked here.
     */
    public void setSelectedIndex(int index) {
        this.selectedPosition = index;
        this.lastSelected = index;
        this.notifyDataSetChangedAll();
    }

    /**
     * Only progress and download state are copied into the stored item, and the rest of that item
     * stays as it was. Positions at or past the end of the list are ignored.
     */
    public void updateItem(CutoutBackground data, int position) {
        if (data == null || this.items == null || position >= this.items.size()) return;

        final int downloadProgress = data.getProgress();
        this.items.get(position).setProgress(downloadProgress);
        this.items.get(position).setDownloadState(data.getDownloadState());

        // The payload reaches notifyItemChanged, but only the two-argument onBindViewHolder is
        // overridden. RecyclerView's default three-argument version therefore runs a full bind,
        // which reloads the thumbnail as well.
        this.notifyItemChangedAll(position, ViewIds.freeBackgroundProgress);

    }

    @Override
    public PhotoAdapter.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(LayoutIds.freeBackgroundItem, parent, false);
        return new PhotoAdapter.PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoAdapter.PhotoHolder holder, int position) {


        if (position == -1) {
            return;
        }

        final CutoutBackground item = this.items.get(position);
        final int freeType = item.isFree() ? 1 : 0;
        final String url;

        // The thumbnail path is preferred. The full path is used only when the thumbnail path is
        // null or empty, since TextUtils.isEmpty treats both cases alike.
        if (!TextUtils.isEmpty(item.getThumbPath())) {
            url = "https://cdn.example/photolib/" + item.getThumbPath();
        } else {
            url = "https://cdn.example/photolib/" + item.getPath();
        }

        this.glideRequest.load(url).into(holder.thumb);


        if (freeType == 1) {
            holder.badge.setVisibility(View.VISIBLE);
            // Download state 1 shows the percentage, e.g. progress 45 shows "45%". Any other state
            // hides the label.
            if (item.getDownloadState() == 1) {
                holder.progressLabel.setVisibility(View.VISIBLE);
                holder.progressLabel.setText(item.getProgress() + "%");
            } else {
                holder.progressLabel.setVisibility(View.GONE);
            }

        } else {
            holder.badge.setVisibility(View.GONE);
            holder.progressLabel.setVisibility(View.GONE);
        }


        if (position == this.selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void setListener(PhotoAdapter.OnItemChangedListener listener) {
        this.listener = listener;
    }


    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumb;
        private AppCompatImageView selectedMark;
        private AppCompatImageView badge;
        private AppCompatTextView progressLabel;

        public PhotoHolder(View view) {
            super(view);

            this.thumb = view.findViewById(ViewIds.freeBackgroundImage);
            this.selectedMark = view.findViewById(ViewIds.freeBackgroundCheck);
            this.badge = view.findViewById(ViewIds.freeBackgroundBadge);
            this.progressLabel = view.findViewById(ViewIds.freeBackgroundProgress);

            view.setOnClickListener(this);

            // Clipping the view itself rounds whatever it displays, not only bitmaps that went
            // through the Glide transform.
            this.thumb.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            this.thumb.setClipToOutline(true);

        }

        @Override
        public void onClick(View view) {

            int position = this.getAdapterPosition();
            // -1 is RecyclerView's no-position value. selectable starts true.
            if (position != -1 && selectable) {

                // lastSelected keeps the old index so its row can be redrawn. Tapping the row that
                // is already selected changes nothing and sends no callback.
                lastSelected = selectedPosition;
                if (selectedPosition != position) {
                    selectedPosition = position;

                    notifyItemChanged(selectedPosition);

                    // Skips the redraw when the stored old index is negative, a value
                    // setSelectedIndex can store.
                    if (lastSelected >= 0) {
                        notifyItemChanged(lastSelected);
                    }

                    if (listener != null) {
                        listener.onItemChanged(selectedPosition, items.get(selectedPosition));
                    }


                }

            }
        }
    }

}
