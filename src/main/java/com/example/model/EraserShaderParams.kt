/*
 * Settings for one removal pass: by default SMART_INPAINT over one bottom-subtitle region, with
 * the time window off and open-ended.
 */
package com.example.model

data class EraserShaderParams(
    val mode: RemovalMode = RemovalMode.SMART_INPAINT,
    val regions: List<MaskRegion> = listOf(MaskRegion.fromPreset(MaskPreset.BOTTOM_SUBTITLE)),
    val strength: Float = 0.85f,
    val feather: Float = 0.35f,
    val useTimeRange: Boolean = false,
    val startTimeMs: Long = 0L,
    val endTimeMs: Long = Long.MAX_VALUE,
    val bypassOriginal: Boolean = false,
)
