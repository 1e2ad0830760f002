package splicing;

/**
 * Brush drawing on the editor canvas reports to the screen through SplicingCallback: where the
 * finger is (for the magnifier preview), and brush size, colour, erase and clear changes (for the
 * brush panel).
 */
public final class SplicingController {
    private SplicingController() {
    }

    public interface SplicingCallback {
        void onPreviewDrag(float x, float y, boolean isVisible);

        void onBrushSize(int size);

        void onBrushActive(boolean isActive);

        void onBrushColor(int color);

        void onBrushClear();

        void onBrushErase(boolean erase);

        void onPreviewHide();
    }
}
