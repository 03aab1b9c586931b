/*
 * Renders one filter chip for a lazy-list slot. The slot index is looked up in items to get a
 * region index, and that region index picks the MaskRegion from regions. The chip shows as
 * selected when the region's id equals selectedRegionId. Its click handler is a ZoneSelectAction
 * built from onSelectRegion and the region.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.model.MaskRegion

internal class ZonesControlDeckChipItem(
    private val items: List<Int>,
    private val regions: List<MaskRegion>,
    private val selectedRegionId: String,
    private val onSelectRegion: (MaskRegion) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index is a position in items, whose entries are indices into regions; either lookup
        // throws if out of range.
        val regionIndex = items[index]
        val region = regions[regionIndex]
        val isSelected = region.id == selectedRegionId
        // Keyed on both the callback and the region, so a new action is built only when one of
        // them changes and recompositions reuse it.
        val onClick = remember(onSelectRegion, region) {
            ZoneSelectAction(onSelectRegion, region)
        }
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = { ZonesControlDeckChipLabel(regionIndex = regionIndex) },
            modifier = Modifier.testTag("zone_chip_$regionIndex"),
        )
    }

}
