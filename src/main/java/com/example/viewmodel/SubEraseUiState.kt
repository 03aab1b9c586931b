/*
 * Holds the whole screen state as one immutable data class, so each change builds a new instance
 * with copy and equality compares every field; defaults give the starting state with no video,
 * idle export and no exports.
 */
package com.example.viewmodel

import android.graphics.Bitmap
import com.example.model.EraserShaderParams
import com.example.model.ExportState
import com.example.model.ExportedVideo
import com.example.model.RemovalMode
import com.example.model.VideoInfo

/**
 * Thumbnails may map a key to null, so a present key does not guarantee a bitmap, and the nullable
 * selections start unset.
 */
data class SubEraseUiState(
    val activeTab: MainTab = MainTab.STUDIO,
    val preferredStartMode: RemovalMode = RemovalMode.SMART_INPAINT,
    val isLoadingVideo: Boolean = false,
    val videoLoadError: String? = null,

    val activeVideo: VideoInfo? = null,
    val shaderParams: EraserShaderParams = EraserShaderParams(),
    val selectedRegionId: String? = null,
    val cropBottomFraction: Float = 0.16f,

    val exportState: ExportState = ExportState.Idle,
    val exports: List<ExportedVideo> = emptyList(),
    val isLoadingExports: Boolean = false,
    val thumbnails: Map<Long, Bitmap?> = emptyMap(),
    val playingExport: ExportedVideo? = null,
    val pendingDeleteExport: ExportedVideo? = null,
    val shaderRevision: Int = 0
)
