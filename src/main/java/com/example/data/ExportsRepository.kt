/*
 * Lists, thumbnails, deletes and shares the videos the app exported. loadExports runs a MediaStore
 * query on Android Q and later and a directory listing before that. Both paths produce
 * ExportedVideo values that the other methods accept, and isFileUri tells deleteExport and
 * createShareIntent whether uri is a file path or a content row. Every suspend method moves its
 * I/O to Dispatchers.IO, so callers may call them from the main thread.
 */
package com.example.data

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.example.model.ExportedVideo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's own exports, read from where VideoExportEngine saves them: the MediaStore rows under
 * Movies/SubErase/ on Android Q and later, the app's Movies/SubErase folder before that.
 */
class ExportsRepository(private val context: Context) {

    /** Finished exports, newest first; rows still pending are left out. */
    suspend fun loadExports(): List<ExportedVideo> = withContext(Dispatchers.IO) {
        // RELATIVE_PATH, IS_PENDING and VOLUME_EXTERNAL_PRIMARY exist only from Q, so older
        // devices read the app-specific folder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) queryMediaStore() else listFiles()
    }

    private fun queryMediaStore(): List<ExportedVideo> {
        val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // The cursor is read by position below, so indices 0 to 6 follow this order. Adding or
        // moving a column means renumbering the getters.
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
        )
        // RELATIVE_PATH is matched exactly, trailing slash included, so videos in a subfolder of
        // SubErase are not listed.
        val selection = "${MediaStore.Video.Media.RELATIVE_PATH} = ? AND ${MediaStore.Video.Media.IS_PENDING} = ?"
        val args = arrayOf(Environment.DIRECTORY_MOVIES + "/SubErase/", "0")
        // DATE_ADDED has whole-second resolution, so _ID breaks ties and two exports saved in the
        // same second keep a fixed order.
        val order = "${MediaStore.Video.Media.DATE_ADDED} DESC, ${MediaStore.Video.Media._ID} DESC"
        // A null cursor gives an empty list, and use closes the cursor even if a row fails to map.
        return context.contentResolver.query(collection, projection, selection, args, order)?.use { c ->
            buildList {
                while (c.moveToNext()) {
                    val id = c.getLong(0)
                    add(
                        ExportedVideo(
                            id = id,
                            uri = ContentUris.withAppendedId(collection, id),
                            displayName = c.getString(1).orEmpty(),
                            width = c.getInt(2),
                            height = c.getInt(3),
                            durationMs = c.getLong(4),
                            sizeBytes = c.getLong(5),
                            dateAddedSec = c.getLong(6),
                        )
                    )
                }
            }
        }.orEmpty()
    }

    /**
     * This path reads only the file itself, so width, height and duration stay 0; the player modal
     * shows such entries at 16:9.
     */
    private fun listFiles(): List<ExportedVideo> {
        // listFiles returns null when the folder does not exist yet, and orEmpty turns that into
        // an empty list. The filter keeps regular files only.
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "SubErase")
        return dir.listFiles { file -> file.isFile }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .map { file ->
                // The same id VideoExportEngine gives a file export.
                ExportedVideo(
                    id = file.name.hashCode().toLong(),
                    uri = Uri.fromFile(file),
                    displayName = file.name,
                    width = 0,
                    height = 0,
                    durationMs = 0L,
                    sizeBytes = file.length(),
                    dateAddedSec = file.lastModified() / 1000,
                    isFileUri = true,
                )
            }
    }

    /** A frame of the video scaled to 320 px wide, or null when none can be decoded. */
    suspend fun loadThumbnail(video: ExportedVideo): Bitmap? = withContext(Dispatchers.IO) {
        // A new retriever is made for each call, and the finally block releases it on success, on
        // failure and on a null frame alike.
        val retriever = MediaMetadataRetriever()
        try {
            // setDataSource(context, uri) accepts both the content uris from MediaStore and the
            // file uris from listFiles.
            retriever.setDataSource(context, video.uri)
            // The height keeps the frame's aspect ratio at 320 px wide: a 1920×1080 frame gives
            // 320 × 1080 / 1920 = 180. The divisor and the result are both kept at least 1, so a
            // degenerate frame cannot divide by zero or ask for an empty bitmap.
            retriever.getFrameAtTime(0L)?.let { frame ->
                val height = (320 * frame.height / frame.width.coerceAtLeast(1)).coerceAtLeast(1)
                Bitmap.createScaledBitmap(frame, 320, height, true)
            }
        } catch (e: Exception) {
            // Any failure to open or decode, such as a deleted file, yields no thumbnail instead
            // of an exception.
            null
        } finally {
            retriever.release()
        }
    }

    /** True only when the row or file was removed. */
    suspend fun deleteExport(video: ExportedVideo): Boolean = withContext(Dispatchers.IO) {
        try {
            if (video.isFileUri) {
                // requireNotNull throws for a uri without a path, and the catch below turns that
                // into false.
                File(requireNotNull(video.uri.path)).delete()
            } else {
                // delete returns the number of rows removed, so 0 means no row was removed. A
                // security exception from the resolver also ends as false.
                context.contentResolver.delete(video.uri, null, null) > 0
            }
        } catch (e: Exception) {
            false
        }
    }

    /** A file export is shared through the app's FileProvider, a MediaStore row by its own uri. */
    fun createShareIntent(video: ExportedVideo): Intent {
        // A file uri cannot be handed to another app, so it is rewritten as a content uri. The
        // authority must match a provider declared for this package, or getUriForFile throws.
        val stream = if (video.isFileUri) {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(requireNotNull(video.uri.path)))
        } else {
            video.uri
        }
        // The read grant lets the receiving app open the stream uri.
        return Intent(Intent.ACTION_SEND)
            .setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, stream)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
