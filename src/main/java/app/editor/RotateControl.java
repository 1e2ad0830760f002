/*
 * Accepts a rotation value and a separate flip amount.
 */
package app.editor;

public interface RotateControl {
    void setRotation(int rotation);

    void setFlip(int amount);
}
