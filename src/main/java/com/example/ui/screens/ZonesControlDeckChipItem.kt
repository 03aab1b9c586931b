package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.platform.testTag

internal class ZonesControlDeckChipItem(
    private val items: List<Int>,
    private val regions: List<com.example.model.MaskRegion>,
    private val selectedRegionId: String,
    private val onSelectRegion: (com.example.model.MaskRegion) -> Unit,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        // p2 is a position in items, whose entries are indices into regions; either lookup throws
        // if out of range.
        val regionIndex = items[p2]
        val region = regions[regionIndex]
        val isSelected = region.id == selectedRegionId
        // Rebuilt only when the callback or region changes.
        val onClick = androidx.compose.runtime.remember(onSelectRegion, region) {
            ZoneSelectAction(onSelectRegion, region)
        }
        androidx.compose.material3.FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = { ZonesControlDeckChipLabel(regionIndex = regionIndex) },
            modifier = androidx.compose.ui.Modifier.testTag("zone_chip_$regionIndex"),
        )
    }

}
