/*
 * Shows FilterCategory entries as a row of icons with names and a colour strip. Each icon is sized
 * to one fifth of the screen width, measured once in the constructor. The row at selected gets one
 * background drawable and every other row gets another. Selection changes either from a tap, which
 * refreshes the old and new rows and then notifies the OnCategorySelectedListener, or from
 * setSelected called by the owner. getSelected reports the current index.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import editor.FilterCategory;

import java.util.List;

public class CategoryFxAdapter extends RecyclerView.Adapter<CategoryFxAdapter.CategoryViewHolder> {
    private final String tag = "CategoryFxAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<FilterCategory> items;
    private int selected = 0;
    private int lastSelected;
    private OnCategorySelectedListener listener;
    /**
     * Pixel width applied to every icon. For example, on a 1080-pixel-wide display it is 1080 / 5
     * = 216.
     */
    private int itemWidth;

    public CategoryFxAdapter(Context context, List<FilterCategory> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division truncates, so a 1082-pixel width also gives 216.
        itemWidth = metrics.widthPixels / 5;
        // The list is kept by reference, not copied. Changes the caller makes to it are shown only
        // after a notify call on this adapter.
        this.items = items;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.itemCategoryFx, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // A position of -1 (NO_POSITION) binds nothing.
        if (position == -1) {
            return;
        }
        // The inflated item's layout params are changed in place and set back, so the icon is laid
        // out again at itemWidth.
        ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
        params.width = itemWidth;
        holder.icon.setLayoutParams(params);
        holder.icon.setImageResource(items.get(position).getImageRes());
        holder.name.setText(items.get(position).getName());
        // getColorRes gives a colour resource id, which is resolved to a colour value through the
        // context's resources.
        holder.border.setBackgroundColor(context.getResources().getColor(items.get(position).getColorRes()));
        if (position == selected) {
            holder.container.setBackgroundResource(ImageResIds.imageResSmallA);
        } else {
            holder.container.setBackgroundResource(ImageResIds.imageResSmallB);
        }
    }

    public void setSelected(int pos) {
        lastSelected = selected;
        selected = pos;
        notifyItemChanged(selected);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getSelected() {
        return selected;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;
        private View border;
        private RelativeLayout container;
        public CategoryViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.categoryIcon);
            name = view.findViewById(ViewIds.categoryName);
            border = view.findViewById(ViewIds.categoryColor);
            container = view.findViewById(ViewIds.categoryContainer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            // lastSelected is updated on every tap, but the two rows are refreshed only when the
            // tapped row differs. Tapping the selected row again still calls the listener.
            lastSelected = selected;
            if (selected != position) {
                selected = position;
                CategoryFxAdapter.this.notifyItemChanged(selected);
                CategoryFxAdapter.this.notifyItemChanged(lastSelected);
            }
            if (null != listener) {
                listener.onCategorySelected(position);
            }
        }
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int position);
    }
}
