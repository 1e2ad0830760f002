/*
 * Holds movable bitmap stickers that are added one by one from sticker data or rebuilt from saved
 * JSON. Each add or parse returns AssetRequests that carry their element, so a loaded asset
 * reaches its element. addElement returns a request only once the first layout or bounds pass has
 * set enabled. serialize writes the elements in a "DualExposureElement" array and parseElements
 * reads that array back, so both must use the same key. createPreview and parseElements both clear
 * ready3, which stops a later first pass from reporting elements.
 */
package app.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import app.asset.AssetRequest;
import app.data.StickerData;
import app.cutout.sticker.BitmapSticker;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import app.listener.StickerListener;
import app.resources.StringResIds;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import common.request.Request;
import common.util.Element;
import common.util.GestureLayerView;
import common.util.ParseContext;
import gesture.GestureInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DualExposureLayer extends OverlayLayer<BitmapSticker, List<AssetRequest>> {
   private final List<StickerData> layerItems = new ArrayList();
   private boolean enabled = false;
   private final AssetManager assets;
   private boolean ready3 = true;
   private Listener listener3;

   public DualExposureLayer(Context context, GestureLayerView layerView) {
      super(context, layerView);
      this.assets = context.getAssets();
      this.setMovable(true);
   }

   /**
    * collageMode is passed on to the element, and no bitmap is given here, unlike
    * DualExposureBitmapLayer. Before enabled is set, the element is still added but null is
    * returned.
    */
   public AssetRequest addElement(StickerData asset, boolean collageMode, int width, int height) {
      this.layerItems.add(asset);
      BitmapSticker sticker = new BitmapSticker(this, asset);
      sticker.setViewSize(width, height);
      sticker.setNeedsCentering(true);
      sticker.setCollageMode(collageMode);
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
      // An empty layer writes nothing; otherwise one object holds the type name and the elements'
      // array.
      if (this.children.size() > 0) {
         writer.beginObject();
         writer.name("LAYER");
         writer.value(this.getTypeName());
         writer.name("DualExposureElement");
         writer.beginArray();
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            ((BitmapSticker)iterator.next()).serialize(writer);
         }

         writer.endArray();
         writer.endObject();
      }
   }

   /**
    * ready3 is cleared even when the key is missing and null is returned. Elements go straight
    * into children, not through addChild, and an empty array gives an empty list. For example, an
    * array of three entries appends three stickers after any existing children and returns three
    * requests in the same order.
    */
   public List<AssetRequest> parseElements(JSONObject json, ParseContext context) {
      this.ready3 = false;
      JSONArray elements = json.getJSONArray("DualExposureElement");
      if (elements != null) {
         List requests = new ArrayList();
         int size = elements.size();

         for(int index = 0; index < size; ++index) {
            BitmapSticker sticker = BitmapSticker.fromJson(this, elements.getJSONObject(index));
            this.children.add(sticker);
            AssetRequest request = new AssetRequest(this.getContext(), sticker.getStickerData());
            request.setLayer(sticker);
            requests.add(request);
         }

         return requests;
      } else {
         return null;
      }
   }

   /**
    * Every element finishes the touch, whatever its state.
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

   @Override
   public boolean consumeEvent(MotionEvent event) {
      return false;
   }

   /**
    * Every single tap counts as handled, even one that hits no element, while consumeEvent claims
    * none.
    */
   @Override
   public boolean onSingleTapUp(MotionEvent event) {
      return true;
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
         if (this.ready3 && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   /**
    * Same rule as onBoundsChanged: whichever of the two first sees enabled false sets it. It
    * reports true only if ready3 is still set and elements exist.
    */
   @Override
   public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix matrix, boolean force) {
      super.onLayout(changed, left, top, right, bottom, matrix, force);
      boolean wasEnabled = this.enabled;
      boolean result = false;
      if (!wasEnabled) {
         this.enabled = true;
         if (this.ready3 && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   /**
    * Clears ready3 and builds one request per element, sized to the layer bounds truncated to
    * whole pixels.
    */
   @Override
   public Request createPreview() {
      this.ready3 = false;
      Element element = new Element<>(ParseContext.Extend, null);
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         BitmapSticker sticker = (BitmapSticker)iterator.next();
         AssetRequest request = new AssetRequest(this.getContext(), sticker.getStickerData());
         request.setSize((int)this.bounds.width(), (int)this.bounds.height());
         request.setLayer(sticker);
         element.add(request);
      }

      return element;
   }

   /**
    * editable true means locked and not movable; false unlocks and makes the layer movable again.
    */
   public void setEditable(boolean editable) {
      if (editable) {
         this.setMovable(false);
      } else {
         this.setMovable(true);
      }

      this.setLocked(editable);
   }

   /**
    * Installs the same listener as the callback of every current element; elements added later do
    * not get it here.
    */
   public void applyFilter(StickerListener filter) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         BitmapSticker sticker = (BitmapSticker)iterator.next();
         sticker.setCallback(filter);
      }

   }

   /** Draws the element again after its blend mode, opacity or place changed. */
   public void applyElement(BitmapSticker sticker) {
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

   public void setListener(Listener listener) {
      this.listener3 = listener;
   }

   public interface Listener {
   }
}
