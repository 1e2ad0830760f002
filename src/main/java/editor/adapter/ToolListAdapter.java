/*
 * Shows CategoryItem entries as tool buttons with a title and an icon resource. Taps on each row's
 * container view are forwarded to the OnItemClickListener together with the adapter position.
 * There is no selection state, and binding only copies the title and icon.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.util.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<CategoryItem> items;
    private OnItemClickListener listener;

    public ToolListAdapter(Context context, List<CategoryItem> items) {
        // The entries are copied into a new list. ArrayList.addAll throws on a null argument, so
        // callers must pass a list, which may be empty.
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = inflater.inflate(LayoutIds.itemTool, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).getIconRes());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView title;
        private LinearLayout container;
        public ToolViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.toolIcon);
            title = view.findViewById(ViewIds.toolTitle);
            container = view.findViewById(ViewIds.toolContainer);
            // The click listener sits on the container, not on the row's root view, so only taps
            // inside the container are reported.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The id check passes only for the container, the one view this handler is attached
            // to.
            if (id == ViewIds.toolContainer) {
                if (null != listener) {
                    // The listener receives the container view and the current adapter position,
                    // which is -1 if the row is no longer bound.
                    listener.onItemClick(container, getAdapterPosition());
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

    }
}
