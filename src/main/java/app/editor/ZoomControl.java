/*
 * Control contract with value and max queries, show, hide, enable, disable, reset, confirm.
 */
package app.editor;

public interface ZoomControl {
    float getValue();

    void hide();

    void enable();

    void disable();

    void show();

    void reset();

    void confirm();

    float getMax();
}
