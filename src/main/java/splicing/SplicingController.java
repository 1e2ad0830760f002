package splicing;

/**
 * A splicing element that reports its drag preview and its brush controls to the editor through a
 * SplicingCallback.
 */
public interface SplicingController {

    void setSplicingCallback(SplicingCallback callback);

    interface SplicingCallback {
        /** The element is dragged to the raw screen point (x, y). */
        void onPreviewDrag(float x, float y, boolean isVisible);

        void onPreviewHide();

        void onBrushSize(int size);

        void onBrushActive(boolean isActive);

        void onBrushColor(int color);

        void onBrushClear();

        void onBrushErase(boolean erase);
    }
}
