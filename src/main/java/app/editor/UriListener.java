/*
 * Notified of a new Uri and of an index change carrying a count.
 */
package app.editor;

import android.net.Uri;

public interface UriListener {
    void onUriChanged(Uri uri);

    void onIndexChanged(int count);
}
