/*
 * Lists file paths as rows that show only the file name beside a check box, and tracks at most one
 * checked name in selectedName. Checking a box makes its name the selection. If that replaced
 * another name, every row is rebound so only the new row's box stays checked. The
 * OnFileSelectListener receives onFileChecked only when the changed box matches the current
 * selection, and onFileClick for taps on the row itself. Holders read theme and colours only in
 * their constructor, so setStyle has to run before rows are created to affect them.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCheckAdapter extends RecyclerView.Adapter<FileCheckAdapter.FileViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<String> names;
    /**
     * Holds the file name (not the full path) of the checked row, or null when none is checked.
     * Each row compares its check box tag against it.
     */
    private String selectedName = null;

    private OnFileSelectListener listener;
    private String theme;
    private int textColor;
    private int tintColor;
    public FileCheckAdapter(Context context, List<String> names) {
        // The list is always freshly created, so a null or empty names argument leaves an empty
        // adapter instead of a null field.
        this.names = new ArrayList<>();
        this.context = context;
        if (names != null && names.size() > 0) {
            this.names.clear();
            this.names.addAll(names);
        }

        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.itemFileCheck, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // Only the last path segment is shown and used as the key. For example, "dir/b.txt"
        // becomes "b.txt", so two paths with the same file name are checked together.
        File file = new File(names.get(position));
        String name = file.getName();
        // The tag is set before setChecked below, because setChecked can fire the change listener,
        // and that listener must read this row's name and not the one left from the holder's
        // previous binding.
        holder.checkBox.setTag(name);

        holder.title.setText(name);

        // setChecked(false) is reached only when the name differs from selectedName, so binding
        // never clears the selection through the change listener.
        if (selectedName != null && selectedName.equals(name)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    public void setNames(List<String> names) {
        // A null list keeps the current names but still refreshes all rows.
        if (names != null) {
            this.names.clear();
            this.names.addAll(names);
        }
        notifyDataSetChanged();
    }

    public void setStyle(String theme, int textColor, int tintColor) {
        this.theme = theme;
        this.textColor = textColor;
        this.tintColor = tintColor;
    }
    @Override
    public int getItemCount() {
        return (names != null && names.size() > 0) ? names.size() : 0;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public CheckBox checkBox;
        private AppCompatImageView icon;
        public FileViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(ViewIds.fileIcon);
            title = view.findViewById(ViewIds.fileName);
            checkBox = view.findViewById(ViewIds.fileCheckBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a listener, box changes leave selectedName untouched.
                    if (listener != null) {
                        String filePath = (String) buttonView.getTag();
                        // Checking replaces selectedName. Unchecking clears it only if it still
                        // names this row. Replacing another name rebinds the rows so its box clears.
                        if (isChecked) {
                            boolean replaced = selectedName != null && !selectedName.equals(filePath);
                            selectedName = filePath;
                            if (replaced) {
                                notifyDataSetChanged();
                            }
                        } else if (selectedName != null && selectedName.equals(filePath)) {
                            selectedName = null;
                        }
                        // Unchecking the selected row clears selectedName first, so this test
                        // fails and no event is sent. The listener therefore only receives events
                        // with isChecked true.
                        if (selectedName != null && selectedName.equals(filePath)) {
                            listener.onFileChecked(buttonView, FileViewHolder.this.getAdapterPosition(), isChecked, selectedName);
                        }
                    }
                }
            });
            view.setOnClickListener(this);

            // theme is null until setStyle runs, and "default".equals(null) is false. Holders
            // built before any setStyle call therefore take this branch with textColor and
            // tintColor still 0.
            if (!"default".equals(theme) && context != null) {
                title.setTextColor(textColor);
                icon.setColorFilter(tintColor);
                checkBox.setButtonDrawable(context.getResources().getDrawable(ImageResIds.imageResX));
            }
        }

        @Override
        public void onClick(View v) {
           if (listener != null) {
               listener.onFileClick(getAdapterPosition());
           }
        }
    }

    public void setOnFileSelectListener(OnFileSelectListener listener) {
        this.listener = listener;
    }

    public interface OnFileSelectListener {
        void onFileClick(int pos);
        void onFileChecked(View view, int pos, boolean check, String filePath);
    }
}
