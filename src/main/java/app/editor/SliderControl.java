/*
 * Slider contract with value and max queries, show, hide, enable, disable, reset, confirm.
 */
package app.editor;

public interface SliderControl {
    float getValue();

    void hide();

    float getMax();

    void enable();

    void disable();

    void show();

    void reset();

    void confirm();
}
