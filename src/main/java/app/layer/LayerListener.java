/*
 * Callbacks a layer uses to report item selection, reset, removal, touches and taps;
 * FreeSplicingLayer calls onLayerTapped.
 */
package app.layer;

import android.view.MotionEvent;

import app.cutout.sticker.StickerCallback;

public interface LayerListener {
    void onLayerSelected(boolean shouldInvalidate, StickerCallback item);

    void onLayerReset();

    void remove();

    void onLayerTouched(MotionEvent me, StickerCallback selected, boolean found);

    void onLayerTapped(boolean tapEvent, StickerCallback item);
}
