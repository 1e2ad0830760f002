/*
 * Both static methods take a listener and color values and return at once, without calling the
 * listener.
 */
package editor.adapter;

// No-op helpers for BrushColorAdapter.ColorChangeListener.
public final class ColorListeners {
    public static void notifyColorPreviewed(BrushColorAdapter.ColorChangeListener listener, int pixel, int position) {
    }

    public static void notifyColorChanged(BrushColorAdapter.ColorChangeListener listener, int pixel, int position, String hex) {
    }
}
