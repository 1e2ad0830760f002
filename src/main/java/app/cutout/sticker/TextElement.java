/*
 * Implements an editable, styled text sticker. The characters live in a SpannableStringBuilder,
 * and the element acts as an Editable, so text input can be routed straight into it. Each style
 * setter updates the fill, outline, shadow or background-label paints and mirrors the value into a
 * TextStyle. Changes that affect geometry set layoutDirty and the base class's needsAlignment
 * flag; getBounds then re-measures the text and rebuilds the fill and stroke StaticLayouts that
 * drawContent draws, so getBounds has to run before the first drawContent. While editing is set,
 * touches pick colors from a supplied bitmap and report to a BrushHost listener; writeExtras and
 * deserialize save and restore the same JSON keys.
 */
package app.cutout.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;

import app.editor.BrushHost;
import app.layer.OverlayLayer;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.ImageResIds;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import device.navigation.DeviceConfig;
import common.util.Element;
import common.util.ParseContext;
import device.navigation.BitmapLoader;
import editor.TextStyle;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextElement extends TransformView implements Editable {
    /**
     * Set by markLayoutDirty and setOrientation. getBounds clears it with compareAndSet, so a
     * burst of edits leads to one re-measure.
     */
    private final AtomicBoolean layoutDirty = new AtomicBoolean();
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Last color-picking point in view coordinates; drawCanvas centers the cross and ring here.
     */
    protected float touchX;
    protected float touchY;
    /**
     * Extra width computed in setTextFont; getBounds adds it to the right edge, but only in
     * horizontal orientation.
     */
    private int adjustSize;
    /**
     * Only returned by getAlignment; the StaticLayouts use the separate alignment field.
     */
    private Paint.Align textAlign;
    private AssetManager assets;
    private BrushHost listener;
    /**
     * Source image for color picking; ownsBitmap decides whether recycleBitmap may recycle it.
     */
    private Bitmap bitmap;
    /**
     * While true, onTouchEvent consumes every event for color picking instead of passing it to the
     * base class.
     */
    private boolean editing;
    private boolean touching;
    /** While set, touches report the text size to the brush host. */
    private boolean previewReady;
    private int textColor;
    /**
     * Chooses what a picked color applies to: 0 text fill, 1 border, 2 shadow, 3 label. Any other
     * value only recolors the ring and the brush.
     */
    private int touchMode;
    /**
     * Absolute paint size in pixels, always kept as baseTextSize plus the offset given to
     * setTextSize or found in a TextStyle.
     */
    private float textSize;
    private float baseTextSize;
    /**
     * Shadow offsets are stored at twice the style value, and shadowRadius as the style size plus
     * one; toStyle reverses both.
     */
    private float shadowDx = 0.0F;
    private float shadowDy = 0.0F;
    private float shadowRadius = 1.0F;
    private int shadowColor;
    private float lineSpacing = 0.0F;
    private float letterSpacing = 0.0F;
    private float borderWidth = 0.0F;
    /**
     * Element-local box that getBounds rewrites in place and returns; drawBackground2 and the
     * layout width are derived from it.
     */
    private RectF bounds;
    private int textAlpha = 255;
    /**
     * The value "default" maps to Typeface.DEFAULT; any other value is treated as an asset path.
     */
    private String fontPath = "default";
    private int borderColor2;
    private TextPaint textPaint;
    private TextPaint borderPaint;
    /**
     * Mirror of the current settings. applyStyle replaces it with the caller's object, so later
     * setters write into that object.
     */
    private TextStyle style = new TextStyle();
    /**
     * Pixel bounds of the longest line; getBounds uses only its width.
     */
    private Rect textBounds = new Rect();
    private Paint crosshairPaint;
    private Paint guidePaint2;
    private Paint plainPaint;
    /**
     * Alignment handed to both StaticLayouts; alignName holds the same choice as a string for
     * serialization.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * True only when setBitmap was told the bitmap is a copy, which allows recycleBitmap to free
     * it.
     */
    private boolean ownsBitmap;
    private int labelColor = -15536129;
    private int labelAlpha = 150;
    private Paint labelPaint;
    /**
     * Written and read only by writeExtras and deserialize here, under "LabelRectF".
     */
    private RectF labelRect;
    /**
     * 0 draws no label; 1 to 5 pick a shape in drawBackground2 and a paint style in
     * applyBackgroundStyle.
     */
    private int backgroundType;
    /**
     * These three flags decide which optional groups writeExtras emits and deserialize reads back.
     */
    private boolean containsLabel = false;
    private boolean containsBorder = false;
    private boolean containsShadow = false;
    /**
     * "left", "center" or "right"; saved as "TextAlign" and mapped back to a Layout.Alignment on
     * load.
     */
    private String alignName = "center";
    private int depth;
    /**
     * Used only by jitter, which returns early if it is null.
     */
    private Random random;

    /**
     * Both layouts are created only in getBounds; the stroke one uses borderPaint so the outline
     * follows the same glyph positions as the fill.
     */
    private StaticLayout staticLayoutFill;
    private StaticLayout staticLayoutStroke;
    /**
     * Text width measured with the default typeface; setTextFont compares the new width against it
     * to get adjustSize.
     */
    private int defaultWidth;
    /**
     * Stroke width of the label paint, which matters for the outlined background types.
     */
    private int strokePadding = 10;
    /**
     * Replaced in the constructor by 30 dp, as is crossHalfSize by 2 dp.
     */
    private int circleRadius = 100;
    private int crossHalfSize = 5;

    private final int orientationHorizontal = 1;
    private final int orientationVertical = 2;
    /**
     * getBounds compares against the literals 1 and 2, while drawContent uses orientationVertical;
     * the values must stay 1 and 2.
     */
    private int orientation = orientationHorizontal;
    /**
     * Top edge of the background label rect in local coordinates; being negative, the label starts
     * above the text origin.
     */
    private int offsetY = -15;
    /**
     * Inset used by the bounds math, the background rect and the horizontal text offset, which is
     * twice this value.
     */
    private int padding = 20;
    /**
     * Extra height in pixels that updateIndent sets for one bundled font and that getBounds adds
     * in horizontal mode.
     */
    private int indent = 0;
    /**
     * Derived as the slider value divided by 350; it stretches the vertical-mode height by the
     * factor letterScale + 0.75.
     */
    private float letterScale = 0.0F;
    /**
     * Widest single-letter width from the last full measurement, reused when getBounds runs
     * without the dirty flag.
     */
    private int lastLetterWidth = 0;
    /**
     * Builds the paints once; the setters later mutate these same Paint objects rather than
     * replacing them.
     */
    public TextElement(OverlayLayer parentLayer) {
        super(parentLayer);
        setFrameColor(Color.WHITE);
        depth = 8;
        setNeedsCentering(true);
        assets = parentLayer.getContext().getAssets();
        textColor = Color.WHITE;
        borderColor2 = Color.BLACK;
        shadowColor = Color.WHITE;
        circleRadius = BitmapLoader.dpToPx(parentLayer.getContext(), 30.0F);
        crossHalfSize = BitmapLoader.dpToPx(parentLayer.getContext(), 2.0F);
        // Both sizes start from the same dimension, so the style's size offset begins at zero.
        textSize = resources.getDimensionPixelSize(DimenRes.defaultTextSize);

        baseTextSize = resources.getDimensionPixelSize(DimenRes.defaultTextSize);
        textAlign = Paint.Align.CENTER;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // FILL_AND_STROKE with round joins lets the fill paint thicken glyphs slightly, and its
        // shadow layer belongs to the fill only.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAlpha(textAlpha);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setTextSize(textSize);
        borderPaint.setColor(borderColor2);
        borderPaint.setStrokeWidth(borderWidth);
        // Border paint strokes the same glyphs; drawContent draws it before the fill so the fill
        // covers the inner half of the stroke.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setStrokeWidth(strokePadding);
        labelPaint.setAlpha(labelAlpha);
        labelPaint.setStrokeJoin(Paint.Join.ROUND);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeCap(Paint.Cap.ROUND);
        style.setLabelColor(labelColor);

        style.setLabelAlpha(labelAlpha);
        int width = resources.getDimensionPixelSize(DimenRes.boundsWidth);
        int h = resources.getDimensionPixelSize(DimenRes.boundsHeight);
        // Starting bounds from dimension resources; they stay in use until a change marks the
        // layout dirty, because layoutDirty starts false.
        bounds = new RectF(0.0F, 0.0F, width, h);
        updateTransform();
        labelRect = new RectF();
        random = new Random();
        setActionType(0);

        // Ring around the picking point; its color follows each picked color.
        crosshairPaint = new Paint();
        crosshairPaint.setColor(Color.WHITE);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeJoin(Paint.Join.ROUND);
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStrokeWidth(BitmapLoader.dpToPx(parentLayer.getContext(), 10.0F));
        // Thin 1 dp lines forming the small cross at the picking point.
        guidePaint2 = new Paint();
        guidePaint2.setColor(Color.WHITE);
        guidePaint2.setStrokeWidth(BitmapLoader.dpToPx(parentLayer.getContext(), 1.0F));
        guidePaint2.setStyle(Paint.Style.STROKE);
        guidePaint2.setStrokeJoin(Paint.Join.ROUND);
        guidePaint2.setAntiAlias(true);

        setFlipIcon(resources.getDrawable(DrawableIds.flipIcon));
        setEditIcon(resources.getDrawable(DrawableIds.editIcon));
        setResizeHandleVisible(false);
    }

    /**
     * Set true by applyStyle.
     */
    private boolean styleLoaded = false;

    // Filled types 1-3 and outlined types 4-5, with square or round corners.
    private void applyBackgroundStyle(int bgType) {
        // Types 2 and 3 set identical paint properties; they differ only in the corner radius
        // chosen in drawBackground2. Type 0 and unknown types leave the paint as it is.
        switch(bgType) {
            default:
                break;
            case 1:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.MITER);
                labelPaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 2:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 3:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 4:
                labelPaint.setStyle(Paint.Style.STROKE);
                labelPaint.setStrokeJoin(Paint.Join.MITER);
                labelPaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 5:
                labelPaint.setStyle(Paint.Style.STROKE);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
        }
    }

    /**
     * Maps a view point to a bitmap pixel by dividing by the view-to-bitmap size ratio. For
     * example, a 1000-pixel-wide view over a 500-pixel bitmap gives scaleX 2, so x 300 reads pixel
     * column 150.
     */
    private void sampleColorAt(float x, float y, boolean clickAction) {
        touchX = x;
        touchY = y;
        // The strict comparisons exclude the view edges, which keeps the computed pixel index
        // inside the bitmap.
        boolean inBounds = y > 0.0F && x > 0.0F && x < viewBounds.width() && y < viewBounds.height();
        if (inBounds && bitmap != null) {
            float scaleX = viewBounds.width() / bitmap.getWidth();
            float scaleY = viewBounds.height() / bitmap.getHeight();
            int color = bitmap.getPixel((int) (x / scaleX), (int) (y / scaleY));
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);
            int a = Color.alpha(color);
            // A pixel is used only if alpha and all three channels are nonzero. Pure red (255, 0,
            // 0), for example, is skipped and nothing changes.
            inBounds = a != 0 && r != 0 && b != 0 && g != 0;
            if (listener != null && inBounds) {
                // Color.rgb drops the sampled alpha, so every picked color is fully opaque.
                int ordinaryColor = Color.rgb(r, g, b);
                switch(touchMode) {
                    default:
                        break;
                    case 0:
                        textColor = ordinaryColor;
                        style.setTextColor(ordinaryColor);
                        textPaint.setColor(textColor);
                        break;
                    case 1:
                        borderColor2 = ordinaryColor;
                        style.setBorderColor(ordinaryColor);
                        borderPaint.setColor(borderColor2);
                        break;
                    case 2:
                        shadowColor = ordinaryColor;
                        style.setShadowColor(ordinaryColor);
                        // The paint stores shadow color, radius and offsets together, so changing
                        // the color means setting the whole shadow layer again.
                        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                        break;
                    case 3:
                        labelColor = ordinaryColor;
                        style.setLabelColor(ordinaryColor);
                        labelPaint.setColor(labelColor);
                        break;
                }
                crosshairPaint.setColor(ordinaryColor);
                // The listener receives the same opaque color that was just applied.
                listener.setBrushColor(ordinaryColor);
                invalidateView();
            }
        }
    }

    /**
     * Draws the label in the same local coordinates as the text, from (padding, offsetY) to (right
     * - padding, bottom - padding). Types 2 and 5 use a corner radius of a sixth of the bounds
     * height, and type 3 uses half the height for pill ends. For example, a height of 120 gives
     * radius 20 or 60.
     */
    private void drawBackground2(Canvas canvas) {
        switch(backgroundType) {
            case 0:
                return;
            default:
                break;
            case 1:
                canvas.drawRect(this.padding, this.offsetY, this.bounds.right - this.padding, this.bounds.bottom - this.padding, this.labelPaint);
                break;
            case 2:
            case 5:
                canvas.drawRoundRect(this.padding, this.offsetY, this.bounds.right - this.padding, this.bounds.bottom - this.padding, this.bounds.height() / 6.0F, this.bounds.height() / 6.0F, this.labelPaint);
                break;
            case 3:
                canvas.drawRoundRect(this.padding, this.offsetY, this.bounds.right - this.padding, this.bounds.bottom - this.padding, this.bounds.height() / 2.0F, this.bounds.height() / 2.0F, this.labelPaint);
                break;
            case 4:
                canvas.drawRect(this.padding, this.offsetY, this.bounds.right - this.padding, this.bounds.bottom - this.padding, this.labelPaint);
                break;
        }

    }

    /**
     * The indent is nonzero only for one specific bundled font path and only when a host exists.
     * It equals the unit count from BitmapLoader times the indentUnit dimension, so three units at
     * 8 pixels add 24 pixels of height.
     */
    private void updateIndent(String txt) {
        int indentUnits = 0;
        if ("editor_font/RubikMonoOne-Regular.ttf".equals(this.fontPath)) {
            indentUnits = BitmapLoader.indentUnits(txt);
        }

        if (indentUnits > 0 && this.host != null) {
            this.indent = indentUnits * this.host.getContext().getResources().getDimensionPixelSize(DimenRes.indentUnit);
        } else {
            this.indent = 0;
        }

    }

    /**
     * Records the default-font width once, only while defaultWidth is still 0; later calls keep
     * the first measurement.
     */
    private void updateDefaultWidth(String text) {
        if ("default".equals(this.fontPath) && this.defaultWidth == 0) {
            this.defaultWidth = BitmapLoader.measureTextWidth(text, this.textPaint);
        }

    }

    /**
     * Typefaces loaded from assets are created again on every call, not cached.
     */
    private Typeface createTypeface(String fontFamily) {
        if (fontFamily.equals("default")) {
            return Typeface.DEFAULT;
        } else {
            return Typeface.createFromAsset(assets, fontFamily);
        }
    }

    /**
     * Also raises the base class's needsAlignment flag, so a re-measure and a realignment are
     * requested together.
     */
    private void markLayoutDirty() {
        layoutDirty.set(true);
        needsAlignment.set(true);
    }

    /**
     * Does not mark the layout dirty; getBounds rebuilds both layouts on every call, so the new
     * alignment takes effect at the next bounds request.
     */
    public void setAlignment2(Layout.Alignment align) {
        style.setAlignment(align);
        this.alignment = align;
        switch(align) {
            case ALIGN_NORMAL:
                this.alignName = "left";
                break;
            case ALIGN_OPPOSITE:
                this.alignName = "right";
                break;
            case ALIGN_CENTER:
                this.alignName = "center";
        }

        this.invalidateView();
    }

    /**
     * The paint style is applied immediately; the shape is chosen at draw time from
     * backgroundType.
     */
    public void setBackgroundType(int type) {
        style.setBackgroundType(type);
        this.backgroundType = type;
        this.applyBackgroundStyle(type);
        this.invalidateView();
    }

    /**
     * Pass isCopy as true only for a bitmap this element may free; otherwise recycleBitmap leaves
     * it alone.
     */
    public void setBitmap(Bitmap bitmap, boolean isCopy) {
        this.bitmap = bitmap;
        ownsBitmap = isCopy;
    }

    /**
     * Whether a border counts as present depends on borderWidth, not on the color, so a color set
     * while the width is 0 is not saved by writeExtras.
     */
    public void setBorderColor(int color) {
        style.setBorderColor(color);
        if (this.borderWidth == 0.0F) {
            containsBorder = false;
        } else {
            containsBorder = true;
        }

        borderColor2 = color;
        borderPaint.setColor(color);
        invalidateView();
    }

    /**
     * Slider value f becomes an em-based paint spacing of f / 500 and a vertical stretch of f /
     * 350. For example, f 100 gives letterSpacing 0.2 and letterScale of about 0.286.
     */
    public void setLetterSpacing(float f) {
        style.setLetterSpacing(f);
        this.letterSpacing = f / 500.0F;
        this.letterScale = f / 350.0F;
        textPaint.setLetterSpacing(letterSpacing);
        borderPaint.setLetterSpacing(letterSpacing);
        markLayoutDirty();
        invalidateView();
    }

    /**
     * The mirrored style always updates, but with empty text the paint keeps its old alpha and
     * containsLabel stays unchanged.
     */
    public void setLabelAlpha(int f) {
        style.setLabelAlpha(f);
        if (text.length() <= 0) return;

        containsLabel = true;
        labelAlpha = f;
        labelPaint.setAlpha(f);
        invalidateView();
    }

    /**
     * Width 0 turns the border flag off, so drawContent skips the stroke layout.
     */
    public void setBorderWidth(float width) {
        style.setBorderWidth(width);
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        if (borderWidth == 0.0F) {
            containsBorder = false;
        } else {
            containsBorder = true;
        }

        invalidateView();
    }

    /**
     * Orientation changes both the bounds formula and the layout width, hence the dirty flag.
     */
    public void setOrientation(int orientation) {
        style.setOrientation(orientation);
        this.orientation = orientation;
        layoutDirty.set(true);
        needsAlignment.set(true);
        invalidateView();
    }

    /**
     * Example: blur 3 with offset (2, -1) stores radius 4, dx 4 and dy -2. Unlike setShadowX and
     * setShadowY, this does not mark the layout dirty, so bounds keep the old shadow extent until
     * another change.
     */
    public void setShadow(int blurRadius, int offsetX, int offsetY) {
        shadowDx = offsetX * 2;
        shadowDy = offsetY * 2;
        shadowRadius = 1 + blurRadius;
        containsShadow = true;
        style.setShadowX(offsetX);
        style.setShadowY(offsetY);
        style.setShadowSize(blurRadius);
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidateView();
    }

    public void setShadowColor(int color) {
        style.setShadowColor(color);
        containsShadow = true;
        shadowColor = color;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidateView();
    }

    public void setListener(BrushHost listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int layerState) {
        super.onStateChanged(layerState);
        // Keeps the layer state after the base class has handled it.
        depth = layerState;
    }

    @Override
    protected void writeExtras(JsonWriter writer) throws IOException {
        if (text.length() <= 0) return;

        writer.name("Text");
        writer.value(text.toString());
        writer.name("Bounds");
        writer.beginArray();
        writer.value(bounds.left);
        writer.value(bounds.top);
        writer.value(bounds.right);
        writer.value(bounds.bottom);
        writer.endArray();
        writer.name("TextColor");
        writer.value(textColor);
        writer.name("TextAlpha");
        writer.value(textAlpha);
        if (containsBorder) {
            writer.name("IsContainBorder");
            writer.value(containsBorder);
            writer.name("BorderColor");
            writer.value(borderColor2);
            writer.name("BorderSize");
            writer.value(borderWidth);
        }

        if (containsLabel) {
            writer.name("IsContainLabel");
            writer.value(containsLabel);
            writer.name("LabelColor");
            writer.value(labelColor);
            writer.name("LabelAlpha");
            writer.value(labelAlpha);
            writer.name("LabelRectF");
            writer.beginArray();
            writer.value(labelRect.left);
            writer.value(labelRect.top);
            writer.value(labelRect.right);
            writer.value(labelRect.bottom);
            writer.endArray();
        }

        if (containsShadow) {
            writer.name("IsContainShadow");
            writer.value(containsShadow);
            writer.name("ShadowColor");
            writer.value(shadowColor);
            writer.name("ShadowSize");
            writer.value(shadowRadius);
            writer.name("ShadowX");
            writer.value(shadowDx);
            writer.name("ShadowY");
            writer.value(shadowDy);
        }

        writer.name("LineSpacingSize");
        writer.value(lineSpacing);
        writer.name("TextSpacingSize");
        writer.value(letterSpacing);
        writer.name("TextFontPath");
        writer.value(fontPath);
        writer.name("TextAlign");
        writer.value(alignName);
        writer.name("BackgroundType");
        writer.value(backgroundType);
        writer.name("mOrientation");
        writer.value(orientation);
        writer.name("mAdjustSize");
        writer.value(adjustSize);
        writer.name("mDefaultWidth");
        writer.value(defaultWidth);
        writer.name("mTextSize");
        writer.value(textSize);
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        super.drawCanvas(canvas);
        // The crosshair appears only during a picking gesture, that is, while both editing and
        // touching are set.
        if (!editing || !touching) return;

        // crosshair and ring around the color picking point
        canvas.drawLine(touchX - crossHalfSize, touchY, touchX + crossHalfSize, touchY, guidePaint2);
        canvas.drawLine(touchX, touchY - crossHalfSize, touchX, touchY + crossHalfSize, guidePaint2);
        canvas.drawCircle(touchX, touchY, circleRadius, crosshairPaint);
    }

    /**
     * Marks the layout dirty because getBounds widens or shifts the bounds by the shadow offsets.
     */
    public void setShadowX(float f) {
        style.setShadowX(f);
        containsShadow = true;
        shadowDx = f * 2.0F;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        markLayoutDirty();
        invalidateView();
    }

    public void setShadowY(float f) {
        style.setShadowY(f);
        containsShadow = true;
        shadowDy = f * 2.0F;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        markLayoutDirty();
        invalidateView();
    }

    /**
     * Not marked dirty, since the blur radius does not enter the bounds math.
     */
    public void setShadowSize(float f) {
        style.setShadowSize(f);
        containsShadow = true;
        shadowRadius = f + 1.0F;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidateView();
    }

    /**
     * Alpha is applied again after setColor because setting a color on a Paint also replaces its
     * alpha with the color's own alpha.
     */
    public void setLabelColor(int color) {
        style.setLabelColor(color);
        if (text.length() <= 0) return;

        containsLabel = true;
        this.labelColor = color;
        labelPaint.setColor(color);
        labelPaint.setAlpha(labelAlpha);
        invalidateView();
    }

    /**
     * Measures the current text with textPaint before the new typeface is set, so the width comes
     * from the previous typeface. Two bundled font paths scale that width by 2.5 or 1.3. For
     * example, defaultWidth 200 and a measured 200 scaled to 500 give adjustSize (500 - 200) * 4 =
     * 1200 for four characters.
     */
    public void setTextFont(String fontFamily) {
        Log.e("TextElement", "setTextFont =" + fontFamily);
        style.setTextFont(fontFamily);
        fontPath = fontFamily;
        String content = text.toString();
        updateDefaultWidth(content);
        int width = BitmapLoader.measureTextWidth(content, this.textPaint);
        // Lowering defaultWidth to the measured width keeps the unscaled difference from going
        // negative.
        if (width < defaultWidth) {
            defaultWidth = width;
        }

        if ("editor_font/RubikMonoOne-Regular.ttf".equals(this.fontPath)) {
            width = (int) (width * 2.5F);
        } else if ("editor_font/PoiretOne-Regular.ttf".equals(this.fontPath)) {
            width = (int) (width * 1.3F);
        }

        this.adjustSize = (width - defaultWidth) * content.length();
        Typeface typeface = createTypeface(fontFamily);
        textPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        markLayoutDirty();
        invalidateView();
    }

    /**
     * Used both as the StaticLayout spacing added per line, in pixels, and in the bounds height
     * for each extra line.
     */
    public void setLineSpacing2(float num) {
        style.setLineSpacing(num);
        lineSpacing = num;
        markLayoutDirty();
        invalidateView();
    }

    /**
     * The argument is an offset from baseTextSize; for example, base 48 and size 12 give a
     * 60-pixel paint size.
     */
    public void setTextSize(float size) {
        markLayoutDirty();
        this.textSize = baseTextSize + size;
        style.setTextSize(size);
        textPaint.setTextSize(textSize);
        borderPaint.setTextSize(textSize);
        invalidateView();
    }

    /**
     * Setting a color on the paint also replaces its alpha with the color's own alpha.
     */
    public void setTextColor(int color) {
        style.setTextColor(color);
        textColor = color;
        textPaint.setColor(color);
        invalidateView();
    }

    public void setTextAlpha(int alpha) {
        style.setTextAlpha(alpha);
        textAlpha = alpha;
        style.setTextAlpha(textAlpha);
        textPaint.setAlpha(textAlpha);
        invalidateView();
    }

    // Recomputes the bounds when the layout is dirty, then rebuilds the fill and stroke layouts.
    @Override
    public RectF getBounds() {
        // An IndexOutOfBoundsException during measuring is swallowed; the bounds are returned as
        // they stand and the previous layouts are kept.
        try {
            String measureStr = text.toString();
            int sizeOfPerLetter;
            if (layoutDirty.compareAndSet(true, false)) {
                // Splits on the platform line separator and keeps the line with the most
                // characters, which is then used for glyph bounds and the letter-spacing term.
                String[] tempArray = measureStr.split(System.getProperty("line.separator"));
                String longestString = "";
                int textLength = 0;
                for (String lineOfText : tempArray) {
                    int lineLength = lineOfText.length();
                    if (lineLength > textLength) {
                        longestString = lineOfText;
                        textLength = lineLength;
                    }
                }

                sizeOfPerLetter = 0;
                if (this.orientation == 2) {
                    // vertical text is as wide as its widest letter
                    for (int index = 0; index < measureStr.length(); index++) {
                        int letterWidth = BitmapLoader.measureTextWidth(measureStr.substring(index, index + 1), textPaint);
                        sizeOfPerLetter = Math.max(letterWidth, sizeOfPerLetter);
                    }
                }
                lastLetterWidth = sizeOfPerLetter;

                int textWidth = BitmapLoader.measureTextWidth(measureStr, textPaint);
                updateIndent(measureStr);
                // The offset that follows only re-centers the rect; its width, the only part used
                // later, stays the same.
                textPaint.getTextBounds(longestString, 0, textLength, textBounds);
                float mx = bounds.centerX() - textBounds.centerX();
                float my = bounds.centerY() - textBounds.centerY();
                textBounds.offset((int) mx, (int) my);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Left becomes shadowDx whenever shadowDx is below 10. For example, dx -6 gives -6
                // and dx 14 gives 0.
                bounds.left = shadowDx + -10.0F < 0.0F ? shadowDx : 0.0F;
                // With padding 20 the top is -35, and a negative shadow offset such as dy -4
                // lowers it to -39.
                bounds.top = -25 - padding / 2 + (shadowDy < 0.0F ? shadowDy : 0.0F);
                if (this.orientation == 1) {
                    // Example with padding 20, textWidth 300, no adjustSize, a glyph-bounds width
                    // of 280, and no positive shadow or spacing: 300 + 0 + 20 + 280 + 150 = 750.
                    bounds.right = (textWidth + adjustSize + padding + textBounds.width() + 150) + (shadowDx > 0.0F ? shadowDx : 0.0F) + letterSpacing * (textLength - 1);
                    // Example with no indent, padding 20, top -35, one line of font height 60 and
                    // no shadow: 0 + 20 + 50 - 35 + 60 = 95.
                    bounds.bottom = indent + padding + 50 + bounds.top + tempArray.length * (fontMetrics.bottom - fontMetrics.top) + lineSpacing * (tempArray.length - 1) + (shadowDy > 0.0F ? shadowDy : -shadowDy);
                } else {
                    bounds.right = padding + sizeOfPerLetter + 150 + (shadowDx > 0.0F ? shadowDx : 0.0F) + letterSpacing * (textLength - 1);
                    // Height grows with the total character count. Example with top -35, one line
                    // of height 60, widest letter 40, three characters and letterScale 0: (-35 +
                    // 50 + 60 + 40) * 3 * 0.75 = 258.75.
                    bounds.bottom = (bounds.top + 50.0F + tempArray.length * (fontMetrics.bottom - fontMetrics.top) + lineSpacing * (tempArray.length - 1) + (shadowDy > 0.0F ? shadowDy : -shadowDy) + sizeOfPerLetter) * measureStr.length() * (letterScale + 0.75F);
                }
            } else {
                sizeOfPerLetter = lastLetterWidth;
            }

            int layoutWidth;
            if (orientation == 1) {
                // Horizontal layouts wrap at the bounds width minus four paddings, for example 750
                // - 80 = 670.
                layoutWidth = (int) bounds.width() - padding * 4;
            } else {
                // Vertical layouts are as wide as the character count times the widest letter; the
                // text is then normalized by BitmapLoader before it is laid out.
                layoutWidth = measureStr.length() * sizeOfPerLetter;
                measureStr = BitmapLoader.normalizeText(measureStr);
            }

            // Both layouts are rebuilt on every call, even when the bounds were not re-measured,
            // so paint and alignment changes always reach drawing.
            staticLayoutFill = StaticLayout.Builder.obtain(measureStr, 0, measureStr.length(), textPaint, layoutWidth).setLineSpacing(lineSpacing, 1.0F).setAlignment(alignment).build();
            staticLayoutStroke = StaticLayout.Builder.obtain(measureStr, 0, measureStr.length(), borderPaint, layoutWidth).setLineSpacing(lineSpacing, 1.0F).setAlignment(alignment).build();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
        }

        return bounds;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public void clear() {
        // Each mutator marks the layout dirty, redraws and updates the listener's eraser mode, in
        // that order.
        text.clear();
        markLayoutDirty();
        notifyTextChanged();
        invalidateView();
    }

    @Override
    public void clearSpans() {
    }

    @Override
    public Editable delete(int start, int end) {
        // Empty text or a reversed range returns without change; any other out-of-range index is
        // handled by SpannableStringBuilder.delete.
        if (text.length() == 0) return this;

        if (start > end) return this;

        text.delete(start, end);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    /**
     * Ends a picking session without notifying the listener, unlike the ACTION_UP path in
     * onTouchEvent.
     */
    public void stopEditing() {
        touching = false;
        editing = false;
    }

    /**
     * Left empty so nothing is drawn at this hook; the label background is drawn inside
     * drawContent instead.
     */
    @Override
    protected void drawBackground(Canvas canvas) {
    }

    @Override
    public void getChars(int i, int i1, char[] chars, int i2) {

    }

    @Override
    public InputFilter[] getFilters() {
        return new InputFilter[0];
    }

    @Override
    public int getSpanEnd(Object o) {
        return 0;
    }

    @Override
    public int getSpanFlags(Object o) {
        return 0;
    }

    @Override
    public int getSpanStart(Object o) {
        return 0;
    }

    @Override
    public <T> T[] getSpans(int i, int i1, Class<T> aClass) {
        return null;
    }

    @Override
    public Editable insert(int start, CharSequence tb, int tbStart, int tbEnd) {
        text.insert(start, tb, tbStart, tbEnd);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    /**
     * Builds a fresh TextStyle from the current fields by reversing the setter conversions. For
     * example, shadowDx 4 becomes 2, letterSpacing 0.2 becomes 100, and a text size of 60 with
     * base 48 becomes 12.
     */
    public TextStyle toStyle() {
        TextStyle style = new TextStyle();
        style.setTextFont(this.fontPath);
        style.setShadowX(this.shadowDx / 2.0F);
        style.setShadowY(this.shadowDy / 2.0F);
        style.setTextAlpha(this.textAlpha);
        style.setBorderWidth(this.borderWidth);
        style.setLabelAlpha(this.labelAlpha);
        style.setShadowSize(this.shadowRadius - 1.0F);
        style.setTextColor(this.textColor);
        style.setBorderColor(this.borderColor2);
        style.setLabelColor(this.labelColor);
        style.setShadowColor(this.shadowColor);
        style.setOrientation(this.orientation);
        style.setAlignment(this.alignment);
        style.setLineSpacing(this.lineSpacing);
        style.setLetterSpacing(this.letterSpacing * 500.0F);
        style.setTextSize(this.textSize - this.baseTextSize);
        style.setBackgroundType(this.backgroundType);
        return style;
    }

    @Override
    protected int getElementType() {
        return -1;
    }

    public void notifyListenerSelected() {
        if (this.listener != null) {
            this.listener.removeBrushStroke(this);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent eventCopy;
        if (this.editing) {
            eventCopy = MotionEvent.obtain(event);
            int action = eventCopy.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        this.touching = true;
                        this.sampleColorAt(eventCopy.getX(), eventCopy.getY(), false);
                    }
                } else {
                    this.editing = false;
                    this.touching = false;
                    if (this.listener != null) {
                        this.listener.undoBrush();
                    }
                }
            } else {
                this.touching = true;
                this.sampleColorAt(eventCopy.getX(), eventCopy.getY(), true);
            }

            eventCopy.recycle();
            return true;
        } else {
            if (this.previewReady && this.listener != null) {
                this.listener.setBrushSize(this.textSize);
            }

            return super.onTouchEvent(event);
        }
    }

    @Override
    public Element deserialize(JSONObject json, ParseContext context) {
        int alignIndex = 0;
        setNeedsCentering(false);
        super.deserialize(json, context);
        JSONObject params = json.getJSONObject("Params");
        if (params != null) {
            String content = params.getString("Text");
            if (content != null) {
                this.text.append(content);
                JSONArray boundsArray = params.getJSONArray("Bounds");
                if (boundsArray != null && boundsArray.size() == 4) {
                    float left = boundsArray.getFloatValue(0);
                    float top = boundsArray.getFloatValue(1);
                    float right = boundsArray.getFloatValue(2);
                    float bottom = boundsArray.getFloatValue(3);
                    this.bounds.set(left, top, right, bottom);
                }

                this.textColor = params.getIntValue("TextColor");
                this.textPaint.setColor(this.textColor);
                this.textAlpha = params.getIntValue("TextAlpha");
                this.textPaint.setAlpha(this.textAlpha);
                this.containsBorder = params.getBooleanValue("IsContainBorder");
                if (this.containsBorder) {
                    this.borderColor2 = params.getIntValue("BorderColor");
                    this.borderPaint.setColor(this.borderColor2);
                    this.borderWidth = params.getFloatValue("BorderSize");
                    this.borderPaint.setStrokeWidth(this.borderWidth);
                }

                this.containsLabel = params.getBooleanValue("IsContainLabel");
                if (this.containsLabel) {
                    this.labelColor = params.getIntValue("LabelColor");
                    this.labelAlpha = params.getIntValue("LabelAlpha");
                    this.labelPaint.setColor(this.labelColor);
                    this.labelPaint.setAlpha(this.labelAlpha);
                    JSONArray labelArray = params.getJSONArray("LabelRectF");
                    if (labelArray != null && labelArray.size() == 4) {
                        float left = labelArray.getFloatValue(0);
                        float top = labelArray.getFloatValue(1);
                        float right = labelArray.getFloatValue(2);
                        float bottom = labelArray.getFloatValue(3);
                        this.labelRect.set(left, top, right, bottom);
                    }
                }

                // Shadow values are read in their stored paint form, matching writeExtras, so they
                // are not doubled again.
                this.containsShadow = params.getBooleanValue("IsContainShadow");
                if (this.containsShadow) {
                    this.shadowColor = params.getIntValue("ShadowColor");
                    this.shadowRadius = params.getFloatValue("ShadowSize");
                    this.shadowDx = params.getFloatValue("ShadowX");
                    this.shadowDy = params.getFloatValue("ShadowY");
                    this.textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
                }

                this.lineSpacing = params.getFloatValue("LineSpacingSize");
                this.letterSpacing = params.getFloatValue("TextSpacingSize");
                // Recreates letterScale from the paint spacing, matching the slider conversions:
                // 0.2 * 500 / 350 is about 0.286.
                this.letterScale = this.letterSpacing * 500.0F / 350.0F;
                this.textPaint.setLetterSpacing(this.letterSpacing);
                this.borderPaint.setLetterSpacing(this.letterSpacing);
                this.fontPath = params.getString("TextFontPath");
                Typeface typeface = this.createTypeface(this.fontPath);
                this.textPaint.setTypeface(typeface);
                this.borderPaint.setTypeface(typeface);
                this.alignName = params.getString("TextAlign");
                switch (this.alignName) {
                    case "center":
                        break;
                    case "left":
                        alignIndex = 1;
                        break;
                    case "right":
                        alignIndex = 2;
                        break;
                    default:
                        alignIndex = -1;
                        break;
                }

                // An unrecognized name gives index -1, which leaves the current alignment
                // unchanged.
                switch(alignIndex) {
                    case 0:
                        this.alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case 1:
                        this.alignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case 2:
                        this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                }

                this.orientation = params.getIntValue("mOrientation");
                this.adjustSize = params.getIntValue("mAdjustSize");
                this.defaultWidth = params.getIntValue("mDefaultWidth");
                this.backgroundType = params.getIntValue("BackgroundType");
                // The size is restored as an absolute paint size, not as an offset from
                // baseTextSize.
                this.textSize = params.getFloatValue("mTextSize");
                this.textPaint.setTextSize(this.textSize);
                this.borderPaint.setTextSize(this.textSize);
                this.applyBackgroundStyle(this.backgroundType);
            }
        }

        return null;
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.save();
        drawBackground2(canvas);
        if (orientation == orientationVertical) {
            canvas.translate(bounds.width() / 2.0F, 0.0F);
        } else {
            canvas.translate(padding * 2, 0.0F);
        }
        if (containsBorder) {
            staticLayoutStroke.draw(canvas);
        }
        staticLayoutFill.draw(canvas);
        canvas.restore();
    }

    /**
     * The listener's eraser mode is on exactly when the text is empty.
     */
    public void notifyTextChanged() {
        if (this.listener != null) {
            this.listener.setEraserMode(text.length() == 0);
        }

    }

    @Override
    public int nextSpanTransition(int i, int i1, Class aClass) {
        return 0;
    }

    /**
     * Each notifier method passes this element to the listener only when one is set.
     */
    public void notifyListenerMoved() {
        if (this.listener != null) {
            this.listener.updateBrushStroke(this);
        }

    }

    public void notifyListenerResized() {
        if (this.listener != null) {
            this.listener.addBrushStroke(this);
        }

    }

    @Override
    public void layoutWithMatrix(boolean wasFlipped, float oldScaleX, float oldScaleY, float oldAngle, float newAngle, Matrix uiTransform, boolean invalidate) {
        super.layoutWithMatrix(wasFlipped, oldScaleX, oldScaleY, oldAngle, newAngle, uiTransform, invalidate);
    }

    @Override
    public void removeSpan(Object o) {

    }

    @Override
    public Editable replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        text.replace(start, end, String.valueOf(tb.subSequence(tbstart, tbend)));
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    @Override
    public boolean finishTouch(MotionEvent touchEvent) {
        if (this.listener != null) {
            this.listener.redoBrush();
        }

        return super.finishTouch(touchEvent);
    }

    /**
     * Ends any picking session. The bitmap is freed and cleared only when this element owns it;
     * otherwise the reference is kept.
     */
    public void recycleBitmap() {
        touching = false;
        editing = false;
        if (bitmap != null && !bitmap.isRecycled() && ownsBitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    @Override
    protected void updateTransform() {
        super.updateTransform();
    }

    @Override
    public void onEditRequested() {
        super.onEditRequested();
        // The listener's brush is cleared only when
        // DeviceConfig.DeviceHelper.isIntervalElapsed(500) reports true.
        if (DeviceConfig.DeviceHelper.isIntervalElapsed(500) && listener != null) {
            listener.clearBrush();
        }
    }

    @Override
    public void applyScale(float scaleX, float scaleY) {
        super.applyScale(scaleX, scaleY);
        // Only a real scale change, meaning a factor other than 1 on either axis, reports the text
        // size to the listener.
        if (scaleX != 1.0F || scaleY != 1.0F) {
            if (listener != null) {
                listener.setBrushSize(textSize);
            }
        }
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public void setFilters(InputFilter[] filters) {

    }

    /**
     * Returns the live builder, so later edits are visible through the returned reference.
     */
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setSpan(Object o, int i, int i1, int i2) {
    }

    @Override
    public CharSequence subSequence(int i, int i1) {
        return text.subSequence(i, i1);
    }

    public BrushHost getListener() {
        return listener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    public Paint.Align getAlignment() {
        return this.textAlign;
    }

    /**
     * Applies a whole TextStyle using the same conversions as the single setters. containsShadow
     * and containsLabel are set true whatever the style holds, so both groups are saved
     * afterwards. The final setBackgroundType call also mirrors the type into the adopted style
     * and triggers the redraw.
     */
    public void applyStyle(TextStyle textStyle) {
        styleLoaded = true;
        markLayoutDirty();
        style = textStyle;
        fontPath = textStyle.getFontPath();
        Typeface typeface = createTypeface(fontPath);
        textPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        containsShadow = true;
        shadowDx = textStyle.getShadowX() * 2.0F;
        shadowDy = textStyle.getShadowY() * 2.0F;
        shadowRadius = textStyle.getShadowSize() + 1.0F;
        textAlpha = textStyle.getTextAlpha();
        textPaint.setAlpha(textAlpha);
        borderWidth = textStyle.getBorderWidth();
        borderPaint.setStrokeWidth(borderWidth);
        containsLabel = true;
        labelColor = textStyle.getLabelColor();
        labelPaint.setColor(labelColor);
        labelAlpha = textStyle.getLabelAlpha();
        labelPaint.setAlpha(labelAlpha);
        textColor = textStyle.getTextColor();
        textPaint.setColor(textColor);
        textSize = baseTextSize + textStyle.getTextSize();
        textPaint.setTextSize(textSize);
        borderPaint.setTextSize(textSize);
        // As in setBorderWidth, a zero width means no border is drawn or saved.
        if (borderWidth == 0.0F) {
            containsBorder = false;
        } else {
            containsBorder = true;
        }
        borderColor2 = textStyle.getBorderColor();
        borderPaint.setColor(borderColor2);
        shadowColor = textStyle.getShadowColor();
        orientation = textStyle.getOrientation();
        // Same conversion as setLetterSpacing: a style value of 100 gives 0.2 paint spacing and a
        // letterScale of about 0.286.
        letterSpacing = textStyle.getLetterSpacing() / 500.0F;
        letterScale = textStyle.getLetterSpacing() / 350.0F;
        lineSpacing = textStyle.getLineSpacing();
        textPaint.setLetterSpacing(letterSpacing);
        borderPaint.setLetterSpacing(letterSpacing);
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        alignment = textStyle.getAlignment();
        switch(alignment) {
            case ALIGN_NORMAL:
                alignName = "left";
                break;
            case ALIGN_CENTER:
                alignName = "center";
                break;
            case ALIGN_OPPOSITE:
                alignName = "right";
        }
        setBackgroundType(textStyle.getBackgroundType());
    }

    public void jitter() {
        if (random == null) {
            return;
        }
        // Each axis moves by 0 to 99 pixels with a random sign, for example (+37, -82), before the
        // scale animation from 1.0 to 1.1 starts.
        moveBy(random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1), random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1));
        animateScale(1.0F, 1.1F);
    }

    @Override
    public Editable append(CharSequence sequence) {
        // Only this appended piece is measured, and only while defaultWidth is still 0, so the
        // first chunk appended in the default font sets the baseline width.
        updateDefaultWidth(sequence.toString());
        text.append(sequence);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    @Override
    public Editable insert(int start, CharSequence sequence) {
        text.insert(start, sequence);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    @Override
    public Editable replace(int start, int end, CharSequence sequence) {
        text.replace(start, end, String.valueOf(sequence));
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }
    @Override
    public Editable append(CharSequence sequence, int i1, int i2) {
        text.append(sequence, i1, i2);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    @Override
    public Editable append(char c) {
        text.append(c);
        markLayoutDirty();
        invalidateView();
        notifyTextChanged();
        return this;
    }

    public void setAdjustEnabled(boolean enabled) {
        // Stores the flag that makes touches outside editing report the text size to the listener.
        this.previewReady = enabled;
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }
}
