/*
 * Holds placeholder stickers but adds no behavior of its own: it draws no extras, writes nothing
 * when saved, builds no preview request, ignores touch-up and never consumes events. Everything
 * else is left to OverlayLayer.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import app.cutout.sticker.PlaceholderSticker;
import app.resources.StringResIds;
import common.request.Request;
import common.util.GestureLayerView;

public class PlaceholderLayer extends OverlayLayer<PlaceholderSticker, Void> {
   public PlaceholderLayer(Context context, GestureLayerView layerView) {
      super(context, layerView);
   }

   @Override
   protected void drawExtras(Canvas canvas) {
   }

   @Override
   public Request createPreview() {
      return null;
   }

   @Override
   public void serialize(JsonWriter writer) {
   }

   @Override
   public int getLayerType() {
      return StringResIds.placeholderLayer;
   }

   @Override
   public void onTouchUp(MotionEvent event) {
   }

   @Override
   public boolean consumeEvent(MotionEvent event) {
      return false;
   }
}
