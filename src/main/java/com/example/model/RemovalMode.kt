/*
 * The five removal strategies; SMART_INPAINT is the default in EraserShaderParams.
 */
package com.example.model

enum class RemovalMode {
    SMART_INPAINT,

    SOFT_BLUR,

    PIXEL_MOSAIC,

    CROP_BOTTOM,

    STRIP_TRACK,
}
