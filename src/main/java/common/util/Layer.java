package common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;

import common.request.Request;
import gesture.GestureInfo;
import json.JsonSerializable;

/**
 * One layer of the editor canvas, kept in a LayerManager by a GestureLayerView host. The host
 * routes taps, scrolls, pinches and rotations to the layer on top. State 8 is the active layer,
 * 4 a layer locked while editing, 0 an idle one. FirstReq is the request the layer sends when it
 * is first shown (createPreview); Req is what it is rebuilt from (its saved JSON).
 */
public interface Layer<FirstReq extends Request, Req> extends GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureInfo.Listener, JsonSerializable<Void> {

    int getState();

    /** The name shown for the layer in the layer list. */
    default String getName() {
        return getClass().getSimpleName();
    }

    void setState(int state);

    boolean onLayout(boolean changed, float left, float top, float right, float bottom,
                     Matrix groundMatrix, boolean force);

    boolean onBoundsChanged(RectF bounds, RectF innerBounds, RectF outerBounds, boolean changed);

    void draw(Canvas canvas);

    default void drawLayer(Canvas canvas) {
        LayerUtils.drawLayer(this, canvas);
    }

    default void drawForeground(Canvas canvas) {
    }

    @Override
    default void serialize(JsonWriter writer) throws IOException {
    }

    float getWidth();

    float getHeight();

    boolean isReady();

    default boolean isVisible() {
        return LayerUtils.isVisible(this);
    }

    default boolean isTouchable() {
        return true;
    }

    default boolean isLocked() {
        return false;
    }

    /** An unfinished layer takes every touch event itself (onTouchEvent / onEditTouch). */
    default boolean isFinished() {
        return true;
    }

    void notifyChanged();

    int getLayerType();

    Context getContext();

    /** The request that loads what the layer shows. */
    default FirstReq createPreview() {
        return null;
    }

    default boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** The end of a touch (the host calls it on ACTION_UP). */
    default void onTouchUp(MotionEvent event) {
    }

    /** Whether the layer takes the event for itself. */
    default boolean consumeEvent(MotionEvent event) {
        return false;
    }

    /** Asks for a redraw after the layer changed its layout. */
    default void requestLayout() {
        notifyChanged();
    }

    default boolean onEditTouch(MotionEvent event) {
        return false;
    }

    /** A rotate/pinch step of the two-finger gesture. */
    default boolean onScaleUpdate(GestureInfo info) {
        return false;
    }

    default void onScaleEvent(GestureInfo info) {
        LayerUtils.onScaleEvent(this, info);
    }

    default boolean canScale(GestureInfo info) {
        return LayerUtils.canScale(this, info);
    }

    default void onEvent(GestureInfo info) {
        LayerUtils.handleEvent(this, info);
    }

    default void setScaleMode(int scaleMode) {
    }

    default int getScaleMode() {
        return 0;
    }

    /** Frees what the layer holds; onRelease is the layer's own part of it. */
    default void release() {
        onRelease();
    }

    default void onRelease() {
    }

    @Override
    default boolean onRotate(GestureInfo info) {
        return onScaleUpdate(info);
    }

    @Override
    default boolean onRotateBegin(GestureInfo info) {
        return canScale(info);
    }

    @Override
    default void onRotateEnd(GestureInfo info) {
        onScaleEvent(info);
    }

    @Override
    default boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    default void onShowPress(MotionEvent e) {
    }

    @Override
    default boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    default boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    default void onLongPress(MotionEvent e) {
    }

    @Override
    default boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    default boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    default boolean onScaleBegin(ScaleGestureDetector detector) {
        return LayerUtils.onScaleBegin(this, detector);
    }

    @Override
    default void onScaleEnd(ScaleGestureDetector detector) {
        LayerUtils.onScaleEnd(this, detector);
    }
}
