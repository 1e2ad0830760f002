/*
 * Lists background swatches, each drawn from a resource id in the colors list, in cells about one
 * 5.3th of the screen width. In default mode the selected swatch is marked through the view's
 * selected state. In any other mode swatches are tinted instead: the selected one with the
 * textSelected color and the rest with the overlay color. A tap selects the swatch, redraws the
 * whole list and then tells the listener.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class TextBackgroundAdapter extends RecyclerView.Adapter<TextBackgroundAdapter.ColorHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;

    private final String tag = "TextBackgroundAdapter";


    /**
     * -1 means no swatch is selected, so none is marked until setSelectedIndex or a tap sets one.
     */
    private int selectedIndex = -1;
    /**
     * The values are used as resource ids with setBackgroundResource, not as packed color values.
     */
    private List<Integer> colors = new ArrayList<>();
    private TextBackgroundAdapter.OnColorSelectedListener listener;
    private EditorCallback.ViewMode blendMode = EditorCallback.ViewMode.DEFAULT;
    private int overlayColor = Color.BLACK;


    public TextBackgroundAdapter(Context context, List<Integer> colors)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        if (colors != null)
        {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        final WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(outMetrics);
        // Float division and then truncation, e.g. 1080 / 5.3 is about 203.8, giving 203-pixel
        // cells. The holder constructor applies this width to each cell's frame.
        this.itemWidth = (int)(outMetrics.widthPixels / 5.3f);
    }

    @Override
    public TextBackgroundAdapter.ColorHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = this.inflater.inflate(LayoutIds.textBackgroundItem, parent, false);
        return new TextBackgroundAdapter.ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(TextBackgroundAdapter.ColorHolder holder, int index)
    {
        holder.swatch.setBackgroundResource(this.colors.get(index));
        // In a non-default mode, the drawable just set as background is tinted with SRC_ATOP,
        // which keeps its shape and alpha and replaces its color.
        if (this.blendMode != EditorCallback.ViewMode.DEFAULT)
        {
            final Drawable image = holder.swatch.getBackground();
            if (image != null)
            {
                if (index == this.selectedIndex)
                {
                    image.setColorFilter(this.context.getResources().getColor(ColorRes.textSelected), PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    image.setColorFilter(this.overlayColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        else
        {
            // In default mode only the view's selected state is toggled, so any visible marking
            // comes from how the background resource reacts to that state.
            holder.swatch.setSelected(index == this.selectedIndex);
        }
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Only stores the values. Rows pick them up on their next bind, so visible rows change only
     * after a refresh such as setSelectedIndex.
     */
    public void setBlendMode(EditorCallback.ViewMode blendMode, int overlayColor)
    {
        this.blendMode = blendMode;
        this.overlayColor = overlayColor;
    }


    @Override
    public int getItemCount()
    {
        return this.colors != null ? this.colors.size() : 0;
    }

    public void setListener(TextBackgroundAdapter.OnColorSelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnColorSelectedListener
    {
        void onColorSelected(int index);
    }


    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        private AppCompatImageView swatch;
        private LinearLayout frame;

        public ColorHolder(View view)
        {
            super(view);

            this.swatch = view.findViewById(ViewIds.textBackgroundSwatch);
            this.frame = view.findViewById(ViewIds.textBackgroundFrame);

            // The width is set once per holder. Recycled holders keep it because every cell uses
            // the same width.
            final ViewGroup.LayoutParams layoutParams = this.frame.getLayoutParams();
            layoutParams.width = itemWidth;
            this.frame.setLayoutParams(layoutParams);

            this.frame.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            final int index = getAdapterPosition();
            // Taps are ignored when no listener is registered, so in that case touch cannot change
            // the selection.
            if (listener != null && index != RecyclerView.NO_POSITION)
            {
                // Selection and redraw happen before the callback, so the listener runs with the
                // swatch already marked.
                setSelectedIndex(index);
                listener.onColorSelected(index);
            }
        }
    }

}
