/*
 * Binds tab items held in an IdMap. Each row shows an image loaded through a supplied Glide
 * RequestBuilder and, for non-custom items, a name label. setItems must run before any binding;
 * until then items is null and getItemCount reports zero. Selection is tracked by position and
 * drawn as a background. setItems, setSelected and updateItem trigger redraws, while clicks go to
 * the listener through notifyItemClicked without changing the selection.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.shape.TabItem2;
import device.navigation.BitmapLoader;
import device.navigation.IdMap;

/**
 * Binding and clicks both turn a position into an item index through items.keyAt, so they reach the
 * same item. The listener still receives the raw position.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {
    private OnTabSelectListener listener;
    private IdMap<TabItem2> items;
    private com.bumptech.glide.RequestBuilder requestManager;
    private LayoutInflater inflater;
    private int columnWidth;
    private int selectedIndex = 0;
    private int previousIndex = 0;

    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayoutCompat container;
        private ImageView image;
        private AppCompatTextView label;

        public TabHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.tabImage);
            this.label = itemView.findViewById(ViewIds.tabLabel);
            this.container = itemView.findViewById(ViewIds.tabContainer);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != -1) {
                notifyItemClicked(position);
            }
        }
    }

    public interface OnTabSelectListener {
        void onItemClick(TabItem2 item, int position);
    }

    public TabAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        this.columnWidth = dm.widthPixels / 5;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Chooses between two item layouts each time a holder is created; both must provide the
        // tabImage, tabLabel and tabContainer views.
        if (BitmapLoader.useAlternateLayout()) {
            itemView = this.inflater.inflate(LayoutIds.tabItemAlternate, parent, false);
        } else {
            itemView = this.inflater.inflate(LayoutIds.tabItem, parent, false);
        }
        return new TabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        int itemPosition = this.items.keyAt(position);
        // The item must be non-null, since isCustom is called on it directly.
        TabItem2 item = this.items.get(itemPosition);
        if (item.isCustom()) {
            // A custom item with no image path is bound with no image and no label, so the row
            // drops what it showed before.
            if (item.getImagePath() != null) {
                this.requestManager.load(item.getImagePath())
                        .into(holder.image);
                holder.label.setVisibility(View.GONE);
            } else {
                this.requestManager.load((Object) null)
                        .into(holder.image);
                holder.label.setVisibility(View.GONE);
            }
        } else {
            // Non-custom items use their id as the image model and show their name; custom items
            // hide the label.
            this.requestManager.load(item.getId())
                    .into(holder.image);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(item.getName());
        }
        // Compared against the raw position, not the key from keyAt.
        if (position == this.selectedIndex) {
            holder.container.setBackgroundResource(ImageResIds.itemSelectedBackground);
        } else {
            holder.container.setBackgroundResource(ImageResIds.itemNormalBackground);
        }
        this.previousIndex = this.selectedIndex;
    }

    private void notifyItemClicked(int position) {
        int index = this.items.keyAt(position);
        TabItem2 item = this.items.get(index);
        if (this.listener != null) {
            this.listener.onItemClick(item, position);
        }
    }

    /**
     * Replaces the map and the selection together and rebinds every row. The map is kept by
     * reference, so updateItem writes into the same object the caller passed in.
     */
    public final void setItems(IdMap<TabItem2> items, int selectedIndex) {
        this.items = items;
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Notifies the new row and then the old one, without calling the listener.
     */
    public void setSelected(int index) {
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = index;
        notifyItemChanged(index);
        notifyItemChanged(this.previousIndex);
    }

    public void updateItem(int index, TabItem2 item) {
        // A null item is ignored. index is passed unchanged to both items.put and notifyItemChanged.
        if (item != null) {
            // setItems must have been called first, or items is null here.
            this.items.put(index, item);
            notifyItemChanged(index);
        }
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
