package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class ZonesControlDeckPresetItem(
    private val items: List<Pair<com.example.model.MaskPreset, Int>>,
    private val onApplyPreset: (com.example.model.MaskPreset) -> Unit,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        // presetIndex travels with the preset, so it can differ from the list position p2.
        val (preset, presetIndex) = items[p2]
        val presetShape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp)
        val presetTonalFill = MaterialTheme.colorScheme.surfaceContainerHigh
        val presetBorder = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        // A name "Portrait" gives tag "preset_portrait"; names differing only in case share one
        // tag.
        val presetKey = preset.name.lowercase()
        val presetModifier = androidx.compose.ui.Modifier.testTag("preset_$presetKey")
        // Rebuilt only when the callback or preset changes.
        val onClick = androidx.compose.runtime.remember(onApplyPreset, preset) {
            PresetApplyAction(onApplyPreset, preset)
        }
        androidx.compose.material3.Surface(
            onClick = onClick,
            modifier = presetModifier,
            shape = presetShape,
            color = presetTonalFill,
            border = presetBorder,
        ) {
            PresetLabel(presetIndex)
        }
    }

}
