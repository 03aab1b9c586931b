/*
 * A rectangular mask area in normalized frame coordinates; presets supply fixed rectangles, and
 * clamped pulls an edited one back into the frame.
 */
package com.example.model

import java.util.UUID

/**
 * Axis-aligned rectangle in normalized video coordinates (0f..1f) with origin at top-left.
 */
data class MaskRegion(
    val id: String = UUID.randomUUID().toString(),
    val left: Float = 0.08f,
    val top: Float = 0.78f,
    val right: Float = 0.92f,
    val bottom: Float = 0.93f,
) {
    /**
     * Reported sizes never fall below these floors, even for inverted edges: left 0.5, right 0.52
     * reports width 0.05.
     */
    val width: Float get() = (right - left).coerceAtLeast(0.05f)
    val height: Float get() = (bottom - top).coerceAtLeast(0.04f)

    /** Keeps the region inside the frame with a minimum width and height. */
    fun clamped(): MaskRegion {
        val l = left.coerceIn(0f, 0.92f)
        val t = top.coerceIn(0f, 0.95f)
        // Right must sit at least 0.08 past the clamped left, which repairs inverted edges: left
        // 0.95, right 0.9 becomes left 0.92, right 1.0.
        val r = right.coerceIn(l + 0.08f, 1f)
        // Bottom likewise stays at least 0.05 below the clamped top.
        val b = bottom.coerceIn(t + 0.05f, 1f)
        return copy(left = l, top = t, right = r, bottom = b)
    }

    companion object {
        /**
         * Each call builds a new region, so it gets a fresh random id.
         */
        fun fromPreset(preset: MaskPreset): MaskRegion = when (preset) {
            MaskPreset.BOTTOM_SUBTITLE -> MaskRegion(left = 0.08f, top = 0.78f, right = 0.92f, bottom = 0.93f)
            MaskPreset.DUAL_LINE -> MaskRegion(left = 0.06f, top = 0.71f, right = 0.94f, bottom = 0.94f)
            MaskPreset.TOP_CAPTION -> MaskRegion(left = 0.10f, top = 0.06f, right = 0.90f, bottom = 0.20f)
            MaskPreset.WATERMARK -> MaskRegion(left = 0.70f, top = 0.05f, right = 0.96f, bottom = 0.16f)
        }
    }
}
