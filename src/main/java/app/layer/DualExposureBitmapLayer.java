/*
 * Holds drawn mask elements built from sticker data and an already decoded bitmap, and lets them
 * be moved until mask mode locks the layer. addBitmapElement returns an AssetRequest for the new
 * element only after the first layout or bounds pass has set enabled; before that it returns null.
 * createPreview clears ready4 and collects one request per element, sized to the layer's bounds.
 * serialize writes the elements under the same keys DualExposureLayer uses.
 */
package app.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import app.asset.AssetRequest;
import app.data.StickerData;
import app.cutout.sticker.DrawingSticker;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import app.resources.StringResIds;
import common.request.Request;
import common.util.Element;
import common.util.GestureLayerView;
import common.util.ParseContext;
import gesture.GestureInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DualExposureBitmapLayer extends OverlayLayer<DrawingSticker, List<AssetRequest>> {
   private final List<StickerData> layerItems = new ArrayList();
   private boolean enabled = false;
   private final AssetManager assets;
   private boolean ready4 = true;
   private Matrix transform = new Matrix();

   public DualExposureBitmapLayer(Context context, GestureLayerView layerView) {
      super(context, layerView);
      this.assets = context.getAssets();
      this.setMovable(true);
   }

   /**
    * The bitmap is set up front and the handles are hidden. The element is sized to width by
    * height and marked to be centered. Any returned request carries the element through setLayer.
    */
   public AssetRequest addBitmapElement(StickerData asset, Bitmap bitmap, Matrix matrix, int width, int height) {
      this.layerItems.add(asset);
      DrawingSticker sticker = new DrawingSticker(this, asset);
      sticker.setViewSize(width, height);
      sticker.setNeedsCentering(true);
      sticker.setCollageMode(false);
      sticker.setBitmap(bitmap);
      sticker.setHandlesVisible(false);
      this.addChild(sticker);
      if (this.enabled) {
         AssetRequest request = new AssetRequest(this.getContext(), asset);
         request.setLayer(sticker);
         return request;
      } else {
         return null;
      }
   }

   @Override
   protected void drawExtras(Canvas canvas) {
   }

   @Override
   public void serialize(JsonWriter writer) throws IOException {
      // An empty layer writes nothing, not even an empty object. Otherwise the output has the
      // shape {"LAYER": "DualExposureLayer", "DualExposureElement": [...]}, with each element
      // writing its own entry.
      if (this.children.size() > 0) {
         writer.beginObject();
         writer.name("LAYER");
         writer.value(this.getTypeName());
         writer.name("DualExposureElement");
         writer.beginArray();
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            ((DrawingSticker)iterator.next()).serialize(writer);
         }

         writer.endArray();
         writer.endObject();
      }
   }

   /**
    * Every element finishes its touch, whatever its state.
    */
   @Override
   public void onTouchUp(MotionEvent event) {
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StickerCallback callback = (StickerCallback)iterator.next();
            if (callback instanceof TransformView) {
               TransformView view = (TransformView)callback;
               view.finishTouch(event);
            }
         }

      }
   }

   /**
    * Returns true for every event, the opposite of DualExposureLayer.
    */
   @Override
   public boolean consumeEvent(MotionEvent event) {
      return true;
   }

   /**
    * Taps are reported as handled only while mask mode is on.
    */
   @Override
   public boolean onSingleTapUp(MotionEvent event) {
      return this.maskMode;
   }

   @Override
   public boolean onScaleUpdate(GestureInfo info) {
      return false;
   }

   // Only the first pass after a reset can report that elements are present.
   @Override
   public boolean onBoundsChanged(RectF first, RectF second, RectF third, boolean force) {
      super.onBoundsChanged(first, second, third, force);
      boolean wasEnabled = this.enabled;
      boolean result = false;
      if (!wasEnabled) {
         this.enabled = true;
         if (this.ready4 && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   /**
    * Same rule as onBoundsChanged: whichever of the two first sees enabled false sets it. It
    * reports true only if ready4 is still set and elements exist.
    */
   @Override
   public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix matrix, boolean force) {
      super.onLayout(changed, left, top, right, bottom, matrix, force);
      boolean wasEnabled = this.enabled;
      boolean result = false;
      if (!wasEnabled) {
         this.enabled = true;
         if (this.ready4 && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   @Override
   public Request createPreview() {
      // With ready4 cleared, a first layout or bounds pass that comes after this returns false.
      // Each request's size is the bounds truncated to whole pixels, so 1079.6 by 1920.4 becomes
      // 1079 by 1920.
      this.ready4 = false;
      Element element = new Element<>(ParseContext.Extend, null);
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         DrawingSticker sticker = (DrawingSticker)iterator.next();
         AssetRequest request = new AssetRequest(this.getContext(), sticker.getStickerData());
         request.setSize((int)this.bounds.width(), (int)this.bounds.height());
         request.setLayer(sticker);
         element.add(request);
      }

      return element;
   }

   private boolean maskMode = false;

   /**
    * Mask mode turns off moving and locks the layer, and leaving it restores both. onSingleTapUp
    * starts or stops consuming taps with the same flag.
    */
   public void setMaskMode(boolean maskMode) {
      this.maskMode = maskMode;
      if (maskMode) {
         this.setMovable(false);
      } else {
         this.setMovable(true);
      }

      this.setLocked(maskMode);
   }

   /** Draws the mask element again after its strokes or brush changed. */
   public void applyElement(DrawingSticker sticker) {
      // A null sticker still notifies the layer of a change.
      if (sticker != null) {
         sticker.invalidateView();
      }
      notifyChanged();
   }

   public String getTypeName() {
      return "DualExposureLayer";
   }

   @Override
   public int getLayerType() {
      return StringResIds.dualExposureLayer;
   }
}
