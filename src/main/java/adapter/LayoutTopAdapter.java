package adapter;

import android.content.Context;

/**
 * The layouts panel's mode strip (poster, collage, free, splicing, in mode order): one title per
 * mode, the current mode marked; a tap hands the mode (its position) to the listener. Without
 * options only the first mode is listed.
 */
public class LayoutTopAdapter extends TitleStripAdapter {

    public interface OnLayoutModeListener {
        void onLayoutModeSelected(int mode);
    }

    private final boolean showOptions;
    private OnLayoutModeListener listener;

    public LayoutTopAdapter(Context context, boolean showOptions) {
        super(context);
        this.showOptions = showOptions;
    }

    public void setListener(OnLayoutModeListener listener) {
        this.listener = listener;
    }

    public void setLayoutMode(int mode) {
        select(mode);
    }

    @Override
    public int getItemCount() {
        return showOptions ? titles.size() : Math.min(1, titles.size());
    }

    @Override
    protected void onTitleSelected(int position) {
        if (listener != null) {
            listener.onLayoutModeSelected(position);
        }
    }
}
