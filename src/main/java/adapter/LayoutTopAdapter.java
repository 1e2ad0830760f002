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
 * The layouts panel's mode strip (poster, collage, free, splicing, in mode order): one title per
 * mode, the current mode marked; a tap hands the mode (its position) to the listener. Without
 * options only the first mode is listed.
 */
public class LayoutTopAdapter extends RecyclerView.Adapter<LayoutTopAdapter.ModeHolder> {

    public interface OnLayoutModeListener {
        void onLayoutModeSelected(int mode);
    }

    private final LayoutInflater inflater;
    private final boolean showOptions;
    private final List<Integer> titles = new ArrayList<>();
    private OnLayoutModeListener listener;
    private int layoutMode;

    public LayoutTopAdapter(Context context, boolean showOptions) {
        this.inflater = LayoutInflater.from(context);
        this.showOptions = showOptions;
    }

    public void setListener(OnLayoutModeListener listener) {
        this.listener = listener;
    }

    /** The string ids of the mode titles. */
    public void setData(List<Integer> titleIds) {
        titles.clear();
        titles.addAll(titleIds);
        notifyDataSetChanged();
    }

    public void setLayoutMode(int mode) {
        int previous = layoutMode;
        layoutMode = mode;
        notifyItemChanged(previous);
        notifyItemChanged(mode);
    }

    @Override
    public ModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModeHolder(inflater.inflate(R.layout.layout_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ModeHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.itemView.setSelected(position == layoutMode);
    }

    @Override
    public int getItemCount() {
        return showOptions ? titles.size() : Math.min(1, titles.size());
    }

    class ModeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ModeHolder(View view) {
            super(view);
            title = view.findViewById(R.id.layout_tab_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onLayoutModeSelected(position);
            }
        }
    }
}
