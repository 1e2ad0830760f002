/*
 * Shows a row of effect thumbnails, each with an optional badge, keeps one selected position and
 * reports the user's choice. Thumbnail width is a fifth of the display width, applied when each
 * holder is created. A click moves selectedIndex, redraws the old and new rows and then calls the
 * listener; setSelectedIndex redraws everything without calling it. setTint stores a view mode and
 * colors that change backgrounds and color filters on later binds.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.editor.EditorCallback;
import editor.EffectItem;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<EffectItem> items;
    private OnEffectSelectListener listener;
    /**
     * Position 0 is selected until a click or setSelectedIndex changes it.
     */
    private int selectedIndex = 0;
    private int previousSelected;
    private int thumbWidth;
    private int tintColor;
    private int borderColor;
    private EditorCallback.ViewMode mode = EditorCallback.ViewMode.DEFAULT;
    private boolean clickable = true;

    public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView badge;
        private ImageView imageView;

        public EffectHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ViewIds.effectImage);
            this.badge = itemView.findViewById(ViewIds.effectBadge);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
            // thumbWidth is computed in the constructor before any holder exists; only the image
            // view's width changes.
            params.width = EffectAdapter.this.thumbWidth;
            this.imageView.setLayoutParams(params);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && EffectAdapter.this.clickable) {
                // A click on the row that is already selected stores previousSelected but redraws
                // nothing and skips the listener.
                previousSelected = selectedIndex;
                if (selectedIndex != position) {
                    selectedIndex = position;
                    EffectAdapter.this.notifyItemChanged(selectedIndex);
                    EffectAdapter.this.notifyItemChanged(previousSelected);
                    if (EffectAdapter.this.listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            }
        }
    }

    public interface OnEffectSelectListener {
        void onItemSelected(int i);
    }

    public EffectAdapter(Context context, List<EffectItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Integer division: a display 1080 pixels wide gives 216.
        this.thumbWidth = dm.widthPixels / 5;
        this.items = data;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(LayoutIds.effectItem, parent, false);
        return new EffectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        if (position != -1) {
            holder.imageView.setImageResource(this.items.get(position).getImageRes());
            // Background priority: the selected row first, then the tinted background for any
            // non-DEFAULT mode, otherwise the normal one.
            if (position == this.selectedIndex) {
                holder.imageView.setBackgroundResource(ImageResIds.effectSelectedBackground);
            } else if (this.mode != EditorCallback.ViewMode.DEFAULT) {
                holder.imageView.setBackgroundResource(ImageResIds.effectTintedBackground);
            } else {
                holder.imageView.setBackgroundResource(ImageResIds.effectNormalBackground);
            }
            // 0 hides the badge and 1 or 2 shows one of two drawables; any other value leaves the
            // badge as the reused view last had it.
            int badgeFlag = this.items.get(position).getBadgeType();
            if (badgeFlag == 0) {
                holder.badge.setVisibility(View.GONE);
            } else if (badgeFlag == 1) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageResource(DrawableIds.effectBadgePrimary);
            } else if (badgeFlag == 2) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageResource(DrawableIds.effectBadgeSecondary);
            }
            // Only the first three positions are tinted. In DEFAULT mode the color filter is
            // cleared.
            if (this.mode != EditorCallback.ViewMode.DEFAULT) {
                if (position < 3) {
                    holder.imageView.setColorFilter(this.tintColor);
                } else {
                    holder.imageView.clearColorFilter();
                }
            } else {
                holder.imageView.clearColorFilter();
            }
        }
    }

    /**
     * Sets both fields to the same index and rebinds every row, without calling the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.previousSelected = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Only stores the values. Rows already on screen keep their look until they are rebound, for
     * example by setSelectedIndex.
     */
    public void setTint(EditorCallback.ViewMode mode, int tintColor, int borderColor) {
        this.mode = mode;
        this.tintColor = tintColor;
        this.borderColor = borderColor;
    }

    /**
     * While false, clicks change nothing.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setListener(OnEffectSelectListener listener) {
        this.listener = listener;
    }
}
