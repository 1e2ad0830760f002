package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

import common.request.Request;
import common.util.GestureLayerView;
import poster.StickerItem;
import sticker.StickerContent;

/**
 * The brush layer: an overlay whose children are brush drawings (StickerContent). While the
 * layer is interactive its selected drawing takes the touches and draws; otherwise the drawings
 * are moved and selected like other stickers.
 */
public class StickerLayer extends OverlayLayer<StickerContent, Void> {

    /** The screen is told when a sticker was picked for the layer. */
    public interface Listener {
        void onStickerSelected(StickerItem item, int position);
    }

    private Listener stickerListener;
    private boolean interactive;
    private boolean selectable = true;
    private boolean editable = true;
    private int zIndex;

    public StickerLayer(Context context, GestureLayerView layerView) {
        super(context, layerView);
    }

    @Override
    protected void drawExtras(Canvas canvas) {
    }

    public void setListener(Listener listener) {
        this.stickerListener = listener;
    }

    /** The selection, tap and removal callbacks of the overlay. */
    public void setLayoutListener(LayerListener listener) {
        super.setListener(listener);
    }

    /** Whether a touch draws with the selected drawing (true) or moves it. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        for (StickerContent content : children) {
            if (interactive) {
                content.enableEditing();
            } else {
                content.disableEditing();
            }
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setAllowSelection(boolean allowSelection) {
        setSelectable(allowSelection);
    }

    /** A layer that is not editable ignores touches. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setEditMode(int mode) {
        setState(mode);
    }

    public void setContent(StickerContent content) {
        addContent(content);
    }

    public void addContent(StickerContent content) {
        addChild(content);
        if (!interactive) {
            content.disableEditing();
        }
        notifyChanged();
    }

    public List<StickerContent> getContents() {
        return getChildren();
    }

    public StickerContent getSelectedContent() {
        return getSelected();
    }

    /** The selected drawing, else the last one added; null when the layer holds none. */
    public StickerContent getStickerContent() {
        StickerContent selected = getSelected();
        if (selected != null) return selected;
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public void setSelectedContent(StickerContent content) {
        setSelected(content);
    }

    /** A new drawing of the given brush style and palette colour, not yet added. */
    public StickerContent createContent(int style, StickerLayer layer, int colorIndex) {
        StickerContent content = new StickerContent(layer, colorIndex);
        content.setStyle(style);
        return content;
    }

    public void refreshLayers() {
        for (StickerContent content : children) {
            content.refresh();
        }
        notifyChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) return false;
        StickerContent content = getSelected();
        if (interactive && content != null) {
            return content.onTouchEvent(event);
        }
        return selectable && super.onTouchEvent(event);
    }

    @Override
    public Request createPreview() {
        return null;
    }
}
