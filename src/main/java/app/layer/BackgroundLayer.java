/*
 * Paints the editor background in one of four ways, chosen in draw. A tile resource fills the
 * layer when it is transparent, a solid colour fills it when showColor is set, a loaded bitmap is
 * either fitted to cover the layer or tiled, and animated frames are stretched to a rectangle. The
 * loadFrom methods and restoreState set the fields, then return an ImageSource that has this layer
 * as its listener, and accept receives the resulting drawable. saveState and restoreState copy a
 * subset of fields into the saved* fields and back. serialize writes the PARAMS keys that
 * loadFromJson reads back, and loadFromJson loads its image at once instead of through accept.
 */
package app.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import border.ImageRequest;
import app.image.ImageSource;
import app.resources.DrawableIds;
import app.resources.EditorConfig;
import common.util.BitmapConsumer;
import common.util.ConfigModel;
import common.util.ParseContext;
import editor.ColorItem;
import gesture.GestureInfo;
import media.AnimatedDrawable;

import java.io.IOException;
import java.util.List;

public class BackgroundLayer extends AbstractLayer<ConfigModel, List<ImageSource>>
        implements BitmapConsumer<Drawable> {

    private final String layerName = "BackgroundLayer";
    /**
     * Separate from the base class's private state. The getState and setState overrides below use
     * this field.
     */
    private int state = 0;
    private int color = Color.WHITE;
    private ColorItem listener;
    private String path;
    private boolean pending = false;
    /**
     * Starts as true, so a new layer paints plain white until an image or transparency is chosen.
     */
    private boolean showColor = true;
    private String imageType = "photo";
    private boolean customImage = false;
    private Paint paint;
    private int savedColor = Color.WHITE;
    private boolean savedShowColor = false;
    private boolean savedCustomImage = false;
    private int blurRadius;
    private Drawable drawable;
    /**
     * Used only when fromJson is set: it scales the tiled bitmap and the rectangle for animated
     * frames.
     */
    private float scale = 1f;
    private BitmapDrawable tileDrawable;
    private Matrix drawMatrix;
    private String uriString;
    /**
     * Set only by loadFromJson. It turns on tile scaling in draw and makes the transparent branch
     * draw nothing.
     */
    private boolean fromJson = false;
    private int tint;
    private Matrix scaleMatrix;
    private RectF drawableBounds;
    private int scaleMode;
    private String savedPath;
    private int pathIndex = -1;
    private int imageIndex = -1;
    private int savedPathIndex = -1;
    private int savedImageIndex = -1;
    private int savedScaleMode;
    private boolean transparent = false;

    public BackgroundLayer(Context context, EditorConfig host) {
        super(context, host);
        blurRadius = 5;
        scaleMode = 1;
        savedScaleMode = 1;
        paint = new Paint();
        paint.setStrokeWidth(2);
        drawMatrix = new Matrix();
        scaleMatrix = new Matrix();
        // The default transparency tile is decoded once here and repeats on both axes.
        // setTileResource can replace it.
        Bitmap backgroundDrawable = BitmapFactory.decodeResource(context.getResources(), DrawableIds.tiled_background);
        tileDrawable = new BitmapDrawable(context.getResources(), backgroundDrawable);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);
    }

    // Scales the bitmap to cover the layer and centers it
    private void fitBitmapToBounds(Bitmap bitmap) {
        // The cross products compare aspect ratios without dividing. For a 200x100 bitmap in a
        // 100x100 layer, 20000 > 10000, so scale is 1 and dx is (100 - 200) * 0.5 = -50. That
        // crops 50 pixels from each side. A tall bitmap takes the else branch and is cropped top
        // and bottom.
        if (drawMatrix == null) {
            return;
        }
        float scale;
        float dx = 0, dy = 0;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = viewHeight / bitmapHeight;
            dx = (viewWidth - bitmapWidth * scale) * 0.5f;
        } else {
            scale = viewWidth / bitmapWidth;
            dy = (viewHeight - bitmapHeight * scale) * 0.5f;
        }
        float xCenter = viewWidth / 2f;
        float yCenter = viewHeight / 2f;
        dx += xCenter - xCenter;
        dy += yCenter - yCenter;

        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels before translating.
        drawMatrix.postTranslate(Math.round(dx), Math.round(dy));

        RectF destination = new RectF();
        if (drawableBounds != null) {
            drawMatrix.mapRect(destination, drawableBounds);
        }
    }

    /**
     * Only color and the two flags change here. The colour shows only when showColor is true, or
     * when there is no bitmap or animated drawable to draw instead.
     */
    public void setColor(int color) {
        transparent = false;
        customImage = false;
        this.color = color;
        notifyChanged();
    }

    /**
     * showColor is forced off. After transparency is turned off again, draw falls to the image
     * branch, or to a colour fill when there is no drawable.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        showColor = false;
        customImage = false;
        notifyChanged();
    }

    /**
     * The image is marked as not custom, so draw tiles it instead of fitting it. The returned
     * source gets this layer as its listener.
     */
    public ImageSource loadFromRequest(ImageRequest imageRequest) {
        transparent = false;
        path = imageRequest.getPath();
        imageType = imageRequest.getType();
        customImage = false;
        pending = false;
        ImageSource source = new ImageSource(getContext(), imageType, path, blurRadius, customImage);
        source.setListener(this);
        return source;
    }

    public ImageSource loadFromUri(Uri uri) {
        // The URI text goes into both path and uriString. imageIndex is reset to -1, and
        // customImage makes draw fit the image to cover the layer.
        path = String.valueOf(uri);
        uriString = String.valueOf(uri);
        imageIndex = -1;
        transparent = false;
        pending = false;
        customImage = true;
        imageType = "photo";
        ImageSource source = new ImageSource(getContext(), imageType, path, blurRadius, customImage);
        source.setListener(this);
        return source;
    }

    @Override
    public void draw(Canvas canvas) {
        // Transparency wins over every other mode. For a layer restored from JSON, this branch
        // returns without drawing anything.
        if (this.transparent && tileDrawable != null) {
            if (!fromJson) {
                tileDrawable.setBounds(0, 0, (int) getWidth(), (int) getHeight());
                tileDrawable.draw(canvas);
            }
            return;
        }
        paint.setColor(color);
        if (showColor) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = (((BitmapDrawable) drawable).getBitmap());
            // The fit matrix is rebuilt on every draw, so it follows the current layer size.
            if (customImage) {
                fitBitmapToBounds(bitmap);
                canvas.drawBitmap(bitmap, drawMatrix, paint);
            } else {
                Bitmap scaledBitmap = bitmap;
                // A restored layer scales the tile by the saved scale each frame. For example, a
                // 64x64 tile at scale 0.5 repeats as 32x32 cells.
                if (fromJson) {
                    scaleMatrix.setScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, false);
                }
                // A new repeating drawable is made on every draw, sized to the layer.
                Drawable tileBackground = new BitmapDrawable(context.getResources(), scaledBitmap);
                ((BitmapDrawable) tileBackground).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                ((BitmapDrawable) tileBackground).setDither(true);
                tileBackground.setBounds(0, 0, (int) getWidth(), (int) getHeight());
                tileBackground.draw(canvas);
            }
        } else if (drawable instanceof AnimatedDrawable) {
            Bitmap bitmap = ((AnimatedDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // Animated frames are stretched into drawableBounds, or the layer size when none
                // are set. accept sets these to the layer size, and loadFromJson sets them to the
                // saved size times scale.
                RectF destination = drawableBounds != null ? drawableBounds : new RectF(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, null, destination, paint);
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * Same as loadFromUri, except that uriString keeps the plain path given here.
     */
    public ImageSource loadFromPath(String path) {
        transparent = false;
        uriString = path;
        imageIndex = -1;
        this.path = path;
        customImage = true;
        pending = false;
        imageType = "photo";
        ImageSource source = new ImageSource(getContext(), imageType, this.path, blurRadius, customImage);
        source.setListener(this);
        return source;
    }

    public void saveState() {
        // imageType, blurRadius, scale and transparent are not saved. restoreState keeps whatever
        // values they hold at that time.
        savedPath = path;
        savedColor = color;
        savedShowColor = showColor;
        savedCustomImage = customImage;
        savedScaleMode = scaleMode;
        savedPathIndex = pathIndex;
        savedImageIndex = imageIndex;
    }

    @Override
    public void accept(Drawable drawable) {
        // A null drawable is still stored and still triggers a change notice, and the previous
        // drawableBounds stay. A bitmap uses its intrinsic size. Animated frames use the current
        // layer size, but only once a frame bitmap exists. Any other drawable uses a copy of its
        // own bounds.
        this.drawable = drawable;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                drawableBounds = new RectF(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            } else if (drawable instanceof AnimatedDrawable) {
                Bitmap bitmap = ((AnimatedDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    drawableBounds = new RectF(0, 0, getWidth(), getHeight());
                }
            } else {
                drawableBounds = new RectF(this.drawable.copyBounds());
            }
        }
        notifyChanged();
    }

    public List<ImageSource> loadFromJson(com.alibaba.fastjson.JSONObject jsonObject, ParseContext context) {
        // Nothing changes when PARAMS is absent. SHOW_COLOR, CUSTOM_IMAGE, BLUR_RADIUS and
        // isTransparent are unboxed into primitives, so they must be present.
        com.alibaba.fastjson.JSONObject object = jsonObject.getJSONObject("PARAMS");
        if (object != null) {
            fromJson = true;
            showColor = object.getBoolean("SHOW_COLOR");
            imageType = object.getString("IMAGE_TYPE");
            path = object.getString("PATH");
            color = object.getIntValue("COLOR");
            customImage = object.getBoolean("CUSTOM_IMAGE");
            scale = object.getFloatValue("SCALE");
            blurRadius = object.getInteger("BLUR_RADIUS");
            transparent = object.getBoolean("isTransparent");
            ImageSource source = new ImageSource(getContext(), imageType, path, blurRadius, customImage);
            // Loaded at once with no listener set, so accept is not called on this path.
            Drawable drawable = source.load();
            this.drawable = drawable;
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    drawableBounds = new RectF(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
                } else if (drawable instanceof AnimatedDrawable) {
                    // The saved layer size is scaled by the saved scale. With WIDTH 1080, HEIGHT
                    // 1920 and SCALE 0.5, the frames are stretched into a 540x960 rectangle at the
                    // origin.
                    float width = object.getFloatValue("WIDTH");
                    float height = object.getFloatValue("HEIGHT");
                    Bitmap bitmap = ((AnimatedDrawable) this.drawable).getBitmap();
                    if (bitmap != null) {
                        drawableBounds = new RectF();
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        RectF rect = new RectF(0, 0, width, height);
                        matrix.mapRect(drawableBounds, rect);
                    }
                }
            }
            notifyChanged();
        }
        // Always returns null. The image is applied directly, not handed back as sources.
        return null;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes {LAYER, PARAMS{...}}. The PARAMS key names must match those read in loadFromJson.
        // WIDTH and HEIGHT come from the current bounds.
        writer.beginObject();
        writer.name("LAYER");
        writer.value(getTypeName());
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("PATH");
        writer.value(path);
        writer.name("COLOR");
        writer.value(color);
        writer.name("SHOW_COLOR");
        writer.value(showColor);
        writer.name("IMAGE_TYPE");
        writer.value(imageType);
        writer.name("CUSTOM_IMAGE");
        writer.value(customImage);
        writer.name("SCALE");
        writer.value(scale);
        writer.name("WIDTH");
        writer.value(getWidth());
        writer.name("HEIGHT");
        writer.value(getHeight());
        writer.name("BLUR_RADIUS");
        writer.value(blurRadius);
        writer.name("isTransparent");
        writer.value(transparent);
        writer.endObject();
        writer.endObject();
    }

    public ImageSource restoreState() {
        this.path = savedPath;
        this.showColor = savedShowColor;
        this.color = savedColor;
        this.customImage = savedCustomImage;
        this.scaleMode = savedScaleMode;
        this.pathIndex = savedPathIndex;
        this.imageIndex = savedImageIndex;
        // The source is built from the restored path and customImage, together with the current
        // imageType and blurRadius.
        ImageSource source = new ImageSource(getContext(), imageType, path, blurRadius, customImage);
        source.setListener(this);
        return source;
    }

    public void setTileResource(int tile) {
        // With a null context the current tile stays in place.
        if (context != null) {
            Bitmap backgroundDrawable = BitmapFactory.decodeResource(context.getResources(), tile);
            tileDrawable = new BitmapDrawable(context.getResources(), backgroundDrawable);
            tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            tileDrawable.setDither(true);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setListener(ColorItem listener) {
        this.listener = listener;
    }

    public void setCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    public int getColor() {
        return color;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    @Override
    public void release() {
    }

    public ColorItem getListener() {
        return listener;
    }

    public boolean isCustomImage() {
        return customImage;
    }

    public boolean isPending() {
        return pending;
    }

    public String getTypeName() {
        // Written under the LAYER key by serialize.
        return "BACKGROUND";
    }

    public boolean isShowColor() {
        return showColor;
    }

    @Override
    public int getLayerType() {
        return 0;
    }

    @Override
    public ConfigModel createPreview() {
        return null;
    }

    public int getPriority() {
        return 1;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onTouchUp(MotionEvent event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean consumeEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleUpdate(GestureInfo gestureInfo) {
        return false;
    }

    public String getUriString() {
        return uriString;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public int getPathIndex() {
        return pathIndex;
    }

    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setShowColor(boolean showColor) {
        // When set to true, draw paints the solid colour even if an image is loaded.
        this.showColor = showColor;
    }
}
