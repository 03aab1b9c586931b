package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.model.RemovalMode

/**
 * As a data class, two specs are equal only when all four fields match.
 */
private data class ModeCardSpec(
    val mode: RemovalMode,
    val titleRes: Int,
    val descRes: Int,
    val icon: ImageVector,
)
