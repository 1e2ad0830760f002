package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.resources.EditorConfig;
import common.util.AspectRatio;
import common.util.Layer;
import common.util.ViewCallback;

/**
 * The editor canvas: it draws the session's layers inside a frame of the chosen aspect ratio,
 * fitted into the room the view has (at most the screen height it is given), and hands touches to
 * the session.
 */
public class EditorView extends View implements ViewCallback<EditorConfig>, LayerHost {
    private EditorConfig editor;
    private CropControllerView layerOverEditor;
    private EditorCallback.CropMode typeOfEditor = EditorCallback.CropMode.None;
    private AspectRatio ratio;
    private float radio;
    private int screenHeight;
    private int editorWidth;
    private int editorHeight;
    private int resizeWidth;
    private int resizeHeight;
    private boolean canScale = true;
    private boolean wBalanceMode;
    private boolean showGrid;
    private final RectF frame = new RectF();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.argb(128, 255, 255, 255));
        gridPaint.setStrokeWidth(1f);
    }

    public void setEditor(EditorConfig editor) {
        this.editor = editor;
        if (editor != null) {
            editor.setCallback(this);
        }
        invalidate();
    }

    public void setLayerOverEditor(CropControllerView view) {
        this.layerOverEditor = view;
    }

    public void setTypeOfEditor(EditorCallback.CropMode mode) {
        this.typeOfEditor = mode;
        requestLayout();
    }

    /** Sets the width / height of the frame; 0 or less fills the view. */
    public void setRadio(float radio) {
        this.radio = radio;
        resizeWidth = 0;
        resizeHeight = 0;
        requestLayout();
        invalidate();
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    @Override
    public void setLayerItem(int id, AspectRatio ratio) {
        this.ratio = ratio;
        if (ratio != null && ratio.width > 0 && ratio.height > 0) {
            setRadio(ratio.ratio());
        }
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        requestLayout();
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /** While the white-balance picker is on, touches pick colours and move no layer. */
    public void setWBalanceMode(boolean mode) {
        this.wBalanceMode = mode;
        if (editor != null) {
            editor.setLayerTouchEnabled(!mode);
        }
    }

    public void showGrid(boolean show) {
        this.showGrid = show;
        invalidate();
    }

    /** Lays the view out at exactly width x height pixels, until the next setRadio. */
    public void resizeEditor(int width, int height) {
        resizeWidth = width;
        resizeHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    /** The widest frame the view has room for. */
    public int getMaxWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** The tallest frame the view has room for: the screen height given, else the view's. */
    public int getMaxHeight() {
        if (screenHeight > 0) return screenHeight;
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (resizeWidth > 0 && resizeHeight > 0) {
            setMeasuredDimension(resizeWidth, resizeHeight);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = screenHeight > 0 ? screenHeight : width;
        } else if (screenHeight > 0) {
            height = Math.min(height, screenHeight);
        }
        if (radio > 0 && width > 0 && height > 0) {
            if (typeOfEditor == EditorCallback.CropMode.Splicing) {
                // A splicing strip keeps the full width and grows as tall as its ratio needs.
                height = (int) (width / radio);
            } else if (width / radio <= height) {
                height = (int) (width / radio);
            } else {
                width = (int) (height * radio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        editorWidth = w;
        editorHeight = h;
        frame.set(0, 0, w, h);
        if (editor != null && w > 0 && h > 0) {
            editor.layoutFrame(new RectF(frame), new RectF(frame), new RectF(frame), true);
            editor.onFrameChanged(true, w, h, 1f, 0f, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editor != null) {
            editor.draw(canvas);
        }
        if (showGrid && editorWidth > 0 && editorHeight > 0) {
            for (int i = 1; i < 3; i++) {
                float x = editorWidth * i / 3f;
                float y = editorHeight * i / 3f;
                canvas.drawLine(x, 0, x, editorHeight, gridPaint);
                canvas.drawLine(0, y, editorWidth, y, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editor == null || wBalanceMode) {
            return super.onTouchEvent(event);
        }
        return editor.dispatchTouch(event, canScale, canScale) || super.onTouchEvent(event);
    }

    @Override
    public void onLayerChanged() {
        invalidate();
    }

    @Override
    public void updateFrame(RectF frame, RectF viewport, boolean matrixChanged) {
        if (frame != null && frame.width() > 0 && frame.height() > 0) {
            setRadio(frame.width() / frame.height());
        }
        if (layerOverEditor != null) {
            layerOverEditor.invalidate();
        }
    }

    /** The layers drawn at the frame's size. */
    @Override
    public Bitmap getFinalBitmap() {
        int w = Math.max(1, editorWidth);
        int h = Math.max(1, editorHeight);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (editor != null) {
            editor.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * The content alone of the layers above below (of all of them when it is null), drawn at the
     * frame's size (some layers set the canvas matrix themselves) and scaled to the frame's
     * aspect, as large as fits in width x height.
     */
    public Bitmap getFinalBitmap(int width, int height, Layer below) {
        Bitmap shown = Bitmap.createBitmap(Math.max(1, editorWidth), Math.max(1, editorHeight), Bitmap.Config.ARGB_8888);
        if (editor != null) {
            editor.drawContent(new Canvas(shown), below);
        }
        float scale = Math.min(1f * width / shown.getWidth(), 1f * height / shown.getHeight());
        return Bitmap.createScaledBitmap(shown, Math.max(1, Math.round(shown.getWidth() * scale)),
                Math.max(1, Math.round(shown.getHeight() * scale)), true);
    }
}
