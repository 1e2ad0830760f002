package adapter;

import android.content.Context;

/**
 * The layouts panel's bottom tabs (layouts, fx, adjust, sticker): one title per tab, the chosen
 * one marked; a tap hands the tab's position to the listener.
 */
public class LayoutBottomAdapter extends TitleStripAdapter {

    public interface OnBottomItemListener {
        void onBottomItemSelected(int itemId);
    }

    private OnBottomItemListener listener;

    public LayoutBottomAdapter(Context context) {
        super(context);
    }

    public void setListener(OnBottomItemListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        select(position);
    }

    @Override
    protected void onTitleSelected(int position) {
        if (listener != null) {
            listener.onBottomItemSelected(position);
        }
    }
}
