package app.layer;

import android.content.Context;
import android.graphics.Canvas;

import app.cutout.sticker.TextElement;
import common.request.Request;
import common.util.GestureLayerView;

/**
 * The text layer: an overlay whose children are text stickers. The text being edited is the
 * selected child.
 */
public class ImageLayer2 extends OverlayLayer<TextElement, Void> {

    public ImageLayer2(Context context, GestureLayerView layerView) {
        super(context, layerView);
    }

    @Override
    protected void drawExtras(Canvas canvas) {
    }

    /** Adds the text sticker and makes it the one being edited. */
    public void setElement(TextElement element) {
        addChild(element);
        notifyChanged();
    }

    /** The selected text, or the newest one when none is selected; null for an empty layer. */
    public TextElement getTextElement() {
        TextElement selected = getSelected();
        if (selected != null || children.isEmpty()) {
            return selected;
        }
        return children.get(children.size() - 1);
    }

    /** Starts or ends typing into the current text. */
    public void setEditing(boolean editing) {
        TextElement element = getTextElement();
        if (element != null) {
            element.setEditing(editing);
        }
    }

    @Override
    public Request createPreview() {
        return null;
    }
}
