/*
 * Sets an opacity value or resets it to its default.
 */
package app.editor;

public interface OpacityControl {
    void reset();

    void setOpacity(int opacity);
}
