/*
 * Bundles an app media data source and a content resolver in private fields.
 */
package media.process

import android.content.ContentResolver
import app.database.MediaDataSource

class MediaDataHolder (mAppMediaDao: MediaDataSource, mContentResolver: ContentResolver) {

    private val appMediaDao: MediaDataSource = mAppMediaDao
    private val contentResolver: ContentResolver = mContentResolver
}
