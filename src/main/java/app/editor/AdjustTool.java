package app.editor;

/**
 * The open adjustment panel's outcome: cancel or apply what it changed.
 */
public interface AdjustTool {
    void onCancel();

    void onApply();
}
