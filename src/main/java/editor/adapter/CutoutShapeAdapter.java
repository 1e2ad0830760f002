/*
 * Lists cutout shapes as local image resources in rows one sixth of the screen wide, with a check
 * mark on the selected row. Taps go through select, which records the selection and tells the
 * listener. setSelectedPosition changes the selection without any callback. Nothing is marked at
 * first because the selection starts at -1.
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
import model.CutoutShape;

import java.util.ArrayList;
import java.util.List;

public class CutoutShapeAdapter extends RecyclerView.Adapter<CutoutShapeAdapter.ShapeHolder> {

    private Context context;
    private int itemWidth;
    private LayoutInflater inflater;

    private final String tag = "CategoryCutoutShapeAdapter";
    private com.bumptech.glide.RequestBuilder glide;

    public interface OnShapeSelectedListener {
        void onShapeSelected(int position);
    }

    private OnShapeSelectedListener listener;
    private List<CutoutShape> shapes = new ArrayList<CutoutShape>();
    private int selectedPosition = -1;
    private int previousPosition = 0;

    /**
     * The old row is taken from previousPosition, which onBindViewHolder sets to the selection
     * current at the last bind. That way the row holding the old check mark is redrawn along with
     * the new one. The listener is told before either redraw is requested.
     */
    private void select(int index) {
        selectedPosition = index;
        if (listener != null) {
            listener.onShapeSelected(index);
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public CutoutShapeAdapter(Context context, com.bumptech.glide.RequestBuilder glide) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        final WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(outMetrics);
        this.itemWidth = outMetrics.widthPixels / 6;
        this.glide = glide;

    }


    public void setShapes(List<CutoutShape> shapes) {
        if (shapes != null) {
            this.shapes.clear();
            this.shapes.addAll(shapes);
            notifyDataSetChanged();
        }
    }


    /**
     * Unlike select, this does not call the listener, so restoring a selection here produces no
     * callback. It records the old index itself before refreshing both rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.previousPosition);
        notifyItemChanged(this.selectedPosition);
    }


    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(LayoutIds.cutoutShapeItem, parent, false);
        view.getLayoutParams().width = this.itemWidth;
        return new ShapeHolder(view);
    }

    @Override
    public int getItemCount() {
        if (shapes != null && shapes.size() > 0) {
            return shapes.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ShapeHolder holder, int position) {

        // The image comes straight from the shape's drawable resource id and is set synchronously.
        holder.image.setImageResource(this.shapes.get(position).getImageRes());

        if (position == this.selectedPosition) {

            holder.check.setVisibility(View.VISIBLE);

        } else {

            // GONE removes the check mark from layout entirely instead of only hiding it.
            holder.check.setVisibility(View.GONE);
        }

        // select reads this assignment as the previous row. With the initial -1 selection, it
        // becomes -1 after the first bind.
        this.previousPosition = this.selectedPosition;

    }

    public void setListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }


    class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView check;
        private AppCompatImageView image;
        private RelativeLayout container;
        private View overlay;

        public ShapeHolder(View view) {
            super(view);

            this.image = view.findViewById(ViewIds.shapeImage);
            this.check = view.findViewById(ViewIds.shapeCheck);
            this.container = view.findViewById(ViewIds.shapeContainer);
            this.overlay = view.findViewById(ViewIds.shapeOverlay);


            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Taps arriving while the holder has no adapter position (-1) are ignored.
            final int position = getAdapterPosition();
            if (position != -1) {
                select(position);
            }
        }
    }

}
