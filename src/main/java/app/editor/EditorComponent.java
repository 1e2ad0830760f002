package app.editor;

/**
 * A view of the editor screen that the editor drives (the curves editor).
 */
public interface EditorComponent {
}
