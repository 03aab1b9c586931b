package com.example.model

import android.net.Uri

/**
 * What VideoAnalyzer read of an opened video. Width and height are as displayed (rotation applied);
 * softSubtitleTracks counts the text tracks that STRIP_TRACK leaves out.
 */
data class VideoInfo(
    val uri: Uri,
    val displayName: String,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val softSubtitleTracks: Int = 0,
)
