package com.example.ui.components

/**
 * What a drag on the mask overlay changes: one corner of the selected region, or the whole region.
 */
enum class DragHandle { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, MOVE }
