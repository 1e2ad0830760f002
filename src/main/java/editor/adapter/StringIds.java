/*
 * Shows a list of font entries, each name drawn in its own typeface, and keeps the selection
 * itself: a tap on a new row moves the highlight and passes that entry to the listener.
 * setFontNames copies the entries in, and the first entry starts selected. applyTheme changes the
 * color of unselected names, while the selected name always uses the textSelected color.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The text editor's font list. Each entry is "default" or a font path under the assets
 * (editor_font/Name.ttf); a row shows the font's name drawn in that font, and a tap selects it and
 * hands the path to the listener.
 */
public class StringIds extends RecyclerView.Adapter<StringIds.FontHolder> {

    public interface OnFontSelectedListener {
        void onFontNameChanged(String fontName);
    }

    private final LayoutInflater inflater;
    private final AssetManager assetManager;
    private final List<String> fontNames = new ArrayList<>();
    private OnFontSelectedListener listener;
    /**
     * Starts at 0, so the first entry is highlighted before any tap; setFontNames does not reset
     * it.
     */
    private int selectedIndex = 0;
    private EditorCallback.ViewMode themeMode = EditorCallback.ViewMode.DEFAULT;
    private int textColor = Color.WHITE;
    private int selectedColor;

    public StringIds(Context context, AssetManager assetManager) {
        this.inflater = LayoutInflater.from(context);
        this.assetManager = assetManager;
        this.selectedColor = context.getResources().getColor(ColorRes.textSelected);
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    /** A null list (the names could not be read) leaves the list empty. */
    public void setFontNames(List<String> names) {
        fontNames.clear();
        if (names != null) {
            fontNames.addAll(names);
        }
        notifyDataSetChanged();
    }

    public void applyTheme(EditorCallback.ViewMode themeMode, int textColor, int backgroundColor) {
        this.themeMode = themeMode;
        // In DEFAULT mode the given color is ignored and the current text color is kept, which is
        // white unless an earlier theme changed it.
        if (themeMode != EditorCallback.ViewMode.DEFAULT) {
            this.textColor = textColor;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(inflater.inflate(LayoutIds.fontItem, parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        String font = fontNames.get(position);
        holder.name.setText(displayName(font));
        holder.name.setTypeface(typeface(font));
        holder.name.setTextColor(position == selectedIndex ? selectedColor : textColor);
        holder.itemView.setSelected(position == selectedIndex);
    }

    private static String displayName(String font) {
        // For "editor_font/Name.ttf" the slash is at 11, leaving "Name.ttf", and the dot at 4
        // gives "Name"; "default" has no slash or dot and comes back whole, and so does a name
        // whose only dot comes first, such as ".ttf".
        String name = font.substring(font.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private Typeface typeface(String font) {
        if ("default".equals(font) || assetManager == null) {
            return Typeface.DEFAULT;
        }
        // A font file that is missing or unreadable makes createFromAsset throw, and the row then
        // falls back to the default typeface instead of failing the bind.
        try {
            return Typeface.createFromAsset(assetManager, font);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    public class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name;

        public FontHolder(View view) {
            super(view);
            name = view.findViewById(ViewIds.fontName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the row that is already selected does nothing, so the listener hears only
            // real changes.
            if (position == RecyclerView.NO_POSITION || position == selectedIndex) {
                return;
            }
            int previous = selectedIndex;
            selectedIndex = position;
            // Both rows are rebound so the old one loses the selected color and the new one gains
            // it.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onFontNameChanged(fontNames.get(position));
            }
        }
    }
}
