/*
 * Shows a copy of the given sticker list, each row with its image, an optional name and a
 * selection mark, and reports taps by position. The owner moves the mark with setSelectPosition.
 * It switches titles with setShowTitle and theme colors with setThemeStyle, and both rebind every
 * row. Theme colors are applied only for a view mode other than DEFAULT.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import poster.PosterItem;

/**
 * A row of downloaded background stickers: each shows its image (the local file, else its
 * thumbnail) and, when titles are on, its name; a tap selects it and reports its position.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface Listener {
        void onStickerSelected(int position);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<PosterItem> items = new ArrayList<>();
    private Listener listener;
    /**
     * Titles are shown until setShowTitle(false) is called.
     */
    private boolean showTitle = true;
    private EditorCallback.ViewMode themeMode = EditorCallback.ViewMode.DEFAULT;
    private int themeColor;
    /**
     * -1 selects none; a value outside the list is stored but matches no row.
     */
    private int selectPosition = -1;

    public StickerAdapter(Context context, List<? extends PosterItem> stickers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (stickers != null) {
            items.addAll(stickers);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setThemeStyle(EditorCallback.ViewMode themeMode, int themeColor) {
        this.themeMode = themeMode;
        this.themeColor = themeColor;
        notifyDataSetChanged();
    }

    public void setData(List<? extends PosterItem> stickers) {
        items.clear();
        if (stickers != null) {
            items.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    /** -1 shows no sticker selected. */
    public void setSelectPosition(int position) {
        int previous = selectPosition;
        selectPosition = position;
        // Both positions are range-checked, so a previous selection that no longer fits a shorter
        // list is not notified.
        if (previous >= 0 && previous < items.size()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(inflater.inflate(LayoutIds.stickerItem, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        PosterItem item = items.get(position);
        String path = item.getPath();
        // The local file is used only when its path is set and the file is on disk; otherwise the
        // thumbnail path is loaded, so a sticker whose file is gone still shows its thumbnail.
        Object source = !TextUtils.isEmpty(path) && new File(path).exists() ? new File(path) : item.getThumbPath();
        Glide.with(context).load(source).into(holder.image);
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        holder.title.setText(item.getName());
        boolean selected = position == selectPosition;
        holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
        // In DEFAULT mode the layout's own title color and selection background are left as they
        // are.
        if (themeMode != EditorCallback.ViewMode.DEFAULT) {
            holder.title.setTextColor(themeColor);
            // The selection view may have no background drawable; only an existing one is tinted,
            // and SRC_ATOP keeps its shape while replacing its color.
            if (holder.selected.getBackground() != null) {
                holder.selected.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final View selected;

        public StickerHolder(View view) {
            super(view);
            image = view.findViewById(ViewIds.stickerImage);
            title = view.findViewById(ViewIds.stickerTitle);
            selected = view.findViewById(ViewIds.stickerSelected);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during removal or before layout (NO_POSITION), or with no listener set, does
            // nothing; the selection mark is not moved here.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onStickerSelected(position);
            }
        }
    }
}
