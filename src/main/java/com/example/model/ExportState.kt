/*
 * An export is idle, processing with a percent and phase, finished with its video and mode, or
 * failed.
 */
package com.example.model

sealed interface ExportState {
    data object Idle : ExportState
    data class Processing(val progressPercent: Int, val phase: ExportPhase) : ExportState
    data class Success(val exportedVideo: ExportedVideo, val modeUsed: RemovalMode) : ExportState
    data class Error(val message: String) : ExportState
}
