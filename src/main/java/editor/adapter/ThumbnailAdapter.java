/*
 * Shows named thumbnails built from bitmaps already in memory. They are loaded through Glide with
 * center-crop and rounded corners and scaled to a square as wide as the image view. The selected
 * row gets a frame image and a highlighted label color. In a non-default blend mode, labels take
 * the overlay color, and a per-row overlay is shown when the holder is created, then hidden at
 * bind while taps are allowed. Taps only report the position to the listener, and the highlight
 * moves when setSelectedPosition is called. setItems and setClickable redraw the whole list, while
 * setOverlayStyle only stores values for later binds.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    private int cornerRadius;
    private Paint paint;
    private int cornerPadding;
    private com.bumptech.glide.request.RequestOptions glideOptions;


    public interface OnThumbnailSelectedListener {
        void onThumbnailSelected(int position);
    }

    private OnThumbnailSelectedListener listener;
    /**
     * Starts at 0, so the first thumbnail is highlighted until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;
    private int previousPosition = -1;
    private List<ThumbnailItem> items = new ArrayList<ThumbnailItem>();
    private EditorCallback.ViewMode blendMode = EditorCallback.ViewMode.DEFAULT;
    private int overlayColor = Color.BLACK;
    private boolean clickable = true;


    public ThumbnailAdapter(Context context, List<ThumbnailItem> items, int corner) {
        this.context = context;

        this.cornerRadius = corner;
        this.inflater = LayoutInflater.from(this.context);
        final WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(outMetrics);
        this.itemWidth = (int) (outMetrics.widthPixels / 5.5);
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // The rounded-corner radius given to Glide comes from this dimension resource.
        this.cornerPadding = this.context.getResources().getDimensionPixelOffset(DimenRes.cornerRadius);

        this.glideOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<Bitmap>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(this.cornerPadding)));
        this.paint = new Paint();
        this.paint.setStrokeWidth(1.0f);
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(230);
    }


    @Override
    public void onBindViewHolder(ThumbnailAdapter.ThumbnailHolder holder, int position) {
        try {
            // While a non-default mode is on and taps are allowed, the overlay that the holder
            // constructor made visible is hidden again. When taps are off, it stays visible.
            if (this.blendMode != EditorCallback.ViewMode.DEFAULT && this.clickable)
            {
                holder.overlay.setVisibility(View.GONE);
                holder.label.setTextColor(this.overlayColor);
            }

            if (position == -1) {
                return;
            }
            holder.label.setText(this.items.get(position).getName());
            // Uses the image view's current width for a square target, so each thumbnail is
            // decoded at about the view's displayed size.
            final int width = holder.thumb.getWidth();
            Bitmap source = this.items.get(position).getBitmap();
            // Without a bitmap, any Glide load still targeting this recycled view is cleared along
            // with its image, so a previous item's picture does not remain.
            if (source == null) {
                com.bumptech.glide.Glide.with(this.context).clear(holder.thumb);
                holder.thumb.setImageDrawable(null);
            } else {
                // A preview bitmap, when present, replaces the full bitmap as the load source.
                final Bitmap copy = this.items.get(position).getPreviewBitmap();
                if (copy != null) {
                    source = copy;
                }
                final com.bumptech.glide.request.BaseRequestOptions glideRequestBuilder = com.bumptech.glide.Glide.with(this.context).load(source).apply(this.glideOptions);
                ((com.bumptech.glide.RequestBuilder) glideRequestBuilder.override(width, width)).into(holder.thumb);
            }

            // The label color set here overrides the one set at the top of the method, so selected
            // rows always use textSelected.
            if (position == this.selectedPosition) {
                holder.selectedFrame.setBackgroundResource(ImageResIds.imageResSmallP);
                holder.label.setTextColor(this.context.getResources().getColor(ColorRes.textSelected));
            } else {
                holder.selectedFrame.setBackground(null);
                if (this.blendMode != EditorCallback.ViewMode.DEFAULT) {
                    holder.label.setTextColor(this.overlayColor);
                } else {
                    holder.label.setTextColor(this.context.getResources().getColor(ColorRes.textNormal));
                }
            }

        } catch (OutOfMemoryError e){
            // An OutOfMemoryError during binding is swallowed and a garbage collection is
            // requested. The row may then be left only partly bound.
            System.gc();
        }
    }


    private void notifyDataSetChangedAll() {
        notifyDataSetChanged();
    }

    private void notifyItemChangedAll(int position) {
        notifyItemChanged(position);
    }

    /**
     * A null list leaves the current items in place, and setItems still redraws in that case.
     */
    private void addItemAll(List<ThumbnailItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }


    public void setClickable(boolean clickable) {
        this.clickable = clickable;

        this.notifyDataSetChangedAll();
    }

    public void setItems(List<ThumbnailItem> items) {
        addItemAll(items);
        notifyDataSetChangedAll();
    }


    /**
     * Refreshes both rows, e.g. moving from 2 to 5 redraws row 2 without the frame and row 5 with
     * it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChangedAll(this.previousPosition);
        notifyItemChangedAll(this.selectedPosition);
    }

    /**
     * Nothing is redrawn here. Rows and new holders pick up the mode at their next bind or
     * creation.
     */
    public void setOverlayStyle(EditorCallback.ViewMode blendMode, int color) {
        this.blendMode = blendMode;
        this.overlayColor = color;
    }


    @Override
    public ThumbnailAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(LayoutIds.thumbnailItem, parent, false);
        return new ThumbnailAdapter.ThumbnailHolder(view);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void setListener(OnThumbnailSelectedListener listener) {
        this.listener = listener;
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView thumb;
        private AppCompatImageView selectedFrame;
        private AppCompatTextView label;
        private View overlay;


        public ThumbnailHolder(View view) {
            super(view);

            this.thumb = view.findViewById(ViewIds.thumbnailImage);
            this.selectedFrame = view.findViewById(ViewIds.thumbnailFrame);
            this.label = view.findViewById(ViewIds.thumbnailLabel);
            this.overlay = view.findViewById(ViewIds.thumbnailOverlay);


            view.setOnClickListener(this);

            // The mode is read when the holder is created, so holders made before setOverlayStyle
            // keep their earlier label color and overlay until a bind changes them.
            if (blendMode != EditorCallback.ViewMode.DEFAULT)
            {
                final int textColor = context.getResources().getColor(ColorRes.textOverlay);
                this.label.setTextColor(textColor);
                this.overlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps need both clickable and a listener. The selection itself is not changed here.
            if (position != -1 && clickable && listener != null) {
                listener.onThumbnailSelected(position);
            }
        }
    }
}
