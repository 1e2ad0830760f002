package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The tabs of a panel, each a title string; the selected tab is marked. A tap hands the tab's
 * position to the listener.
 */
public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.TabHolder> {
    private final LayoutInflater inflater;
    private final List<Integer> titles = new ArrayList<>();
    private EditItemListener listener;
    private int selectedIndex = -1;

    public interface EditItemListener {
        void onTabSelected(int position);
    }

    public EditItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(EditItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Integer> titleIds) {
        titles.clear();
        titles.addAll(titleIds);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        int last = selectedIndex;
        selectedIndex = index;
        if (last >= 0) notifyItemChanged(last);
        if (index >= 0) notifyItemChanged(index);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(inflater.inflate(LayoutIds.editTabItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.title.setSelected(position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        TabHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(ViewIds.editTabTitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onTabSelected(position);
            }
        }
    }
}
