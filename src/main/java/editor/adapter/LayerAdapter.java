/*
 * Lists the layers of the layers popup and turns taps on a row's visibility or remove button into
 * listener calls; a tap changes no layer itself. The caller answers toggleVisibility by calling
 * setItemVisible and onLayerRemoved by calling removeItem, and each of these updates the shared
 * list and redraws the affected row. Because items is the caller's own list and not a copy, any
 * change the caller makes to it needs a notify call, which setItems makes, before the view shows
 * it.
 */
package editor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.LayerItem;

/**
 * The rows of the layers popup: the layer's picture, a show/hide toggle and a remove button. The
 * adapter works on the popup's own list, so a drag that reorders that list shows here as well.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list itself; the positions handed to the listener and taken by setItemVisible
     * and removeItem are indexes into it.
     */
    private final List<LayerItem<Object>> items;
    private LayerAdapterListener listener;

    public interface LayerAdapterListener {
        /** isSelected is the row's state before the tap: true while the layer is shown. */
        void toggleVisibility(boolean isSelected, LayerItem<Object> layerItem, int position);

        void onLayerRemoved(LayerItem<Object> layerItem, int position);
    }

    public LayerAdapter(Activity activity, List<LayerItem<Object>> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    public void setLayerListener(LayerAdapterListener listener) {
        this.listener = listener;
    }

    /** The popup fills the shared list itself; a different list is copied into it. */
    public void setItems(List<LayerItem<Object>> layers) {
        // When the caller passes the shared list back, clearing it first would empty both, so only
        // a different list is copied; either way every row is rebound.
        if (layers != items) {
            items.clear();
            items.addAll(layers);
        }
        notifyDataSetChanged();
    }

    public void setItemVisible(int position, boolean visible) {
        items.get(position).setShowOrHide(visible);
        // Only the toggled row is rebound, which redraws its visibility icon from the new flag.
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        // notifyItemRemoved lets the rows after position shift up by one, so later taps report
        // their new positions.
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public LayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerHolder(inflater.inflate(LayoutIds.layerPopupItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LayerHolder holder, int position) {
        LayerItem<Object> item = items.get(position);
        Object icon = item.getIcon();
        // The icon may be a bitmap or a drawable resource id; any other value, null included,
        // falls back to the item's own bitmap.
        if (icon instanceof Bitmap) {
            holder.icon.setImageBitmap((Bitmap) icon);
        } else if (icon instanceof Integer) {
            holder.icon.setImageResource((Integer) icon);
        } else {
            holder.icon.setImageBitmap(item.getBitmap());
        }
        holder.visibility.setImageResource(item.isShowOrHide() ? ImageResIds.layerShown : ImageResIds.layerHidden);
        holder.remove.setVisibility(item.isShowClose() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LayerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final ImageView visibility;
        final ImageView remove;

        LayerHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.layerItemIcon);
            visibility = view.findViewById(ViewIds.layerItemVisibility);
            remove = view.findViewById(ViewIds.layerItemRemove);
            visibility.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is being removed or before layout; the tap is
            // dropped then, as it is when no listener is set.
            if (listener == null || position == RecyclerView.NO_POSITION) return;
            LayerItem<Object> item = items.get(position);
            if (v.getId() == ViewIds.layerItemVisibility) {
                listener.toggleVisibility(item.isShowOrHide(), item, position);
            } else if (v.getId() == ViewIds.layerItemRemove) {
                listener.onLayerRemoved(item, position);
            }
        }
    }
}
