/*
 * Paints the full-layer background as either a solid color or a picture that a loader hands in
 * through accept. A bitmap picture is scaled to cover the layer and centered on each draw, and an
 * animated one has its current frame stretched into bounds2. Any other drawable, or none, falls
 * back to the color. serialize writes the color, picture source and size under PARAMS; parseParams
 * reads them back and returns one BackgroundElement for the picture source, if there is one. Every
 * gesture method returns false or does nothing.
 */
package app.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.background.BackgroundElement;
import app.resources.EditorConfig;
import com.alibaba.fastjson.JSONObject;
import common.util.BitmapConsumer;
import common.util.ConfigModel;
import common.util.ParseContext;
import editor.ColorItem;
import gesture.GestureInfo;
import media.AnimatedDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreeBackgroundLayer extends AbstractLayer<ConfigModel, List<BackgroundElement>> implements BitmapConsumer<Drawable> {
   private final String layerName = "FreeBackgroundLayer";
   private Context context2;
   /**
    * ARGB color int; -1 is opaque white. Its alpha also applies to pictures, since draw uses the
    * same paint for bitmaps.
    */
   private int color = -1;
   private int opacity = 0;
   private String path;
   private Drawable backgroundDrawable;
   /**
    * Source rectangle of the current drawable. It keeps its old value when accept gets null, or
    * gets an animated drawable that has no frame yet.
    */
   private RectF bounds2;
   private Matrix imageMatrix;
   private Matrix scratchMatrix;
   private Paint paint;
   /**
    * When true, draw fills with color and ignores any picture.
    */
   private boolean showColor = true;
   private ColorItem blendMode;
   private int layerMode;
   private String uri;
   /**
    * Chooses the source parseParams loads: path when true, uri when false.
    */
   private boolean customImage = false;
   /**
    * Cleared whenever a BackgroundElement is created; only setVisible sets it.
    */
   private boolean visible;
   private boolean paramsLoaded = false;
   /**
    * -1 after construction and after setPath, 0 after setShowColor.
    */
   private int imageAlpha;
   private float scale = 1.0F;
   private int radius = 5;

   public FreeBackgroundLayer(Context context, EditorConfig config) {
      super(context, config);
      this.imageAlpha = -1;
      this.layerMode = 1;
      this.context2 = context;
      this.paint = new Paint();
      this.paint.setStrokeWidth(2.0F);
      this.imageMatrix = new Matrix();
      this.scratchMatrix = new Matrix();
   }

   // Scales the bitmap to cover the layer and centers it.
   private void fitBitmap(Bitmap bitmap) {
      if (this.imageMatrix != null) {
         float bitmapWidth = (float)bitmap.getWidth();
         float bitmapHeight = (float)bitmap.getHeight();
         float width = (float)this.getWidth();
         float height = (float)this.getHeight();
         float dx = 0.0F;
         float ratio;
         float dy;
         // Cross-multiplying compares aspect ratios without dividing. A bitmap wider than the
         // layer is scaled to the layer's height and shifted left by half the overflow. For
         // example, 1000 by 500 on an 800 by 800 layer gives 800000 > 400000, so ratio is 1.6, the
         // scaled width is 1600 and dx is -400, cutting 400 pixels on each side.
         if (bitmapWidth * height > width * bitmapHeight) {
            ratio = height / bitmapHeight;
            dx = (width - bitmapWidth * ratio) * 0.5F;
            dy = 0.0F;
         } else {
            ratio = width / bitmapWidth;
            dy = (height - bitmapHeight * ratio) * 0.5F;
         }

         float centerX = width / 2.0F;
         float centerY = height / 2.0F;
         float translateX = dx + (centerX - centerX);
         float translateY = dy + (centerY - centerY);
         this.imageMatrix.reset();
         this.imageMatrix.setScale(ratio, ratio);
         // The offset is rounded to whole pixels and applied after the scale, so it is in layer
         // pixels.
         this.imageMatrix.postTranslate(Math.round(translateX), Math.round(translateY));
         RectF mapped = new RectF();
         RectF source = this.bounds2;
         if (source != null) {
            this.imageMatrix.mapRect(mapped, source);
         }
      }

   }

   @Override
   public boolean onSingleTapUp(MotionEvent event) {
      return false;
   }

   @Override
   public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
      return false;
   }

   @Override
   public void onShowPress(MotionEvent event) {
   }

   @Override
   public boolean onScale(ScaleGestureDetector detector) {
      return false;
   }

   @Override
   public boolean onDown(MotionEvent event) {
      return false;
   }

   @Override
   public void onLongPress(MotionEvent event) {
   }

   @Override
   public boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
      return false;
   }

   /**
    * Along with the new path, imageAlpha and layerMode return to their constructor values.
    */
   public void setPath(String path) {
      this.imageAlpha = -1;
      this.layerMode = 1;
      this.path = path;
   }

   /**
    * URI and PATH are written only when set; the other keys are always written. COLOR is written
    * as a long, so a negative ARGB value such as -1 stays negative.
    */
   @Override
   public void serialize(JsonWriter writer) throws IOException {
      writer.beginObject();
      writer.name("LAYER");
      writer.value(this.getTypeName());
      writer.name("PARAMS");
      writer.beginObject();
      if (this.uri != null) {
         writer.name("URI");
         writer.value(this.uri);
      }

      if (this.path != null) {
         writer.name("PATH");
         writer.value(this.path.toString());
      }

      writer.name("COLOR");
      writer.value((long)this.color);
      writer.name("SHOW_COLOR");
      writer.value(this.showColor);
      writer.name("CUSTOM_IMAGE");
      writer.value(this.customImage);
      writer.name("SCALE");
      writer.value(this.scale);
      writer.name("WIDTH");
      writer.value(this.getWidth());
      writer.name("HEIGHT");
      writer.value(this.getHeight());
      writer.name("RADIUS");
      writer.value((long)this.radius);
      writer.endObject();
      writer.endObject();
   }

   /**
    * Returns null when PARAMS is missing. SHOW_COLOR, CUSTOM_IMAGE and RADIUS are read as boxed
    * values and unboxed into primitive fields, so they must be present. fastjson's getIntValue and
    * getFloatValue give 0 for a missing COLOR or SCALE.
    */
   public List<BackgroundElement> parseParams(JSONObject json, ParseContext context) {
      JSONObject params = json.getJSONObject("PARAMS");
      if (params != null) {
         this.paramsLoaded = true;
         this.showColor = params.getBoolean("SHOW_COLOR");
         this.path = params.getString("PATH");
         this.color = params.getIntValue("COLOR");
         this.customImage = params.getBoolean("CUSTOM_IMAGE");
         this.scale = params.getFloatValue("SCALE");
         this.uri = params.getString("URI");
         this.radius = params.getInteger("RADIUS");
         String source;
         // A custom picture is loaded from PATH, otherwise from URI, and a null source gives an
         // empty list rather than null. The item is made after radius and customImage are read, so
         // it gets the parsed values.
         if (this.customImage) {
            source = this.path;
         } else {
            source = this.uri;
         }

         List<BackgroundElement> items = new ArrayList<>();
         if (source != null) {
            items.add(this.createPathItem(source));
         }

         return items;
      } else {
         return null;
      }
   }

   @Override
   public void draw(Canvas canvas) {
      // The color is set on every draw, so a change from setSolidColor shows on the next draw.
      this.paint.setColor(this.color);
      if (this.showColor) {
         canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.paint);
      } else if (this.backgroundDrawable instanceof BitmapDrawable) {
         Bitmap bitmap = ((BitmapDrawable)this.backgroundDrawable).getBitmap();
         // Fitting runs on every draw, so the bitmap follows changes in layer size without extra
         // calls.
         this.fitBitmap(bitmap);
         canvas.drawBitmap(bitmap, this.imageMatrix, this.paint);
      } else if (this.backgroundDrawable instanceof AnimatedDrawable) {
         AnimatedDrawable drawable = (AnimatedDrawable)this.backgroundDrawable;
         Bitmap frame = drawable.getBitmap();
         if (frame != null) {
            // Without bounds2, the frame fills the whole layer.
            RectF dest = this.bounds2 != null ? this.bounds2 : new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
            canvas.drawBitmap(frame, null, dest, this.paint);
         }
      } else {
         canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.paint);
      }

   }

   /**
    * Also clears customImage, so a later save and reload picks the uri source again.
    */
   public void setSolidColor(int color) {
      this.customImage = false;
      this.color = color;
      this.requestLayout();
   }

   /**
    * Unlike setSolidColor, no redraw is requested here.
    */
   public void setShowColor(boolean showColor) {
      this.imageAlpha = 0;
      this.showColor = showColor;
   }

   /**
    * The element takes radius and customImage as they are at this moment, and setLayer links it to
    * this layer.
    */
   public BackgroundElement createImageItem(Uri uri) {
      this.visible = false;
      BackgroundElement element = new BackgroundElement(this.getContext(), uri, this.radius, this.customImage);
      element.setLayer(this);
      return element;
   }

   /**
    * Same as createImageItem but from a path; parseParams uses this for both sources.
    */
   public BackgroundElement createPathItem(String path) {
      this.visible = false;
      BackgroundElement element = new BackgroundElement(this.getContext(), path, this.radius, this.customImage);
      element.setLayer(this);
      return element;
   }

   @Override
   public boolean onScaleUpdate(GestureInfo info) {
      return false;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return false;
   }

   public void onLayerOrder(int order) {
   }

   @Override
   public void onRelease() {
   }

   @Override
   public boolean consumeEvent(MotionEvent event) {
      return false;
   }

   @Override
   public void onTouchUp(MotionEvent event) {
   }

   public boolean isVisible2() {
      return this.visible;
   }

   public boolean isCustomImage() {
      return this.customImage;
   }

   public boolean isShowColor() {
      return this.showColor;
   }

   /**
    * A null drawable clears the picture but keeps bounds2, and draw then falls back to the color.
    * A BitmapDrawable's bounds are its intrinsic size; an animated drawable gets the layer size
    * only once it has a frame; any other drawable uses its own bounds. A redraw is requested in
    * every case.
    */
   @Override
   public void accept(Drawable drawable) {
      this.backgroundDrawable = drawable;
      if (drawable != null) {
         if (drawable instanceof BitmapDrawable) {
            this.bounds2 = new RectF(0.0F, 0.0F, (float)this.backgroundDrawable.getIntrinsicWidth(), (float)this.backgroundDrawable.getIntrinsicHeight());
         } else if (drawable instanceof AnimatedDrawable) {
            AnimatedDrawable animated = (AnimatedDrawable)drawable;
            if (animated.getBitmap() != null) {
               this.bounds2 = new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
            }
         } else {
            this.bounds2 = new RectF(this.backgroundDrawable.copyBounds());
         }
      }

      this.requestLayout();
   }

   public void setLayerMode(int layerMode) {
      this.layerMode = layerMode;
   }

   public int getOpacity() {
      return this.opacity;
   }

   public int getElementCount() {
      return 1;
   }

   @Override
   public ConfigModel createPreview() {
      return null;
   }

   public String getTypeName() {
      return "FREE_BACKGROUND";
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public ColorItem getBlendMode() {
      return this.blendMode;
   }

   @Override
   public int getLayerType() {
      return 0;
   }

   public int getLayerMode() {
      return this.layerMode;
   }

   public String getUri() {
      return this.uri;
   }

   public int getImageAlpha() {
      return this.imageAlpha;
   }

   public String getPath() {
      return this.path;
   }

   public int getRadius() {
      return this.radius;
   }

   public void setBlendMode(ColorItem blendMode) {
      this.blendMode = blendMode;
   }

   public void setUri(String uri) {
      this.uri = uri;
   }

   public void setCustomImage(boolean customImage) {
      this.customImage = customImage;
   }

   public void setImageAlpha(int imageAlpha) {
      this.imageAlpha = imageAlpha;
   }

   public void setRadius(int radius) {
      this.radius = radius;
   }
}
