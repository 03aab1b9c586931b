/*
 * Describes one exported video by its Uri, display metadata and sizes; isFileUri is false unless
 * set.
 */
package com.example.model

import android.net.Uri

data class ExportedVideo(
    val id: Long,
    val uri: Uri,
    val displayName: String,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val sizeBytes: Long,
    val dateAddedSec: Long,
    val isFileUri: Boolean = false,
)
