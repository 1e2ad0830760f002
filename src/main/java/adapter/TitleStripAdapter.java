/*
 * Holds a list of string resource ids and one selected index, which subclasses move through select
 * and which onBindViewHolder shows as each row's selected state. setData replaces every title and
 * redraws the strip. The click handler only reports the position to onTitleSelected and leaves the
 * mark where it is, so a subclass calls select itself when the mark should move.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of titles for the editor's panels, the chosen one marked; a tap hands its position to
 * {@link #onTitleSelected}.
 */
public abstract class TitleStripAdapter extends RecyclerView.Adapter<TitleStripAdapter.TitleHolder> {

    private final LayoutInflater inflater;
    protected final List<Integer> titles = new ArrayList<>();
    /**
     * Defaults to 0, so the first title shows as selected until select is called.
     */
    private int selected;

    protected TitleStripAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract void onTitleSelected(int position);

    /** The string ids of the titles. */
    public void setData(List<Integer> titleIds) {
        titles.clear();
        titles.addAll(titleIds);
        notifyDataSetChanged();
    }

    /** Marks the title at position; -1 marks none. */
    protected void select(int position) {
        int previous = selected;
        selected = position;
        // Negative values skip their redraw, so -1 clears the old mark without touching any other
        // row.
        if (previous >= 0) notifyItemChanged(previous);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.layout_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.layout_tab_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder with no current adapter position ignores the tap.
            if (position != RecyclerView.NO_POSITION) {
                onTitleSelected(position);
            }
        }
    }
}
