/*
 * Shows filter thumbnails whose icon set depends on an integer mode, and remembers one selection
 * for mode 0 and another for every other mode. A click moves selectedIndex, records it under the
 * current mode, redraws the old and new rows and calls the listener. setMode swaps the icon set
 * and restores that mode's last selection. A separate ViewMode from setTint controls color
 * filters: outside DEFAULT, the selected row takes the accent color and the others take
 * normalColor.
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

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.fenvaro.lib.photos.editor.view.ThumbView;
import app.editor.EditorCallback;

import java.util.List;

public class FilterThumbAdapter extends RecyclerView.Adapter<FilterThumbAdapter.FilterThumbHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ThumbView.ThumbItem> items;
    private OnFilterIndexListener listener;
    private int selectedIndex = 0;
    private int previousSelected;
    /**
     * lastSelectedIndex holds the selection for mode 0 and lastSelectedNonFilter the selection for
     * every other mode; the latter starts at 2.
     */
    private int lastSelectedIndex = 0;
    private int lastSelectedNonFilter = 2;
    private int thumbWidth;
    private int mode;
    private int normalColor;
    private int secondaryColor;
    private boolean clickable = true;
    private EditorCallback.ViewMode filterMode = EditorCallback.ViewMode.DEFAULT;

    public class FilterThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;

        public FilterThumbHolder(View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(ViewIds.filterThumb);
            itemView.setOnClickListener(this);
            // filterMode is read when the holder is created, so later setTint calls do not reach
            // this step for holders that already exist.
            if (filterMode != EditorCallback.ViewMode.DEFAULT) {
                this.thumbView.clearColorFilter();
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != -1 && clickable) {
                previousSelected = selectedIndex;
                if (selectedIndex != position) {
                    selectedIndex = position;
                    if (mode == 0) {
                        lastSelectedIndex = selectedIndex;
                    } else {
                        lastSelectedNonFilter = selectedIndex;
                    }
                    FilterThumbAdapter.this.notifyItemChanged(selectedIndex);
                    // This guard keeps -1 out of notifyItemChanged.
                    if (previousSelected >= 0) {
                        FilterThumbAdapter.this.notifyItemChanged(previousSelected);
                    }
                    if (FilterThumbAdapter.this.listener != null) {
                        listener.onIndexSelected(position);
                    }
                }
            }
        }
    }

    public interface OnFilterIndexListener {
        void onIndexSelected(int i);
    }

    public FilterThumbAdapter(Context context, List<ThumbView.ThumbItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Example: a display 1080 pixels wide gives 180. onBindViewHolder applies this width on
        // every bind.
        this.thumbWidth = dm.widthPixels / 6;
        this.mode = 0;
        this.items = data;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Example: in mode 0 a click on 4 stores 4 in lastSelectedIndex. setMode(1) then selects
        // lastSelectedNonFilter, which is 2 until changed, and setMode(0) brings back 4.
        if (mode == 0) {
            this.selectedIndex = this.lastSelectedIndex;
        } else {
            this.selectedIndex = this.lastSelectedNonFilter;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public FilterThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(LayoutIds.filterThumbItem, parent, false);
        return new FilterThumbHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FilterThumbHolder holder, int position) {
        if (position != -1) {
            ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
            params.width = thumbWidth;
            holder.thumbView.setLayoutParams(params);
            ThumbView.ThumbItem item = this.items.get(position);
            if (this.mode == 0) {
                holder.thumbView.setImageResource(item.getPrimaryIcon());
            } else {
                holder.thumbView.setImageResource(item.getSecondaryIcon());
            }
            if (position == this.selectedIndex) {
                holder.thumbView.setSelected(true);
                // The accent color is read from resources on each bind of the selected row; in
                // DEFAULT filterMode no filter is set here.
                if (filterMode != EditorCallback.ViewMode.DEFAULT) {
                    holder.thumbView.setColorFilter(context.getResources().getColor(ColorRes.editorAccent));
                }
            } else {
                holder.thumbView.setSelected(false);
                if (this.filterMode != EditorCallback.ViewMode.DEFAULT) {
                    holder.thumbView.setColorFilter(this.normalColor);
                }
            }
        }
    }

    /**
     * Unlike a click, this does not update the per-mode memory, so a later setMode restores the
     * index remembered before.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.previousSelected = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Stores the values without a redraw; rows change on their next bind, for example after
     * setMode or setSelectedIndex.
     */
    public void setTint(EditorCallback.ViewMode mode, int normalColor, int secondaryColor) {
        this.filterMode = mode;
        this.normalColor = normalColor;
        this.secondaryColor = secondaryColor;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setListener(OnFilterIndexListener listener) {
        this.listener = listener;
    }
}
