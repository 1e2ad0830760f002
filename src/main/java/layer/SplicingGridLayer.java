package layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.layer.AbstractLayer;
import app.resources.EditorConfig;
import app.resources.StringResIds;
import common.request.Request;
import common.util.BitmapConsumer;
import editor.splicing.ChildLayer;
import editor.splicing.ImageTextItem;
import editor.splicing.SplicingLayout;
import editor.splicing.SplicingText;

/**
 * The top layer of a splicing template: the template's picture (loaded from the layout name by
 * loadLayout) stretched over the layer, and the template's texts drawn where the layout places
 * them. A tap on a text selects it and hands it to the listener for editing; setText writes the
 * edited words back into the selected text.
 */
public class SplicingGridLayer extends AbstractLayer<Request, Void> implements BitmapConsumer<Drawable> {

    /** What the layer reports to the editor screen. */
    public interface TextListener {
        void onSelectionChanged();

        void onTagClick(ImageTextItem item);

        void onTextClick(SplicingText item);
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<SplicingText> texts = new ArrayList<>();
    private SplicingLayout layout;
    private SplicingText selectedText;
    private TextListener callback;
    private Drawable templateDrawable;
    private String layoutName;
    private int containerWidth;
    private int containerHeight;
    private int maxWidth;
    private int maxHeight;
    private int count;
    private boolean initialized;

    public SplicingGridLayer(Context context, EditorConfig config) {
        super(context, config);
    }

    public void setContainerSize(int width, int height) {
        this.containerWidth = width;
        this.containerHeight = height;
    }

    public void setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /** False until the template picture of the current layout name has arrived. */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /** How many template pictures the layer shows (one per template). */
    public void setCount(int count) {
        this.count = count;
    }

    /** Takes the layout's texts; the selection is cleared. */
    public void setLayout(SplicingLayout layout) {
        this.layout = layout;
        setElements(layout != null ? layout.getTexts() : null);
    }

    public void setElements(List<SplicingText> elements) {
        texts.clear();
        if (elements != null) {
            texts.addAll(elements);
        }
        selectedText = null;
        notifyChanged();
    }

    public void setCallback(TextListener callback) {
        this.callback = callback;
    }

    /**
     * The request for the template picture at path (an asset or file address), delivered to this
     * layer. Loading a new picture drops the shown one.
     */
    public ChildLayer loadLayout(String path) {
        this.layoutName = path;
        this.templateDrawable = null;
        ChildLayer request = new ChildLayer(getContext(), path);
        request.setUseTemplates(this);
        return request;
    }

    @Override
    public void accept(Drawable drawable) {
        this.templateDrawable = drawable;
        this.initialized = true;
        setReady(true);
        notifyChanged();
    }

    /** The selected text's length limit; 0 with no selection. */
    public int getMaxLength() {
        return selectedText != null ? selectedText.getTextLong() : 0;
    }

    /** Writes the words into the selected text and marks it changed; nothing without a selection. */
    public void setText(String text) {
        if (selectedText == null) {
            return;
        }
        selectedText.setContent(text);
        selectedText.setChanged(true);
        notifyChanged();
    }

    /** The words confirmed from the keyboard, written like setText. */
    public void applyText(String text) {
        setText(text);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        SplicingText hit = textAt(e.getX(), e.getY());
        boolean changed = hit != selectedText;
        selectedText = hit;
        if (callback != null) {
            if (changed) {
                callback.onSelectionChanged();
            }
            if (hit != null) {
                callback.onTextClick(hit);
            }
        }
        notifyChanged();
        return hit != null;
    }

    @Override
    public boolean consumeEvent(MotionEvent event) {
        return textAt(event.getX(), event.getY()) != null;
    }

    private SplicingText textAt(float x, float y) {
        float scale = scale();
        for (int i = texts.size() - 1; i >= 0; i--) {
            SplicingText text = texts.get(i);
            if (text.isEdit() && boundsOf(text, scale).contains(x, y)) {
                return text;
            }
        }
        return null;
    }

    /** Layout units to layer pixels: the layer's width over the layout's width. */
    private float scale() {
        if (layout == null || layout.getWidth() <= 0) {
            return 1f;
        }
        return getWidth() / layout.getWidth();
    }

    private static RectF boundsOf(SplicingText text, float scale) {
        return new RectF(text.getX() * scale, text.getY() * scale,
                (text.getX() + text.getWidth()) * scale, (text.getY() + text.getHeight()) * scale);
    }

    @Override
    public void draw(Canvas canvas) {
        if (templateDrawable != null) {
            templateDrawable.setBounds(0, 0, (int) getWidth(), (int) getHeight());
            templateDrawable.draw(canvas);
        }
        float scale = scale();
        for (SplicingText text : texts) {
            if (TextUtils.isEmpty(text.getContent())) {
                continue;
            }
            RectF bounds = boundsOf(text, scale);
            textPaint.setTextSize(text.getSize() * scale);
            textPaint.setColor(parseColor(text.getColor()));
            float textWidth = textPaint.measureText(text.getContent());
            float x = bounds.left;
            if ("center".equalsIgnoreCase(text.getAlign())) {
                x = bounds.centerX() - textWidth / 2;
            } else if ("right".equalsIgnoreCase(text.getAlign())) {
                x = bounds.right - textWidth;
            }
            float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.save();
            canvas.rotate(text.getRotate(), bounds.centerX(), bounds.centerY());
            canvas.drawText(text.getContent(), x, baseline, textPaint);
            canvas.restore();
        }
    }

    private static int parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public int getLayerType() {
        return StringResIds.textLayer;
    }
}
