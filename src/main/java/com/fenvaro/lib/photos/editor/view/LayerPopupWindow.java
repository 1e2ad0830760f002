/*
 * Shows a popup listing the editor's text, sticker and image layers, topmost first. From it the
 * user can drag rows to reorder them, toggle visibility, remove a layer's content, or confirm a
 * clear request that is passed to a listener. The constructor inflates the view, finds its
 * children, loads a rounded preview through Glide and starts a LoadLayersTask. That task snapshots
 * LayerManager's layers on the main thread, builds LayerItem rows in the background and refills
 * the shared layers list on the main thread. That list is handed to the adapter, swapped by the
 * drag callback and refilled by each load, and the loading flag keeps a second load from starting
 * while one runs. After a drag, LayerManager.moveLayer applies the move and the list is reloaded
 * so row indices match the manager again.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import editor.adapter.LayerAdapter;
import common.util.Layer;
import common.util.LayerManager;
import app.cutout.sticker.TextContent;
import app.cutout.sticker.TextElement;
import app.cutout.sticker.TransformView;
import app.layer.ImageLayer2;
import app.layer.OverlayLayer;
import app.layer.StickerLayer;
import app.layer.TextLayer;
import media.AnimatedDrawable;
import editor.LayerItem;
import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import sticker.StickerContent;
import com.bumptech.glide.load.MultiTransformation;
import device.navigation.BitmapLoader;

/**
 * Acts as its own adapter listener for visibility and removal events and as the click listener for
 * addButton; resources, the window manager and Glide are all reached through the Activity passed
 * in.
 */
public class LayerPopupWindow extends PopupWindow
        implements LayerAdapter.LayerAdapterListener, View.OnClickListener {
    private final String tag = "LayerPopup";
    private LinearLayoutCompat addButton;
    private AppCompatImageView previewImage;
    private AppCompatTextView emptyText;
    private AppCompatImageView emptyIcon;
    private RecyclerView recyclerView;
    /**
     * Rows in display order, topmost layer first; this one list object is handed to the adapter,
     * swapped in place during drags and cleared and refilled by each load, and is never
     * reassigned.
     */
    private List<LayerItem<Object>> layers = new ArrayList<>();
    private LayerAdapter adapter;
    private ItemTouchHelper touchHelper;
    private LayerManager layerManager;
    private View contentView;
    private int popupWidth;
    private Activity activity;
    private Bitmap sourceBitmap;
    private Uri imageUri;
    /**
     * Adapter positions of the row when its drag began and where it currently sits; equal values
     * in clearView mean nothing moved.
     */
    private int fromPosition = 0, toPosition = 0;
    /**
     * Row count recorded when a load found more than five rows and fixed the list height;
     * onLayerRemoved compares against it to restore wrap-content height.
     */
    private int layerCount = 0;
    private OnLayersChangedListener listener;
    /**
     * True from onPreExecute until the end of onPostExecute; a new LoadLayersTask is not started
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Must be true for onPostExecute to hand rows to the adapter and update the empty state; every
     * launch in this class sets it first.
     */
    private boolean reloadPending = false;


    public interface OnLayersChangedListener {
        void onLayersChanged();
    }

    /**
     * findViews has to run before setupContent, which uses the views it finds. Width is fixed at
     * 140dp and height wraps the content.
     */
    public LayerPopupWindow(Activity activity, Uri uri, LayerManager layerManager, Bitmap bitmap) {
        sourceBitmap = bitmap;
        this.layerManager = layerManager;
        this.activity = activity;
        imageUri = uri;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.layerPopup, null, false);
        setContentView(contentView);

        Display display = activity.getWindowManager().getDefaultDisplay();
        popupWidth = (int) (display.getWidth() * 0.9f);
        setWidth(BitmapLoader.dpToPx(activity, 140.0F));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it; the no-arg
        // ColorDrawable is transparent and supplies the background PopupWindow uses for that.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable();
        setBackgroundDrawable(dw);
        findViews();
        setupContent();
    }

    /**
     * Turns a preview drawable into a row thumbnail. A BitmapDrawable's own bitmap is returned as
     * is, an AnimatedDrawable's current frame is scaled into a new 200 by 200 image, and any other
     * drawable is drawn at its bounds size, so a 120 by 48 drawable yields a 120 by 48 bitmap.
     * Returns null when an AnimatedDrawable has no frame.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        if (drawable instanceof AnimatedDrawable) {
            Bitmap frame = ((AnimatedDrawable) drawable).getBitmap();
            if (frame != null) {
                bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(frame, null, new Rect(0, 0, 200, 200), null);
            }

        } else {
            Rect rect = drawable.copyBounds();
            if (rect != null) {
                bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                drawable.draw(canvas);
            }

        }

        return bitmap;

    }

    /**
     * Wires the list, drag helper and preview, then starts the first layer load. The preview uses
     * imageUri only when no bitmap was given; both paths get a center crop with 5dp rounded
     * corners.
     */
    private void setupContent() {
        int cornerRadius = BitmapLoader.dpToPx(activity, 5.0F);
        RequestOptions cornerOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LayerAdapter(activity, layers);
        recyclerView.setAdapter(adapter);
        adapter.setLayerListener(this);
        touchHelper = new ItemTouchHelper(new LayerDragCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        if (sourceBitmap == null) {
            Glide.with(activity)
                    .load(imageUri)
                    .centerCrop()
                    .apply(cornerOptions)
                    .into(previewImage);
        } else {
            // The in-memory bitmap bypasses Glide's disk and memory caches, so each load renders
            // the bitmap passed in rather than an earlier cached result.
            Glide.with(activity)
                    .load(sourceBitmap)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(cornerOptions)
                    .into(previewImage);
        }
        // Skipped if a load is already in progress.
        if (!loading) {
            reloadPending = true;
            new LoadLayersTask().execute();
        }

    }

    private void findViews() {
        addButton = contentView.findViewById(ViewIds.layerAdd);
        recyclerView = contentView.findViewById(ViewIds.layerList);
        previewImage = contentView.findViewById(ViewIds.layerPreview);
        emptyText = contentView.findViewById(ViewIds.layerEmptyText);
        emptyIcon = contentView.findViewById(ViewIds.layerEmptyIcon);
        addButton.setOnClickListener(this);
    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, which means its parent is a
     * LinearLayout; otherwise the cast throws.
     */
    private void setViewHeight(View v, int h) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.height = h;
        v.setLayoutParams(params);
    }

    /**
     * Drops the popup below anchor, y pixels plus 5dp down. With left set it shifts 70 pixels
     * left; otherwise it shifts left by 40% of its width, so a 420 pixel popup (140dp at density
     * 3) moves 168 pixels left.
     */
    public void showAt(View anchor, int y, boolean left) {
        int consValue = BitmapLoader.dpToPx(activity, 5.0F);
        y += consValue;
        if (left) {
            showAsDropDown(anchor, -70, y);
        } else {
            showAsDropDown(anchor, (int) (-getWidth() * 0.4f), y);
        }
    }

    /**
     * A selected toggle means hidden: isSelected true makes the layer invisible, then the element
     * and layer are notified and the adapter row updated to match. The layer must be an
     * OverlayLayer and the element a TransformView, or the casts throw.
     */
    @Override
    public void toggleVisibility(boolean isSelected, LayerItem<Object> layerItem, int position) {
        Layer layer = layerItem.getLayer();
        ((OverlayLayer) layer).setVisible(!isSelected);
        ((TransformView) layerItem.getElement()).onStateChanged(16);
        layer.notifyChanged();
        adapter.setItemVisible(position, !isSelected);
    }

    /**
     * Removes the row's element from its layer, picked by the layer's type, then drops the row.
     * The layer object stays in LayerManager; a later load deletes text and sticker layers whose
     * content then reads as null. Nothing happens when layerManager is null.
     */
    @Override
    public void onLayerRemoved(LayerItem<Object> layerItem, int position) {
        if (layerManager != null) {

            Layer layer = layerItem.getLayer();

            if (layer instanceof TextLayer) {
                TextLayer textLayer = (TextLayer) layer;
                TextContent textElement = (TextContent) layerItem.getElement();
                textLayer.removeText(textElement);
                textLayer.notifyChanged();
            } else if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent stickerElement = (StickerContent) layerItem.getElement();
                stickerLayer.removeChild(stickerElement);
                stickerLayer.notifyChanged();
            } else if (layer instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layer;
                TextElement imageElement = (TextElement) layerItem.getElement();
                imageLayer.removeChild(imageElement);
                imageLayer.notifyChanged();
            }
            adapter.removeItem(position);
            // Undoes the fixed 310dp height a load sets for more than five rows once fewer than
            // five remain, for example seven rows shrinking to four. Resetting layerCount keeps
            // this from repeating, and -2 is WRAP_CONTENT.
            if (layers.size() < 5 && layerCount > 5) {
                layerCount = layers.size();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = -2;
                recyclerView.setLayoutParams(layoutParams);
            }
            // With no rows left the empty label and icon are greyed and addButton is disabled, as
            // a load with zero rows also does.
            if (layers.size() == 0) {
                int color = activity.getResources().getColor(ColorRes.disabledText);
                emptyText.setTextColor(color);
                emptyIcon.setColorFilter(activity.getResources().getColor(ColorRes.disabledIcon));
                addButton.setEnabled(false);
            }
        }


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // addButton opens a ClearLayersDialog; a confirm reaches the listener only if at least one
        // row is listed, and nothing is cleared here.
        if (viewId == ViewIds.layerAdd) {
            ClearLayersDialog clearLayersDialog = new ClearLayersDialog(activity);
            clearLayersDialog.setOnConfirmListener(
                    new ClearLayersDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (listener != null && layers.size() > 0) {
                                listener.onLayersChanged();
                            }
                        }
                    }
            );
            clearLayersDialog.show();
        }
    }

    public void setListener(OnLayersChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Handles long-press vertical drags: onSelectedChanged records the start, onMove reorders the
     * list live, and clearView applies the net move to LayerManager and reloads.
     */
    public class LayerDragCallback extends ItemTouchHelper.Callback {

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (fromPosition != toPosition) {
                // The dragged row now sits at toPosition; its target is the layer index of the
                // neighbour it passed, the row above when dragged down and the row below when
                // dragged up. Rows with indices 5,4,3,2,1 with row 0 dragged to position 2 become
                // 4,3,5,2,1, giving fIndex 3 and tIndex 5, so moveLayer(5, 3) runs. Indices come
                // from the last load, so the reload below refreshes them.
                int fIndex = layers.get(fromPosition < toPosition ? toPosition - 1 : toPosition + 1).getIndex();
                int tIndex = layers.get(toPosition).getIndex();
                Layer layer = layers.get(toPosition).getLayer();
                layerManager.moveLayer(tIndex, fIndex);
            }
            // Resetting makes a later clearView without a drag skip the move.
            fromPosition = toPosition;
            // Reloading with reloadPending set rebuilds the layers list and pushes it to the
            // adapter along with the empty-state and height updates.
            if (!loading) {
                reloadPending = true;
                new LoadLayersTask().execute();
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags; swipe flags are zero, so onSwiped is not reached.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // fromPosition is recorded when the drag starts; toPosition follows every onMove call,
            // so clearView sees the whole drag.
            int from = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();
            // Adjacent swaps shift the rows in between by one, so moving from 1 to 3 turns A,B,C,D
            // into A,C,D,B rather than exchanging just two rows.
            if (from < toPosition) {
                for (int i = from; i < toPosition; i++) {
                    Collections.swap(layers, i, i + 1);
                }
            } else {
                for (int i = from; i > toPosition; i--) {
                    Collections.swap(layers, i, i - 1);
                }
            }
            adapter.notifyItemMoved(from, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                // Both positions start at the picked row, so a drag that ends where it began
                // leaves them equal.
                fromPosition = toPosition = viewHolder.getAdapterPosition();
            }

        }
    }

    /**
     * Rebuilds the rows from LayerManager off the main thread. Each task has its own emptyLayers,
     * and since AsyncTask runs onPreExecute and onPostExecute on the main thread, layerManager is
     * only read and changed there.
     */
    class LoadLayersTask extends AsyncTask<String, String, List<LayerItem<Object>>> {
        private List<Layer> layerList;
        private final List<Layer> emptyLayers = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            loading = true;
            // Copied so the background loop reads a fixed snapshot even if the manager's list
            // changes meanwhile.
            layerList = new ArrayList<>(layerManager.getLayers());
        }

        @Override
        protected List<LayerItem<Object>> doInBackground(String... strings) {
            List<LayerItem<Object>> items = new ArrayList<>();
            // Topmost layer first; the layer at index 0 is not listed.
            for (int i = layerList.size() - 1; i > 0; i--) {
                Layer layer = layerList.get(i);
                // Text layers without content are queued for removal and get no row; otherwise the
                // thumbnail comes from the text's preview drawable and i is kept as the row's
                // layer index for drag moves.
                if (layer instanceof TextLayer) {
                    TextLayer textLayer = (TextLayer) layer;
                    TextContent textElement = textLayer.getTextContent();
                    if (textElement == null) {
                        emptyLayers.add(layer);
                        continue;
                    }
                    LayerItem<Object> layerItem = new LayerItem<>(toBitmap(textElement.getPreviewDrawable()),
                            null, true, layer.isVisible(), layer, textElement, i);
                    items.add(layerItem);
                } else if (layer instanceof StickerLayer) {
                    StickerLayer stickerLayer = (StickerLayer) layer;
                    StickerContent stickerElement = stickerLayer.getStickerContent();
                    if (stickerElement == null) {
                        emptyLayers.add(layer);
                        continue;
                    }
                    // Sticker and image rows use a fixed icon plus a blank bitmap sized to the
                    // layer, with its width and height truncated to int.
                    Bitmap bitmap = Bitmap.createBitmap(
                            (int) layer.getWidth(),
                            (int) layer.getHeight(),
                            Bitmap.Config.ARGB_4444
                    );
                    LayerItem<Object> layerItem = new LayerItem<>(ImageResIds.layerIcon,
                            bitmap, true, layer.isVisible(), layer, stickerElement, i);
                    items.add(layerItem);
                } else if (layer instanceof ImageLayer2) {
                    ImageLayer2 imageLayer2 = (ImageLayer2) layer;
                    TextElement imageElement = imageLayer2.getTextElement();
                    Bitmap bitmap = Bitmap.createBitmap(
                            (int) layer.getWidth(),
                            (int) layer.getHeight(),
                            Bitmap.Config.ARGB_4444
                    );
                    LayerItem<Object> layerItem = new LayerItem<>(ImageResIds.layerIcon,
                            bitmap, true, layer.isVisible(), layer, imageElement, i);
                    items.add(layerItem);
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<LayerItem<Object>> layerItems) {
            super.onPostExecute(layerItems);
            // Empty layers found in the background are removed here on the main thread, before the
            // list is refilled.
            for (Layer layer : emptyLayers) {
                layerManager.removeLayer(layer);
            }
            // Cleared and refilled in place, keeping the list object the adapter and drag callback
            // hold.
            layers.clear();
            layers.addAll(layerItems);
            // A load with reloadPending set pushes items to the adapter and adjusts the empty
            // state and height.
            if (reloadPending) {
                adapter.setItems(layers);
                if (layerItems != null && layerItems.size() == 0) {
                    int color = activity.getResources().getColor(ColorRes.disabledText);
                    emptyText.setTextColor(color);
                    emptyIcon.setColorFilter(activity.getResources().getColor(ColorRes.disabledIcon));
                    addButton.setEnabled(false);
                } else {
                    addButton.setEnabled(true);
                }
                // More than five rows fixes the list at 310dp and records the count for
                // onLayerRemoved; five or fewer leaves the height as it was.
                if (layerItems != null && layerItems.size() > 5) {
                    layerCount = layerItems.size();
                    setViewHeight(recyclerView, BitmapLoader.dpToPx(activity, 310.0F));
                }
            }

            // Cleared last, so a new load can start only after this one has updated the list.
            loading = false;
        }
    }
}
