/*
 * Notified with the position of a newly selected item.
 */
package app.editor;

public interface SelectionListener {
    void onSelectionChanged(int pos);
}
