/*
 * Receives toolbar updates: intensity, warning and grid flags, visibility with a selected id, and
 * enabled and state changes.
 */
package app.editor;

public interface ToolbarListener {
    void onToolbarChange(boolean intensityEnabled, boolean warnIfDisabled, boolean gridVisible);

    void onToolbarVisible(boolean b, int selectedId);

    void onToolbarEnabled(boolean selected);

    void onToolbarState(boolean selected, boolean visible);
}
