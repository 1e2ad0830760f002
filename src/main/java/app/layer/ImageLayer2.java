package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;

import java.io.IOException;

import app.cutout.sticker.TextElement;
import app.resources.StringResIds;
import common.request.Request;
import common.util.GestureLayerView;

/**
 * The layer that holds the editor's typed text: one or more TextElements, the last one added
 * being the one edited. While editing, its text element takes the touches; a locked position keeps
 * a new text where it was first placed.
 */
public class ImageLayer2 extends OverlayLayer<TextElement, Void> {
    private boolean editing;
    private boolean editable = true;
    private boolean positionLocked = true;
    private float positionX = Float.NaN;
    private float positionY = Float.NaN;

    public ImageLayer2(Context context, GestureLayerView layerView) {
        super(context, layerView);
    }

    /** The text being edited: the selected element, else the last one added. */
    public TextElement getTextElement() {
        TextElement selected = getSelected();
        if (selected != null) return selected;
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    /** Adds the element and makes it the one edited. */
    public void setElement(TextElement element) {
        addTextElement(element);
    }

    public void addTextElement(TextElement element) {
        if (element == null) return;
        if (!children.contains(element)) {
            addChild(element);
        }
        setSelected(element);
        if (!positionLocked && !Float.isNaN(positionX)) {
            element.translateBy(positionX, positionY);
        }
        notifyChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        setMovable(editing);
        notifyChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    /** Drops the text being edited. */
    public void resetText() {
        TextElement element = getTextElement();
        if (element != null) {
            removeChild(element);
        }
        notifyChanged();
    }

    /** Keeps the text being edited and ends its editing. */
    public void finishEditing() {
        TextElement element = getTextElement();
        if (element != null) {
            element.setEditing(false);
        }
        notifyChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        setLocked(!editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setLayerListener(LayerListener listener) {
        setListener(listener);
    }

    /** Where a text added next is placed, unless the position is locked. */
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setPositionLocked(boolean locked) {
        positionLocked = locked;
    }

    @Override
    protected void drawExtras(Canvas canvas) {
    }

    @Override
    public Request createPreview() {
        return null;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        super.serialize(writer);
    }

    @Override
    public int getLayerType() {
        return StringResIds.textLayer;
    }
}
