package com.example.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * Stand-in for Android's media store (authority `media`), which Robolectric does not have. The
 * tests and the start command register it with `Robolectric.setupContentProvider`. Rows live in
 * SQLite and each row's bytes in a file; it answers the calls that the app makes: insert (returns
 * `content://media/<volume>/video/media/<id>`), query, update, delete and openFile.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val files by lazy { File(requireNotNull(context).filesDir, "media-store").apply { mkdirs() } }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT, " +
                "relative_path TEXT, is_pending INTEGER DEFAULT 0, duration INTEGER, width INTEGER, " +
                "height INTEGER, _size INTEGER DEFAULT 0, date_added INTEGER)"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        // As the real store does, a relative path always ends with a slash.
        row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.let {
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, it.trimEnd('/') + "/")
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("video", null, row))
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.query("video", projection, where, args, null, null, sortOrder)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val row = ContentValues(values ?: return 0)
        val (where, args) = where(uri, selection, selectionArgs)
        // Publishing a row (IS_PENDING 0) records the size of the bytes written, as the real scan does.
        if (row.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0) {
            ids(where, args).forEach { id ->
                db.execSQL("UPDATE video SET _size = ? WHERE _id = ?", arrayOf(File(files, "$id").length(), id))
            }
        }
        return db.update("video", row, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        ids(where, args).forEach { File(files, "$it").delete() }
        return db.delete("video", where, args)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(files, "${ContentUris.parseId(uri)}"), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null

    /** An item uri (ending in its id) narrows the selection to that row. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return selection to args?.map { it }?.toTypedArray()
        val where = listOfNotNull("_id = ?", selection?.let { "($it)" }).joinToString(" AND ")
        return where to (arrayOf(id.toString()) + args.orEmpty())
    }

    private fun ids(where: String?, args: Array<String>?): List<Long> =
        db.query("video", arrayOf("_id"), where, args, null, null, null).use { c ->
            buildList { while (c.moveToNext()) add(c.getLong(0)) }
        }
}
