/*
 * Shows category titles by name and marks the title at selectPosition. Taps only report the
 * position; the owner moves the mark with setSelectPosition, which rebinds just the old and the
 * new rows.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

import editor.ItemInfo;

/**
 * A strip of category titles; the selected one is marked (-1 marks none).
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {

    private final LayoutInflater inflater;
    private final List<ItemInfo> items = new ArrayList<>();
    /**
     * -1 marks no title until setSelectPosition is first called.
     */
    private int selectPosition = -1;
    private OnTitleListener listener;

    /** Told the position of the title the user tapped. */
    public interface OnTitleListener {
        void onTitleSelected(int position);
    }

    public TitleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ItemInfo> titles) {
        items.clear();
        // The titles are copied and selectPosition is kept as it was, so a replaced list keeps the
        // mark at the same index.
        items.addAll(titles);
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        int previous = selectPosition;
        selectPosition = position;
        // A negative old or new position is skipped; for example, going from 3 to 0 rebinds rows 3
        // and 0, and going from -1 to 0 rebinds only row 0.
        if (previous >= 0) notifyItemChanged(previous);
        if (position >= 0) notifyItemChanged(position);
    }

    public void setOnTitleListener(OnTitleListener listener) {
        this.listener = listener;
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.layout_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        holder.title.setText(items.get(position).getName());
        holder.itemView.setSelected(position == selectPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.layout_tab_title);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Taps are dropped when no listener is set or while the row has no adapter
                // position.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onTitleSelected(position);
                }
            });
        }
    }
}
