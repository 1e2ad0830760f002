/*
 * Shows one thumbnail row per entry of an IdMap of ItemSet: a list position is turned into a key
 * with keyAt and the entry is fetched by that key. Binding loads the entry's image source through
 * the supplied Glide request builder, or clears the image and shows the title when there is none,
 * and gives the row at selectedIndex the selected background. A click reports the entry and its
 * position to the listener, and setSelectedPosition moves the highlight by rebinding the new and
 * the previous row.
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
import model.ItemSet;
import device.navigation.IdMap;

public class ThumbnailAdapter2 extends RecyclerView.Adapter<ThumbnailAdapter2.ItemViewHolder> {
    private IdMap<ItemSet> items;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private int thumbWidth;

    private int selectedIndex = 0;
    // selection at the time of the last bind, redrawn when the selection moves
    private int lastSelected = 0;

    private com.bumptech.glide.RequestBuilder glideRequests;

    public ThumbnailAdapter2(Context context, com.bumptech.glide.RequestBuilder glideRequests) {
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // One fifth of the screen width in pixels, e.g. 1080 / 5 = 216.
        thumbWidth = outMetrics.widthPixels / 5;

        this.glideRequests = glideRequests;
    }

    /**
     * Records the index and reports the entry to the listener but notifies nothing itself, so
     * backgrounds change only at a later rebind, such as one from setSelectedPosition.
     */
    private void selectItem(int index) {
        selectedIndex = index;

        int itemId = items.keyAt(index);
        ItemSet item = items.get(itemId);
        if(null != listener){
            listener.onItemClick(item, index);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int index) {
        int itemID = items.keyAt(index);
        ItemSet item = items.get(itemID);
        // An item without an image source clears the image and shows the title, so a recycled
        // holder does not keep a previous item's image.
        if(item != null && item.getImageSource() != null) {
            glideRequests
                    .load(item.getImageSource())
                    .into(holder.thumbnailView);

            holder.titleView.setVisibility(View.GONE);
        }
        else {
            com.bumptech.glide.Glide.with(holder.thumbnailView).clear(holder.thumbnailView);
            holder.thumbnailView.setImageDrawable(null);
            holder.titleView.setVisibility(View.VISIBLE);
        }

        if(index == selectedIndex) {
            // Every bind sets one of the two backgrounds, so a recycled holder never keeps an old
            // highlight.
            holder.container.setBackgroundResource(ImageResIds.itemSelectedBackground);
        }
        else {
            holder.container.setBackgroundResource(ImageResIds.itemBackground);
        }

        lastSelected = selectedIndex;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutIds.thumbnailItem, parent, false);

        return new ItemViewHolder(itemView);
    }

    public final void setItems(IdMap<ItemSet> list, int selectIdx) {
        items = list;
        // The index is taken as given and the whole list is rebound, which also brings
        // lastSelected up to date.
        selectedIndex = selectIdx;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedIndex = position;
        // Rebinds the new row and the one last painted as selected; moving from 2 to 5 redraws row
        // 5 highlighted and row 2 plain.
        notifyItemChanged(selectedIndex);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // Reports 0 until setItems supplies a map, so nothing is bound before then.
        if(items != null) {
            size = items.size();
        }
        return size;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemSet item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView thumbnailView;
        private AppCompatTextView titleView;
        private LinearLayoutCompat container;

        public ItemViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(ViewIds.thumbnailImage);

            titleView = itemView.findViewById(ViewIds.thumbnailTitle);
            container = itemView.findViewById(ViewIds.thumbnailContainer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or the data is pending a
            // relayout; such clicks are ignored.
            int itemPos = getAdapterPosition();
            if(itemPos != RecyclerView.NO_POSITION) {
                selectItem(itemPos);
            }
        }
    }
}
