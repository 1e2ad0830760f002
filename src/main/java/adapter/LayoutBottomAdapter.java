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
 * The layouts panel's bottom tabs (layouts, fx, adjust, sticker): one title per tab, the chosen
 * one marked; a tap hands the tab's position to the listener.
 */
public class LayoutBottomAdapter extends RecyclerView.Adapter<LayoutBottomAdapter.TabHolder> {

    public interface OnBottomItemListener {
        void onBottomItemSelected(int itemId);
    }

    private final LayoutInflater inflater;
    private final List<Integer> titles = new ArrayList<>();
    private OnBottomItemListener listener;
    private int selected;

    public LayoutBottomAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnBottomItemListener listener) {
        this.listener = listener;
    }

    /** The string ids of the tab titles. */
    public void setData(List<Integer> titleIds) {
        titles.clear();
        titles.addAll(titleIds);
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        int previous = selected;
        selected = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(inflater.inflate(R.layout.layout_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        TabHolder(View view) {
            super(view);
            title = view.findViewById(R.id.layout_tab_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onBottomItemSelected(position);
            }
        }
    }
}
