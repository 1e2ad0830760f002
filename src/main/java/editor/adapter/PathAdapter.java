/*
 * Turns an absolute file path into a breadcrumb list with one row per folder name. Tapping a row
 * rebuilds the path up to that folder, makes it the new current path and reports it to the
 * listener. Text and icon tint are read only when a row holder is created, so setTint affects only
 * holders created after the call.
 */
package editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathHolder> {

    private OnPathSelectedListener listener;
    private List<String> segments;
    private String currentPath;

    private String tintMode = "default";
    private int textColor = -1;
    private int iconColor = -1;

    public void setPath(String path) {

        // For example, "/storage/emulated/0" splits into "", "storage", "emulated" and "0", and
        // the rows become storage, emulated and 0. split also drops trailing empty parts left by a
        // final slash.
        String[] items = path.split("/");
        // Skip the empty part before the leading slash
        String[] newItems = new String[Math.max(0, items.length - 1)];
        for (int i = 0; i < items.length - 1; i++) {
            newItems[i] = items[i+1];
        }

        // Arrays.asList gives a fixed-size list backed by the array. The adapter only reads this
        // list and replaces it whole.
        this.segments = Arrays.asList(newItems);

        this.currentPath = path;

        notifyDataSetChanged();
    }

    public void setTint(String mode, int textColor, int iconColor) {

        this.tintMode = mode;
        this.textColor = textColor;
        this.iconColor = iconColor;

    }

    public void setListener(OnPathSelectedListener listener) {
        this.listener = listener;
    }


    @Override
    public PathHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.pathItem, parent, false);
        return new PathHolder(view);
    }

    @Override
    public void onBindViewHolder(PathHolder holder, int position) {
        final String segment = this.segments.get(position);
        holder.label.setText(segment);
    }

    @Override
    public int getItemCount() {
        return this.segments == null ? 0 : this.segments.size();
    }


    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }

    public class PathHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private ImageView icon;

        public PathHolder(View view) {
            super(view);

            bindViews(view);
        }

        /**
         * Puts a slash before every segment, e.g. storage and emulated give "/storage/emulated".
         * An empty list gives an empty string.
         */
        private String joinPath(List<String> segments) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < segments.size(); i++) {

                builder.append("/").append(segments.get(i));
            }
            return builder.toString();
        }


        private void bindViews(View view) {
            this.label = view.findViewById(ViewIds.pathLabel);
            this.icon = view.findViewById(ViewIds.pathIcon);
            this.label.setOnClickListener(this);

            if (!"default".equals(tintMode)) {
                this.label.setTextColor(textColor);
                this.icon.setColorFilter(textColor);
            } else {
                this.label.setTextColor(-1);
            }
        }

        @Override
        public void onClick(View view) {
            // Takes the segments up to and including the tapped row, so tapping the third row of
            // "/storage/emulated/0" yields "/storage/emulated/0".
            String path = joinPath(segments.subList(0, getAdapterPosition() + 1));

            // Taps on the current folder, or on the two top levels "/storage" and
            // "/storage/emulated", change nothing and never reach the listener.
            if (path.equals(currentPath) || "/storage/emulated".equals(path) || "/storage".equals(path)) {
                return;
            }

            // The breadcrumb is trimmed to the tapped folder before the listener hears about it.
            setPath(path);
            if (listener != null) {
                listener.onPathSelected(path);
            }
        }
    }
}
