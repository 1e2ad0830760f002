/*
 * Shows a row of background thumbnails, each loaded through a Glide request builder supplied by
 * the caller and sized to one sixth of the screen width. The caller fills the list with setItems
 * and moves the highlight with setSelectedPosition, which redraws only the old and new rows. A tap
 * on a row does not change the selection. It only reports the adapter position to the registered
 * listener, so the check mark moves only once setSelectedPosition is called.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    private Context context;
    private int itemWidth;
    private LayoutInflater inflater;

    private final String tag = "BackgroundAdapter";
    /**
     * Shared request builder. Each bind calls load on it with the item's source and targets the
     * row's image view, so every thumbnail gets the same request options.
     */
    private com.bumptech.glide.RequestBuilder glide;

    public interface OnBackgroundSelectedListener {
        void onSelected(int position);
    }

    private OnBackgroundSelectedListener selectionListener;
    private List<BackgroundItem> items = new ArrayList<BackgroundItem>();
    /**
     * Index of the row that shows the check mark. It starts at 0, so the first item appears
     * selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;

    private void notifyDataSetChangedAll() {
        notifyDataSetChanged();
    }

    private void notifyItemChangedAll(int position) {
        notifyItemChanged(position);
    }

    public BackgroundAdapter(Context context, com.bumptech.glide.RequestBuilder glide) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        final WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(outMetrics);
        // Integer division, e.g. a 1080-pixel-wide display gives 180-pixel items.
        // onCreateViewHolder writes this value into each inflated row's layout width.
        this.itemWidth = outMetrics.widthPixels / 6;
        this.glide = glide;

    }


    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until setItems runs again.
     */
    private void addItemAll(List<BackgroundItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * A null list is ignored and the current items stay on screen, while an empty list clears
     * them.
     */
    public void setItems(List<BackgroundItem> items) {
        if (items != null) {
            addItemAll(items);
            notifyDataSetChangedAll();
        }
    }


    /**
     * Both the new and the old index are refreshed so the old row loses its check mark. If they
     * are equal, the same row is simply refreshed twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChangedAll(this.selectedPosition);
        notifyItemChangedAll(this.previousPosition);
    }


    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(LayoutIds.backgroundItem, parent, false);
        view.getLayoutParams().width = this.itemWidth;
        return new BackgroundHolder(view);
    }

    @Override
    public int getItemCount() {
        if (this.items != null && this.items.size() > 0) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {

        this.glide.load(this.items.get(position).getSource()).into(holder.thumb);


        // INVISIBLE rather than GONE keeps the check mark's space reserved, so the row layout does
        // not change as the selection moves.
        if (position == this.selectedPosition) {
            holder.thumb.setSelected(true);
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.thumb.setSelected(false);
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        this.previousPosition = this.selectedPosition;

    }

    public void setSelectionListener(OnBackgroundSelectedListener listener) {
        this.selectionListener = listener;
    }

    private void dispatchSelect(int position) {
        if (this.selectionListener != null) {
            this.selectionListener.onSelected(position);
        }
    }


    class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView checkMark;
        private AppCompatImageView thumb;
        private RelativeLayout container;
        private AppCompatImageView badge;

        public BackgroundHolder(View view) {
            super(view);

            this.thumb = view.findViewById(ViewIds.backgroundImage);
            this.checkMark = view.findViewById(ViewIds.backgroundCheck);
            this.container = view.findViewById(ViewIds.backgroundContainer);
            this.badge = view.findViewById(ViewIds.backgroundBadge);


            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView's no-position value, returned while a row is being removed or the
            // data changed and has not been laid out again. Such taps are dropped.
            int position = getAdapterPosition();
            if (position != -1) {
                dispatchSelect(position);
            }
        }
    }

}
