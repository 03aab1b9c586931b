/*
 * Draws one preset row of a lazy list as a clickable surface with rounded corners, a tonal fill
 * and an outline. Each entry in items pairs a preset with the number that PresetLabel shows. The
 * click handler is a PresetApplyAction built from onApplyPreset and the preset. The lowercased
 * preset name becomes the test tag.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.MaskPreset

internal class ZonesControlDeckPresetItem(
    private val items: List<Pair<MaskPreset, Int>>,
    private val onApplyPreset: (MaskPreset) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // presetIndex travels with the preset, so it can differ from the list position index.
        val (preset, presetIndex) = items[index]
        val presetShape = RoundedCornerShape(10.dp)
        val presetTonalFill = MaterialTheme.colorScheme.surfaceContainerHigh
        val presetBorder = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        // A preset named "Soft" gets the tag "preset_soft", and two names that differ only in
        // letter case would share one tag.
        val presetKey = preset.name.lowercase()
        val presetModifier = Modifier.testTag("preset_$presetKey")
        // A new action is built only when the callback or the preset changes, so recomposition
        // keeps the same onClick.
        val onClick = remember(onApplyPreset, preset) {
            PresetApplyAction(onApplyPreset, preset)
        }
        Surface(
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
