/*
 * Keeps the cut-out picture elements of a layer, makes them from file paths, and returns a
 * BackgroundRequest for each new element so the caller can load its picture at itemWidth. Touches
 * from the base layer, and callbacks from each element added by addCutoutItem (which takes this
 * layer as its listener), are turned into Listener calls. State codes 8, 16 and 32 are pushed into
 * elements to mark one as chosen and the rest not. Replacing a picture takes three calls in order:
 * setReplaceElement names the old element, loadImage with isReplace adds the new one, and
 * updateElement removes the old one and selects the new.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;

import app.cutout.sticker.CutoutStickerElement;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import app.request.BackgroundRequest;
import app.resources.EditorConfig;
import common.request.Request;
import common.util.GestureLayerView;
import editor.BackgroundItem;
import gesture.GestureInfo;
import poster.CutoutStencil;

import com.fenvaro.cutout.model.CutoutParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CutoutImageLayer extends OverlayLayer<CutoutStickerElement, List<BackgroundRequest>> implements CutoutStickerElement.ElementListener {
   private final String layerName2 = "CutoutImageLayer";
   private Listener listener2;
   /**
    * Each non-empty path passed to addCutoutItem is appended here, repeats included, even when no
    * request is returned.
    */
   private final List<String> addedPaths = new ArrayList();
   /**
    * When false, each new element gets a pending translation to (offsetX, offsetY), and a
    * non-parsed one is not centered. When true, non-parsed elements are centered.
    */
   private boolean autoSelect = true;
   private CutoutStickerElement templateItem;
   private float offsetX = 0.0F;
   private float offsetY = 0.0F;
   /**
    * addCutoutItem makes a BackgroundRequest only while this is true; onLayout and onBoundsChanged
    * set it back to true.
    */
   private boolean ready2 = true;
   /**
    * Together with at least one child, this must be true for the first layout or bounds pass after
    * ready2 was false to return true.
    */
   private boolean hasSelection = true;
   /**
    * Copied into a new element only while useParameter is true.
    */
   private CutoutParameter cutoutParameter;
   /**
    * Only a parsed add (fromParse true) sets this, and getSelectedItem returns it.
    */
   private CutoutStickerElement focusedItem;
   private boolean useParameter = false;
   /**
    * Width given to each BackgroundRequest; setCanvasWidth replaces the default of 1440.
    */
   private int itemWidth = 1440;
   /**
    * Lets onDown run its one-time check once, and only on a down that comes while exactly one
    * child exists.
    */
   private boolean firstTouch = true;
   /**
    * The old element named by setReplaceElement, which updateElement removes.
    */
   private CutoutStickerElement replaceElement;
   /**
    * Recorded by loadImage with isReplace; updateElement clears it together with replaceElement.
    */
   private CutoutStickerElement replacedElement;

   public CutoutImageLayer(Context context, EditorConfig config) {
      super(context, config);
      this.setMovable(true);
   }

   @Override
   public void requestLayout() {
      if (this.layerHost != null) {
         this.layerHost.notifyChanged();
      }

   }

   /**
    * Returns null when path is empty; the element is not created then. When ready2 is false the
    * element is still added, but null is returned. A parsed element becomes focusedItem, takes
    * templateItem as its reference and is placed automatically rather than centered. The returned
    * request carries the element through setLayer.
    */
   public BackgroundRequest addCutoutItem(String path, boolean fromParse) {
      if (!TextUtils.isEmpty(path)) {
         this.addedPaths.add(path);
         CutoutStickerElement element = new CutoutStickerElement(this, path);
         if (!this.autoSelect) {
            element.setPendingTranslate(true);
            element.setTranslation(this.offsetX, this.offsetY);
         }

         element.setCollageMode(false);
         element.setAutoPlace(fromParse);
         if (fromParse) {
            this.focusedItem = element;
            element.setReferenceElement(this.templateItem);
            element.setNeedsCentering(false);
         } else {
            boolean needsCentering;
            if (this.autoSelect) {
               needsCentering = true;
            } else {
               needsCentering = false;
            }

            element.setNeedsCentering(needsCentering);
         }

         if (this.useParameter && this.cutoutParameter != null) {
            element.setCutoutParameter(this.cutoutParameter);
         }

         this.addChild(element);
         element.setListener(this);
         // The count includes the element just added, so the first element sees 1 and hides its
         // delete handle while the second sees 2 and shows its own. onDown applies the same rule
         // to every element on each touch.
         if (this.children != null && this.children.size() > 1) {
            element.setDeleteHandleVisible(true);
            element.invalidateView();
         } else {
            element.setDeleteHandleVisible(false);
            element.invalidateView();
         }

         if (this.ready2) {
            BackgroundRequest request = new BackgroundRequest(this.getContext(), path, this.itemWidth);
            request.setLayer(element);
            return request;
         }
      }

      // Only the null-returning paths clear useParameter; a call that returns a request leaves it
      // set.
      this.useParameter = false;
      return null;
   }

   /**
    * Each element callback below reaches the Listener only when one is set.
    */
   @Override
   public void available() {
      if (this.listener2 != null) {
         this.listener2.onAvailable();
      }

   }

   /**
    * A long press on an element is reported as onItemReleased.
    */
   @Override
   public void onLongPress2() {
      if (this.listener2 != null) {
         this.listener2.onItemReleased();
      }

   }

   /**
    * The end of an element's touch reports the layer as active.
    */
   @Override
   public void onTouchEnd() {
      if (this.listener2 != null) {
         this.listener2.onActiveChanged(true);
      }

   }

   // Only the first pass after a reset can report that elements are present.
   @Override
   public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix matrix, boolean force) {
      super.onLayout(changed, left, top, right, bottom, matrix, force);
      boolean wasReady = this.ready2;
      boolean result = false;
      // Because ready2 is set here, a second call returns false until ready2 is cleared again.
      // With one child and hasSelection true, the first call after a clear gives true and the next
      // gives false.
      if (!wasReady) {
         this.ready2 = true;
         if (this.hasSelection && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   public int getItemCount() {
      return this.children != null ? this.children.size() : 1;
   }

   /**
    * Puts every non-null element into state 16, the same code selectOnlyItem gives to the elements
    * it does not choose.
    */
   public void deactivateItems() {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         CutoutStickerElement element = (CutoutStickerElement)iterator.next();
         if (element != null) {
            element.onStateChanged(16);
         }
      }

   }

   /**
    * Calls recycleBitmaps on each element; unlike deactivateItems, it expects no null entries.
    */
   public void finishEditingItems() {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         ((CutoutStickerElement)iterator.next()).recycleBitmaps();
      }

   }

   /**
    * Clears each element's absorb bitmap; like finishEditingItems, it expects no null entries.
    */
   public void startEditingItems() {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         ((CutoutStickerElement)iterator.next()).clearAbsorbBitmap();
      }

   }

   /**
    * Elements are matched by random seed, not by identity, so any element that shares the seed of
    * selected also gets state 8, and all others get 16. selected must not be null while children
    * exist.
    */
   public void selectOnlyItem(CutoutStickerElement selected) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         CutoutStickerElement element = (CutoutStickerElement)iterator.next();
         if (selected.getRandomSeed() == element.getRandomSeed()) {
            element.onStateChanged(8);
         } else {
            element.onStateChanged(16);
         }
      }

   }

   /**
    * Locking also turns off moving and unlocking turns it back on, so the two flags always change
    * together here.
    */
   public void setLocked2(boolean locked) {
      if (locked) {
         this.setMovable(false);
      } else {
         this.setMovable(true);
      }

      this.setLocked(locked);
   }

   /**
    * Each down first refreshes the delete handles by the same two-or-more rule as addCutoutItem,
    * then does the one-time first-touch check, then notifies the listener. Only after that does
    * the base layer process the event.
    */
   @Override
   public boolean onDown(MotionEvent event) {
      Iterator iterator;
      TransformView view;
      if (this.children != null && this.children.size() == 1) {
         iterator = this.children.iterator();

         while(iterator.hasNext()) {
            view = (TransformView)iterator.next();
            view.setDeleteHandleVisible(false);
         }
      } else {
         iterator = this.children.iterator();

         while(iterator.hasNext()) {
            view = (TransformView)iterator.next();
            view.setDeleteHandleVisible(true);
         }
      }

      // On the first down with a single element, an element still in state 8 that is touched
      // outside its area is moved to state 32, the code cancelSelect also uses.
      if (this.children != null && this.children.size() == 1 && this.firstTouch) {
         this.firstTouch = false;
         Iterator childIterator = this.children.iterator();

         while(childIterator.hasNext()) {
            TransformView child = (TransformView)childIterator.next();
            if (child.getState() == 8 && !child.containsPoint(event.getX(), event.getY())) {
               child.onStateChanged(32);
            }
         }
      }

      if (this.listener2 != null) {
         this.listener2.onTouchDown();
      }

      return super.onDown(event);
   }

   /**
    * The base layer handles the tap first, so getSelected reflects the tapped element. That
    * element is then raised above the others and reported, and the base result is returned
    * unchanged.
    */
   @Override
   public boolean onSingleTapUp(MotionEvent event) {
      boolean handled = super.onSingleTapUp(event);
      TransformView selected = this.getSelected();
      if (selected != null) {
         this.bringToFront(selected);
         if (this.listener2 != null) {
            this.listener2.onItemTapped((CutoutStickerElement)selected);
         }
      }

      return handled;
   }

   /**
    * The picked value reaches the listener as a page number through onPageChanged.
    */
   @Override
   public void onColorPicked(int value) {
      if (this.listener2 != null) {
         this.listener2.onPageChanged(value);
      }

   }

   /**
    * Every element gets the same layer index before the style item is applied to it.
    */
   public void applyStyle(BackgroundItem item, int layerIndex) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         CutoutStickerElement element = (CutoutStickerElement)iterator.next();
         element.setLayerIndex(layerIndex);
         element.applyStyle(item);
      }

   }

   /**
    * Sets each element's pending-center flag to enabled; reset(true) relies on this.
    */
   public void setAllEnabled(boolean enabled) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         CutoutStickerElement element = (CutoutStickerElement)iterator.next();
         element.setPendingCenter(enabled);
      }

   }

   /**
    * Each element gets the new canvas size plus the stencil's size and is marked for a pending
    * resize. stencil must not be null while children exist.
    */
   public void applyCanvasSize(CutoutStencil stencil, int width, int height) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         CutoutStickerElement element = (CutoutStickerElement)iterator.next();
         element.setPendingResize(true, width, height, stencil.getWidth(), stencil.getHeight());
      }

   }

   /**
    * Only elements in state 8 finish their touch here. The listener hears onActiveChanged(true)
    * only when the layer is scrollable.
    */
   @Override
   public void onTouchUp(MotionEvent event) {
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StickerCallback callback = (StickerCallback)iterator.next();
            if (callback instanceof TransformView) {
               TransformView view = (TransformView)callback;
               if (view != null && view.getState() == 8) {
                  view.finishTouch(event);
               }
            }
         }

         if (this.listener2 != null && this.isScrollable()) {
            this.listener2.onActiveChanged(true);
         }

      }
   }

   @Override
   public boolean consumeEvent(MotionEvent event) {
      return false;
   }

   /**
    * Same rule as onLayout: whichever of the two first runs while ready2 is false sets it again
    * and may report true.
    */
   @Override
   public boolean onBoundsChanged(RectF first, RectF second, RectF third, boolean force) {
      super.onBoundsChanged(first, second, third, force);
      boolean wasReady = this.ready2;
      boolean result = false;
      if (!wasReady) {
         this.ready2 = true;
         if (this.hasSelection && this.children.size() > 0) {
            result = true;
         }

         return result;
      } else {
         return false;
      }
   }

   @Override
   protected void drawExtras(Canvas canvas) {
   }

   @Override
   public void drawLayer(Canvas canvas) {
      super.drawLayer(canvas);
   }

   @Override
   public void serialize(JsonWriter writer) {
   }

   @Override
   public boolean onScaleUpdate(GestureInfo info) {
      return false;
   }

   @Override
   public int getLayerType() {
      return 0;
   }

   /**
    * Returns focusedItem, not getSelected(), so a tap selection does not change the result.
    */
   public CutoutStickerElement getSelectedItem() {
      return this.focusedItem;
   }

   @Override
   public Request createPreview() {
      return null;
   }

   /**
    * Adds the picture at path as a new element. With isReplace, the new element is kept as the
    * replacement of the element given to setReplaceElement, which updateElement then removes.
    */
   public BackgroundRequest loadImage(String path, boolean isReplace) {
      // Only a call that produced a request records the replacement. With ready2 false or an empty
      // path, replacedElement keeps its earlier value.
      BackgroundRequest request = addCutoutItem(path, false);
      if (isReplace && request != null && !this.children.isEmpty()) {
         this.replacedElement = this.children.get(this.children.size() - 1);
      }
      return request;
   }

   public void setReplaceElement(CutoutStickerElement element) {
      this.replaceElement = element;
   }

   public CutoutStickerElement getReplacedElement() {
      return this.replacedElement;
   }

   /** The new element takes the old one's place: the old one is removed and the new selected. */
   public void updateElement(CutoutStickerElement element) {
      // Passing the same element that is in replaceElement removes nothing. Both fields are
      // cleared afterwards, so a later update cannot remove the old element a second time.
      if (this.replaceElement != null && this.replaceElement != element) {
         this.removeChild(this.replaceElement);
      }
      this.replaceElement = null;
      this.replacedElement = null;
      this.setSelected(element);
      this.requestLayout();
   }

   /** 1 while an element is selected, else 0. */
   public int getSelectMode() {
      return this.getSelected() != null ? 1 : 0;
   }

   /** Drops the selection; the element that was selected leaves the edit state. */
   public void cancelSelect() {
      // The element is read before setSelected(null), since getSelected would no longer return it
      // afterwards.
      CutoutStickerElement element = this.getSelected();
      if (element != null) {
         element.onStateChanged(32);
      }
      this.setSelected(null);
      this.requestLayout();
   }

   /** Drops the selection; with recenter, every element is placed in the middle again. */
   public void reset(boolean recenter) {
      // The selection is dropped first. With recenter, centering is only marked as pending on each
      // element, not done here.
      this.cancelSelect();
      if (recenter) {
         this.setAllEnabled(true);
      }
      this.requestLayout();
   }

   /** Moves every element to the stencil's cut-out position, given as fractions of the layer. */
   public void applyStencilPosition(CutoutStencil stencil, float x, float y) {
      // x and y are fractions of the layer size, and every element gets the same point. On a 1080
      // by 1920 layer, x = 0.5 and y = 0.25 give a translation of 540 by 480.
      for (CutoutStickerElement element : this.children) {
         element.setTranslation(x * this.getWidth(), y * this.getHeight());
      }
      this.requestLayout();
   }

   /**
    * Unlike setShowBorder, no redraw is requested after the flag is set.
    */
   public void setAbsorbMode(boolean absorbMode) {
      for (CutoutStickerElement element : this.children) {
         element.setAbsorbMode(absorbMode);
      }
   }

   /** Shows or hides the elements' frames and handles. */
   public void setShowBorder(boolean show) {
      for (CutoutStickerElement element : this.children) {
         element.setHandlesVisible(show);
      }
      this.requestLayout();
   }

   public void refresh() {
      this.requestLayout();
   }

   public void setTemplateItem(CutoutStickerElement item) {
      this.templateItem = item;
   }

   @Override
   public GestureLayerView getGroup() {
      return this.layerHost;
   }

   public void setListener(CutoutImageLayer.Listener listener) {
      this.listener2 = listener;
   }

   public void setCanvasWidth(int width) {
      // Only requests made after this call get the new width.
      this.itemWidth = width;
   }

   public void setAutoSelect(boolean autoSelect) {
      this.autoSelect = autoSelect;
   }

   /**
    * Receives this layer's touch and element events; every call is skipped while no listener is
    * set.
    */
   public interface Listener {
      void onItemTapped(CutoutStickerElement element);

      void onItemReleased();

      void onTouchDown();

      void onPageChanged(int page);

      void onActiveChanged(boolean active);

      void onAvailable();
   }
}
