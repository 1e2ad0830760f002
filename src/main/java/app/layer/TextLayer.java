package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.asset.AssetRequest;
import app.cutout.sticker.TextContent;
import app.listener.StickerListener;
import app.poster.PosterText;
import common.request.Request;
import common.util.GestureLayerView;
import resource.StickerSource;

/**
 * Holds the picture elements (TextContent) added on the editor; the selected one, else the last
 * one added, is the layer's content.
 */
public class TextLayer extends OverlayLayer<TextContent, Void> {

    /** What a poster template's text layer reports: a text tapped for editing, or the tap left it. */
    public interface TextListener {
        void onTextSelected(PosterText item);

        void onDismiss();
    }

    /** Told when a tap changes which element of the layer is selected. */
    public interface Listener {
        void onSelectionChanged();
    }

    private Listener eventListener;
    private StickerListener blendProcessor;
    private boolean placed;
    private float placeX;
    private float placeY;

    public TextLayer(Context context, GestureLayerView layerView) {
        super(context, layerView);
    }

    /**
     * Adds an element for the sticker and returns the request that loads its picture into it. The
     * element is centred on the layer unless setPosition fixed where new elements go.
     */
    public AssetRequest createItem(StickerSource source, boolean collageMode, int index) {
        TextContent content = new TextContent(this, source, index);
        content.setCollageMode(collageMode);
        content.setBlendProcessor(blendProcessor);
        if (placed) {
            content.setTranslation(placeX, placeY);
        } else {
            content.setNeedsCentering(true);
        }
        addChild(content);
        AssetRequest request = new AssetRequest(getContext(), source);
        request.setLayer(content);
        return request;
    }

    /** Where new elements are put (in layer pixels) instead of the centre. */
    public void setPosition(float x, float y) {
        placed = true;
        placeX = x;
        placeY = y;
    }

    public void setBlendProcessor(StickerListener blendProcessor) {
        this.blendProcessor = blendProcessor;
        for (TextContent content : children) {
            content.setBlendProcessor(blendProcessor);
        }
    }

    public void setEventListener(Listener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        TextContent before = getSelected();
        boolean found = super.onSingleTapUp(e);
        if (eventListener != null && getSelected() != before) {
            eventListener.onSelectionChanged();
        }
        return found;
    }

    public TextContent getTextContent() {
        TextContent selected = getSelected();
        if (selected != null) return selected;
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public void removeText(TextContent content) {
        removeChild(content);
        notifyChanged();
    }

    @Override
    protected void drawExtras(Canvas canvas) {
    }

    @Override
    public Request createPreview() {
        return null;
    }
}
