/*
 * Mask contract: show, hide, fill, clear, invert, and query feather and alpha.
 */
package app.editor;

public interface MaskHost {
    void showMask();

    float getMaskFeather();

    float getMaskAlpha();

    void fillMask();

    void hideMask();

    void clearMask();

    void invertMask();
}
