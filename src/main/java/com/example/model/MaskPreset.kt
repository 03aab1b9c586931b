/*
 * Named starting rectangles; MaskRegion.fromPreset maps each one to fixed normalized coordinates.
 */
package com.example.model

enum class MaskPreset {
    BOTTOM_SUBTITLE,
    DUAL_LINE,
    TOP_CAPTION,
    WATERMARK,
}
