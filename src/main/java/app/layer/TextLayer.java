package app.layer;

import android.content.Context;
import android.graphics.Canvas;

import app.cutout.sticker.TextContent;
import common.request.Request;
import common.util.GestureLayerView;

/**
 * Holds the picture elements (TextContent) added on the editor; the selected one, else the last
 * one added, is the layer's content.
 */
public class TextLayer extends OverlayLayer<TextContent, Void> {

    public TextLayer(Context context, GestureLayerView layerView) {
        super(context, layerView);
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
