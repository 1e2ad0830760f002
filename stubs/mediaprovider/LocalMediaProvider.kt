// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: image and
// video rows over real files of this machine (one table, one id sequence, as on a device), so the gallery's MediaStore queries, inserts,
// updates, deletes and file streams run unchanged. Registered by the start command and by tests:
// Robolectric.setupContentProvider(LocalMediaProvider::class.java, MediaStore.AUTHORITY).
package mediaprovider

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.Intent
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

class LocalMediaProvider : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // The helper is given no database name, so SQLite keeps the table in memory. Rows last
        // only as long as this provider, and no scan lists files already on disk. MediaStore, by
        // contrast, keeps its database and indexes storage, but here only files inserted through
        // this provider appear.
        helper = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE files ($COLUMNS)")
                // Each image stands as its own thumbnail (MediaStore.Images.Thumbnails).
                db.execSQL("CREATE VIEW thumbnails AS SELECT _id, _data, _id AS image_id, 1 AS kind, width, height FROM files WHERE media_type = $IMAGE")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        return true
    }

    /** The media type of the rows [uri] names: MediaStore.Files' image or video. */
    private fun mediaType(uri: Uri): Int = when (MATCHER.match(uri)) {
        IMAGES, IMAGE_ID -> IMAGE
        VIDEOS, VIDEO_ID -> VIDEO
        else -> throw IllegalArgumentException("Unknown media uri $uri")
    }

    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val byId = MATCHER.match(uri).let { it == IMAGE_ID || it == VIDEO_ID }
        val rowWhere = if (byId) "media_type = ? AND _id = ?" else "media_type = ?"
        val rowArgs = arrayOf(mediaType(uri).toString()) + if (byId) arrayOf(ContentUris.parseId(uri).toString()) else emptyArray()
        val sel = if (selection.isNullOrEmpty()) rowWhere else "($selection) AND $rowWhere"
        return Pair(sel, (args ?: emptyArray()) + rowArgs)
    }

    private fun withTrash(selection: String?, matchTrashed: Int): String? {
        val trash = when (matchTrashed) {
            MediaStore.MATCH_ONLY -> "is_trashed = 1"
            MediaStore.MATCH_INCLUDE -> null
            else -> "is_trashed = 0"
        } ?: return selection
        return if (selection.isNullOrEmpty()) trash else "($selection) AND $trash"
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = queryRows(uri, projection, selection, selectionArgs, sortOrder, MediaStore.MATCH_EXCLUDE)

    override fun query(
        uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?
    ): Cursor? {
        val args = queryArgs ?: Bundle.EMPTY
        return queryRows(
            uri, projection,
            args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
            args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
            args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE)
        )
    }

    private fun queryRows(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?, matchTrashed: Int
    ): Cursor {
        val cursor = if (MATCHER.match(uri) == THUMBNAILS) {
            helper.readableDatabase.query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder)
        } else {
            val (sel, args) = where(uri, withTrash(selection, matchTrashed), selectionArgs)
            helper.readableDatabase.query("files", projection, sel, args, null, null, sortOrder)
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String? {
        val match = MATCHER.match(uri)
        if (match == IMAGES) return "vnd.android.cursor.dir/image"
        if (match == VIDEOS) return "vnd.android.cursor.dir/video"
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /** Fills the columns MediaStore derives from the file's path. */
    private fun derive(values: ContentValues, video: Boolean) {
        val path = values.getAsString(MediaStore.MediaColumns.DATA) ?: return
        val file = File(path)
        val parent = file.parentFile
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.BUCKET_ID, (parent?.absolutePath ?: "").lowercase(Locale.ROOT).hashCode())
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent?.name)
        if (!values.containsKey(MediaStore.MediaColumns.TITLE)) {
            values.put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
        }
        if (values.getAsString(MediaStore.MediaColumns.MIME_TYPE) == null) {
            val ext = file.extension.lowercase(Locale.ROOT)
            values.put(
                MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: if (video) "video/$ext" else "image/$ext"
            )
        }
        // MediaStore reads the file's metadata, but here only size and modification time come from
        // the file. Width, height, orientation and duration stay as the caller gave them, or 0.
        if (file.exists()) {
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val video = mediaType(uri) == VIDEO
        val row = ContentValues(values ?: ContentValues())
        row.remove(MediaStore.MediaColumns._ID)
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri))
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
            val relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                ?: if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
            // MediaStore picks a unique name when one is taken, but here the display name is used
            // as given. A second insert with the same name and folder gets another row for the
            // same path.
            row.put(MediaStore.MediaColumns.DATA, File(File(Environment.getExternalStorageDirectory(), relative), name).absolutePath)
        }
        val now = System.currentTimeMillis()
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000)
        if (!row.containsKey(MediaStore.MediaColumns.DATE_TAKEN)) row.put(MediaStore.MediaColumns.DATE_TAKEN, now)
        derive(row, video)
        val id = helper.writableDatabase.insert("files", null, row)
        if (id < 0) return null
        val itemUri = ContentUris.withAppendedId(if (video) VIDEO_URI else IMAGE_URI, id)
        context!!.contentResolver.notifyChange(itemUri, null)
        return itemUri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        var count = 0
        val db = helper.writableDatabase
        db.query("files", arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA), sel, args, null, null, null).use { rows ->
            while (rows.moveToNext()) {
                val row = ContentValues(values ?: ContentValues())
                row.remove(MediaStore.MediaColumns._ID)
                val oldPath = rows.getString(1)
                val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
                // A new display name alone renames the file, as MediaStore does.
                if (row.getAsString(MediaStore.MediaColumns.DATA) == null && name != null && oldPath != null) {
                    val from = File(oldPath)
                    val to = File(from.parentFile, name)
                    if (from.exists() && from != to) from.renameTo(to)
                    row.put(MediaStore.MediaColumns.DATA, to.absolutePath)
                }
                derive(row, mediaType(uri) == VIDEO)
                count += db.update("files", row, "_id = ?", arrayOf(rows.getLong(0).toString()))
            }
        }
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        val db = helper.writableDatabase
        // MediaStore removes the file with its row.
        db.query("files", arrayOf(MediaStore.MediaColumns.DATA), sel, args, null, null, null).use { rows ->
            while (rows.moveToNext()) rows.getString(0)?.let { File(it).delete() }
        }
        val count = db.delete("files", sel, args)
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    /**
     * MediaStore.createWriteRequest/createTrashRequest/createDeleteRequest: the answer is the
     * pending intent of the user's confirmation (an activity intent of that action, which the
     * caller starts for a result).
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!method.startsWith("create_") || !method.endsWith("_request")) return super.call(method, arg, extras)
        // MediaStore's pending intent opens the system confirmation and then applies the write,
        // trash or delete to the URIs passed in extras. Here arg and extras are ignored and the
        // intent names an action in the app's own package. This provider records no URIs and
        // changes no rows for the request.
        val confirm = Intent("mediaprovider.action.$method").setPackage(context!!.packageName)
        val pending = PendingIntent.getActivity(context, 0, confirm, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", pending) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val path = query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: return null
        val file = File(path)
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    companion object {
        private val IMAGE_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        private val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        private const val IMAGES = 1
        private const val IMAGE_ID = 2
        private const val VIDEOS = 3
        private const val VIDEO_ID = 4
        private const val THUMBNAILS = 5
        private const val IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        private const val VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

        private const val COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "title TEXT, mime_type TEXT, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, " +
                "_size INTEGER DEFAULT 0, datetaken INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, " +
                "date_modified INTEGER DEFAULT 0, bucket_id INTEGER DEFAULT 0, bucket_display_name TEXT, " +
                "orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, resolution TEXT, " +
                "latitude REAL, longitude REAL, relative_path TEXT, is_pending INTEGER DEFAULT 0, " +
                "is_trashed INTEGER DEFAULT 0, media_type INTEGER DEFAULT 0"

        /**
         * MediaStore also serves audio, files and downloads URIs, but this matcher knows only
         * images, video and image thumbnails on these two volumes. Any other URI makes query,
         * insert, update, delete, getType and openFile throw mediaType's IllegalArgumentException.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            for (volume in arrayOf("external", "external_primary")) {
                addURI(MediaStore.AUTHORITY, "$volume/images/media", IMAGES)
                addURI(MediaStore.AUTHORITY, "$volume/images/media/#", IMAGE_ID)
                addURI(MediaStore.AUTHORITY, "$volume/video/media", VIDEOS)
                addURI(MediaStore.AUTHORITY, "$volume/video/media/#", VIDEO_ID)
                addURI(MediaStore.AUTHORITY, "$volume/images/thumbnails", THUMBNAILS)
            }
        }
    }
}
