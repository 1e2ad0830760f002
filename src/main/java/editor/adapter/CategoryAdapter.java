/*
 * Lists categories, each row holding an icon loaded through a supplied Glide RequestBuilder and a
 * name label. Taps on a row's container are reported by position. The adapter keeps its own list,
 * filled once in the constructor, and a click does not change the selection; what follows is up to
 * the listener.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.IconInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    private LayoutInflater inflater;
    private List<IconInfo> items = new ArrayList<>();
    private OnCategoryClickListener listener;
    /**
     * Shared by every row; each bind starts a new load from it into that row's image.
     */
    private com.bumptech.glide.RequestBuilder requestManager;
    private int selectedIndex = -1;
    private int previousIndex = -1;

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayoutCompat container;
        private AppCompatImageView image;
        private AppCompatTextView label;

        public CategoryHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.categoryImage);
            this.label = itemView.findViewById(ViewIds.categoryLabel);
            this.container = itemView.findViewById(ViewIds.categoryContainer);
            // Only the container gets the click listener, and onClick still checks the view id
            // before forwarding.
            this.container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.categoryContainer) {
                int position = getAdapterPosition();
                // Clicks on a row without an adapter position (-1), or made while no listener is
                // set, are dropped.
                if (position != -1 && CategoryAdapter.this.listener != null) {
                    CategoryAdapter.this.listener.onItemClick(position);
                }
            }
        }
    }

    public interface OnCategoryClickListener {
        void onItemClick(int i);
    }

    /**
     * The given list's items are copied into the adapter's own list, so later changes to that list
     * are not seen. A null list makes addAll throw NullPointerException.
     */
    public CategoryAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager, List<IconInfo> iconInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.items.clear();
        this.items.addAll(iconInfoList);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(LayoutIds.categoryItem, parent, false);
        return new CategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        IconInfo iconInfo = this.items.get(position);
        this.requestManager.load(iconInfo.getIcon())
                .into(holder.image);
        holder.label.setText(iconInfo.getName());
        // Both branches set a background because a recycled row may carry the other one.
        if (position == this.selectedIndex) {
            holder.container.setBackgroundResource(ImageResIds.itemSelectedBackground);
        } else {
            holder.container.setBackgroundResource(ImageResIds.itemNormalBackground);
        }
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
}
