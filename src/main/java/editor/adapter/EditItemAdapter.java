package editor.adapter;

import android.content.Context;

import java.util.List;

import adapter.TitleStripAdapter;

/**
 * The tabs of a panel, each a title string; the selected tab is marked. A tap hands the tab's
 * position to the listener.
 */
public class EditItemAdapter extends TitleStripAdapter {
    private EditItemListener listener;

    public interface EditItemListener {
        void onTabSelected(int position);
    }

    public EditItemAdapter(Context context) {
        super(context);
        select(-1);
    }

    public void setListener(EditItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Integer> titleIds) {
        setData(titleIds);
    }

    public void setSelectedIndex(int index) {
        select(index);
    }

    @Override
    protected void onTitleSelected(int position) {
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }
}
