/*
 * Notified whenever the loading state turns on or off.
 */
package app.editor;

public interface LoadingListener {
    void onLoadingChanged(boolean loading);
}
