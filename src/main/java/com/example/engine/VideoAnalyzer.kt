/*
 * Finds the display name, size, duration and text-track count of a video without decoding it.
 * inspect picks the first extractor whose sniff accepts the bytes. It then feeds that extractor
 * the stream through TrackCollector until both the track list and the seek map have been reported,
 * reopening the data source whenever the extractor asks to seek. Every open of the data source
 * goes through open, which pairs it with a close.
 */
package com.example.engine

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import com.example.model.VideoInfo
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads what the editor needs of a video with media3's extractors, which parse the container bytes
 * themselves: no decoder and no platform retriever is involved.
 */
object VideoAnalyzer {

    suspend fun inspect(context: Context, uri: Uri): VideoInfo = withContext(Dispatchers.IO) {
        // The name is read first because the error messages below use it.
        val name = displayName(context, uri)
        // false disallows redirects from one protocol to another.
        val source = DefaultDataSource(context, false)
        // Candidates are tried in the factory's order, each on a fresh open from byte 0. A sniff
        // that throws counts as a no, and if none matches the video is reported as unreadable.
        val extractor = DefaultExtractorsFactory().createExtractors(uri, emptyMap()).firstOrNull { candidate ->
            runCatching { open(source, uri, 0L) { candidate.sniff(it) } }.getOrDefault(false)
        } ?: throw IOException("$name is not a readable video")
        val tracks = TrackCollector()
        try {
            extractor.init(tracks)
            // The extractor asks for a seek (RESULT_SEEK) when, say, an MP4's moov box follows the
            // media data; the source is then reopened at the asked position.
            val seekPosition = PositionHolder()
            // Starting with RESULT_SEEK and a holder at position 0 makes the first pass an
            // ordinary read from the start.
            var result = Extractor.RESULT_SEEK
            // The loop ends at the end of input or once the collector is complete, so media
            // samples past the headers are normally not read. If input ends first, a missing video
            // format fails below.
            while (result == Extractor.RESULT_SEEK && !tracks.complete) {
                result = open(source, uri, seekPosition.position) { input ->
                    var step = Extractor.RESULT_CONTINUE
                    while (step == Extractor.RESULT_CONTINUE && !tracks.complete) {
                        // The extractor may write a new position into seekPosition before it
                        // returns RESULT_SEEK.
                        step = extractor.read(input, seekPosition)
                    }
                    step
                }
            }
        } finally {
            // The extractor is released whether reading finished, stopped early or threw.
            extractor.release()
        }
        val video = tracks.video ?: throw IOException("$name has no video track")
        // Width and height are given as displayed, so a portrait clip stored rotated reads portrait.
        val rotated = video.rotationDegrees % 180 != 0
        VideoInfo(
            uri = uri,
            displayName = name,
            width = if (rotated) video.height else video.width,
            height = if (rotated) video.width else video.height,
            durationMs = (tracks.durationUs.takeIf { it != C.TIME_UNSET } ?: 0L) / 1000L,
            softSubtitleTracks = tracks.textTracks,
        )
    }

    /**
     * Any query failure or missing row falls back to the uri's last segment, and then to the word
     * video.
     */
    private fun displayName(context: Context, uri: Uri): String = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "video"

    private fun <T> open(source: DataSource, uri: Uri, position: Long, read: (ExtractorInput) -> T): T {
        // DataSource.open returns the bytes left from position, not the file's size.
        val length = source.open(DataSpec.Builder().setUri(uri).setPosition(position).build())
        try {
            // DefaultExtractorInput wants the absolute end, so position is added back: opening at
            // 5 000 with 95 000 bytes left gives 100 000. An unknown length stays C.LENGTH_UNSET.
            return read(DefaultExtractorInput(source, position, if (length == C.LENGTH_UNSET.toLong()) length else position + length))
        } finally {
            // The source is closed on return and on throw, so a failed sniff leaves it free for
            // the next open.
            source.close()
        }
    }

    /** Keeps the first video format, counts text tracks and takes the duration from the seek map. */
    private class TrackCollector : ExtractorOutput {
        var video: Format? = null
        var textTracks = 0
        var durationUs = C.TIME_UNSET
        private var tracksEnded = false
        private var seekMapSeen = false
        val complete: Boolean get() = tracksEnded && seekMapSeen

        override fun track(id: Int, type: Int): TrackOutput {
            // Counted on every track call, whatever the format turns out to be. The editor shows
            // this count in STRIP_TRACK mode.
            if (type == C.TRACK_TYPE_TEXT) textTracks++
            return object : TrackOutput by DiscardingTrackOutput() {
                // The delegate discards samples, and only the format of the first video track is
                // kept.
                override fun format(format: Format) {
                    if (type == C.TRACK_TYPE_VIDEO && video == null) video = format
                }
            }
        }

        override fun endTracks() {
            tracksEnded = true
        }

        override fun seekMap(seekMap: SeekMap) {
            // May be C.TIME_UNSET, which inspect turns into 0 ms.
            durationUs = seekMap.durationUs
            seekMapSeen = true
        }
    }
}
