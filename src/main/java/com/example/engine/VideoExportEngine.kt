/*
 * Turns a source video into a cleaned MP4 by picking a Media3 video effect for the removal mode,
 * exporting through a Transformer into a cache file, and then copying that file into a
 * Movies/SubErase folder. startExport builds the effect list on the caller's thread and posts the
 * Transformer setup to the main looper. The polling runnable, listener callbacks and cancelExport
 * also run on the main looper, and they share activeTransformer, activeTempFile and
 * progressRunnable there. Progress runs from 0 while preparing, through 1–95 while rendering, to
 * 96 and then 100 while saving. Every success or failure path deletes the temp file before it
 * calls back.
 */
package com.example.engine

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.effect.Crop
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import com.example.model.EraserShaderParams
import com.example.model.ExportPhase
import com.example.model.ExportedVideo
import com.example.model.RemovalMode
import com.example.model.VideoInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps androidx.media3.transformer.Transformer to:
 *  - Render through a [SubtitleEraserGlEffect] on the GPU during export
 *  - Or apply a [Crop] effect for the crop-bottom mode
 *  - Or pass the video through without any effect
 *
 * Progress is sampled by polling [Transformer.getProgress] on the main
 * thread while exporting.
 *
 * The output is written to a temp file, then copied into the
 * `Movies/SubErase/` folder (via MediaStore on Android Q and later).
 */
class VideoExportEngine(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    /**
     * The Transformer now exporting. The polling runnable reschedules itself only while this is
     * still its own transformer, so clearing the field ends polling after the next tick.
     */
    private var activeTransformer: Transformer? = null
    /**
     * Cache file of the running export, kept so cancelExport can delete a partial output.
     */
    private var activeTempFile: File? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Held so stopProgressPolling can remove the pending tick from mainHandler.
     */
    private var progressRunnable: Runnable? = null

    fun startExport(
        videoInfo: VideoInfo,
        shaderParams: EraserShaderParams,
        cropBottomFraction: Float,
        onProgress: (Int, ExportPhase) -> Unit,
        onSuccess: (ExportedVideo) -> Unit,
        onError: (String) -> Unit,
    ) {
        // The cancel is posted rather than run inline, so the main looper runs it before the setup
        // block posted below. Because both go through the same handler in order, the old temp file
        // is deleted before the new one is recorded.
        cancelExport()

        val cacheDir = File(context.cacheDir, "exports")
        cacheDir.mkdirs()
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Builds a file-safe stem. Every character outside letters, digits, '_' and '-' becomes
        // '_', and the result is cut to 24 characters. For example, "My clip (1).mp4" becomes
        // "My_clip__1_". Only an empty stem, as from ".mp4", falls back to "video".
        val safeName = videoInfo.displayName.substringBeforeLast('.')
            .replace(Regex("[^a-zA-Z0-9_-]"), "_")
            .take(24)
            .ifBlank { "video" }
        val outputName = "SubErase_${safeName}_$timestamp.mp4"
        val outFile = File(cacheDir, outputName)

        // This first progress report runs on the caller's thread, before any Transformer exists.
        onProgress(0, ExportPhase.PREPARING)

        // Build the GL effect chain for this export
        val videoEffects = mutableListOf<Effect>()
        when (shaderParams.mode) {
            RemovalMode.SMART_INPAINT, RemovalMode.SOFT_BLUR, RemovalMode.PIXEL_MOSAIC -> {
                // All three shader modes add the same effect type, built around an AtomicReference
                // that holds shaderParams.copy() rather than the caller's object.
                val bindable = AtomicReference(shaderParams.copy())
                videoEffects += SubtitleEraserGlEffect(bindable)
            }
            RemovalMode.CROP_BOTTOM -> {
                // Crop-bottom mode: keep everything ABOVE the cut line.
                // Crop's NDC coordinates: top-left is (-1, +1).
                val cut = cropBottomFraction.coerceIn(0.05f, 0.45f)
                // Maps the kept fraction into NDC, where the frame spans -1 to 1. A fraction of
                // 0.2 gives bottomNdc -0.6, so Crop(left, right, bottom, top) keeps the top 80
                // percent. The clamp limits the removed band to 5–45 percent, so an input of 0.7
                // is treated as 0.45, giving -0.1.
                val bottomNdc = cut * 2f - 1f
                videoEffects += Crop(-1f, 1f, bottomNdc, 1f)
            }
            // Adds nothing, so the item is exported with an empty video effect list.
            RemovalMode.STRIP_TRACK -> {
                // No GL effect — we just keep the video pass-through.
            }
        }

        val mediaItem = MediaItem.fromUri(videoInfo.uri)
        // The audio effect list is empty in every mode; only the video effects vary.
        val editedItem = EditedMediaItem.Builder(mediaItem)
            .setEffects(Effects(emptyList(), videoEffects))
            .build()

        // The Transformer is built, started and polled inside this block, so it belongs to the
        // main looper and its listener callbacks arrive there too.
        mainHandler.post {
            // Set after the queued cancelExport() has cleared the previous temp file.
            activeTempFile = outFile
            try {
                val transformer = Transformer.Builder(context)
                    .addListener(object : Transformer.Listener {
                        // Polling is stopped and the field cleared before saving starts, so no
                        // RENDERING update can follow the 96 SAVING report.
                        override fun onCompleted(composition: Composition, result: ExportResult) {
                            stopProgressPolling()
                            activeTransformer = null
                            onProgress(96, ExportPhase.SAVING)
                            scope.launch {
                                try {
                                    // ExportResult fields that are zero or unset (negative) fall
                                    // back to the source VideoInfo values, so the MediaStore
                                    // metadata always carries positive sizes where the source has
                                    // them.
                                    val exported = persistToGallery(
                                        tempFile = outFile,
                                        displayName = outputName,
                                        fallbackWidth = result.width.takeIf { it > 0 } ?: videoInfo.width,
                                        fallbackHeight = result.height.takeIf { it > 0 } ?: videoInfo.height,
                                        fallbackDurationMs = result.durationMs.takeIf { it > 0 } ?: videoInfo.durationMs,
                                    )
                                    // The temp file is removed only after the copy has finished.
                                    // Clearing activeTempFile means a later cancelExport will not
                                    // touch it.
                                    outFile.delete()
                                    activeTempFile = null
                                    onProgress(100, ExportPhase.SAVING)
                                    onSuccess(exported)
                                } catch (e: Exception) {
                                    // Any failure in persistToGallery ends here, including a
                                    // failed insert or an unopenable stream, and the temp file is
                                    // still removed.
                                    outFile.delete()
                                    activeTempFile = null
                                    onError(e.localizedMessage ?: "Failed to save cleaned video")
                                }
                            }
                        }

                        override fun onError(
                            composition: Composition,
                            result: ExportResult,
                            exception: ExportException,
                        ) {
                            stopProgressPolling()
                            activeTransformer = null
                            outFile.delete()
                            activeTempFile = null
                            // When the exception has no localized message, the fallback names
                            // Media3's error code.
                            onError(exception.localizedMessage ?: "Video export failed (${exception.errorCodeName})")
                        }
                    })
                    .build()

                // Set before start so the first polling tick's identity check succeeds.
                activeTransformer = transformer
                transformer.start(editedItem, outFile.absolutePath)
                startProgressPolling(transformer, onProgress)
            } catch (e: Exception) {
                // Failures while building or starting the Transformer reach the same onError
                // callback after the temp file is removed.
                outFile.delete()
                activeTempFile = null
                onError(e.localizedMessage ?: "Unable to start Media3 export")
            }
        }
    }

    /**
     * Everything runs in a posted block, so a call with no export active only clears fields that
     * are already null.
     */
    fun cancelExport() {
        mainHandler.post {
            stopProgressPolling()
            activeTransformer?.cancel()
            activeTransformer = null
            activeTempFile?.delete()
            activeTempFile = null
        }
    }

    /**
     * The first tick comes after 150 ms, then every 180 ms while this transformer is still active.
     * One ProgressHolder is reused across all ticks.
     */
    private fun startProgressPolling(
        transformer: Transformer,
        onProgress: (Int, ExportPhase) -> Unit,
    ) {
        stopProgressPolling()
        val holder = ProgressHolder()
        val runnable = object : Runnable {
            override fun run() {
                when (transformer.getProgress(holder)) {
                    Transformer.PROGRESS_STATE_AVAILABLE -> {
                        // 1..95 maps to RENDERING; we leave 96+ for SAVING copy.
                        val pct = holder.progress.coerceIn(1, 95)
                        onProgress(pct, ExportPhase.RENDERING)
                    }
                    Transformer.PROGRESS_STATE_WAITING_FOR_AVAILABILITY ->
                        onProgress(2, ExportPhase.PREPARING)
                    Transformer.PROGRESS_STATE_NOT_STARTED -> { /* keep 0 */ }
                    Transformer.PROGRESS_STATE_UNAVAILABLE -> { /* hold */ }
                }
                // onCompleted, onError and cancelExport all clear activeTransformer, which stops
                // the reschedule here.
                if (activeTransformer === transformer) {
                    mainHandler.postDelayed(this, 180)
                }
            }
        }
        progressRunnable = runnable
        mainHandler.postDelayed(runnable, 150)
    }

    private fun stopProgressPolling() {
        // Does nothing when no tick is scheduled.
        progressRunnable?.let { mainHandler.removeCallbacks(it) }
        progressRunnable = null
    }

    /**
     * Copy [tempFile] into the Movies/SubErase/ collection using MediaStore
     * on Android Q and later, or into the app-specific Movies/SubErase
     * folder on older versions.
     */
    private suspend fun persistToGallery(
        tempFile: File,
        displayName: String,
        fallbackWidth: Int,
        fallbackHeight: Int,
        fallbackDurationMs: Long,
    ): ExportedVideo = withContext(Dispatchers.IO) {
        // Seconds since the epoch. This serves as dateAddedSec and as the id fallback on Q and
        // later.
        val now = System.currentTimeMillis() / 1000
        // Measured from the temp file, because the MediaStore target is only a Uri.
        val sizeBytes = tempFile.length()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/SubErase")
                // A pending entry stays hidden from other apps until the update at the end sets it
                // back to 0.
                put(MediaStore.Video.Media.IS_PENDING, 1)
                put(MediaStore.Video.Media.DURATION, fallbackDurationMs)
                put(MediaStore.Video.Media.WIDTH, fallbackWidth)
                put(MediaStore.Video.Media.HEIGHT, fallbackHeight)
            }
            val collectionUri = MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY,
            )
            // A null insert result throws, and the caller's catch then reports it.
            val targetUri = resolver.insert(collectionUri, values)
                ?: throw IllegalStateException("Could not create MediaStore video entry")

            try {
                // If the stream cannot be opened or the copy fails, the catch below deletes the
                // half-made row before rethrowing.
                resolver.openOutputStream(targetUri)?.use { out ->
                    tempFile.inputStream().use { input -> input.copyTo(out) }
                } ?: throw IllegalStateException("Could not open MediaStore output stream")

                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(targetUri, values, null, null)

                // The id is the numeric last path segment of the MediaStore Uri, or the current
                // time if that segment is not a number.
                ExportedVideo(
                    id = targetUri.lastPathSegment?.toLongOrNull() ?: now,
                    uri = targetUri,
                    displayName = displayName,
                    width = fallbackWidth,
                    height = fallbackHeight,
                    durationMs = fallbackDurationMs,
                    sizeBytes = sizeBytes,
                    dateAddedSec = now,
                    isFileUri = false,
                )
            } catch (e: Exception) {
                resolver.delete(targetUri, null, null)
                throw e
            }
        } else {
            // Pre-Q path: write into the app-specific Movies/SubErase folder.
            val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            // mkdirs is called on every export and leaves an existing folder as it is.
            val targetDir = File(baseDir, "SubErase").apply { mkdirs() }
            // Writing through outputStream truncates any existing file with the same name, so a
            // name clash replaces the older file.
            val target = File(targetDir, displayName)
            tempFile.inputStream().use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            ExportedVideo(
                id = target.name.hashCode().toLong(),
                uri = Uri.fromFile(target),
                displayName = displayName,
                width = fallbackWidth,
                height = fallbackHeight,
                durationMs = fallbackDurationMs,
                sizeBytes = target.length(),
                dateAddedSec = now,
                isFileUri = true,
            )
        }
    }
}
