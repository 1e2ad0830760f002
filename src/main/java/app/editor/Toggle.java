/*
 * Two-state visibility contract: show or hide.
 */
package app.editor;

public interface Toggle {
    void show();

    void hide();
}
