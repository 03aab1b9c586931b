package com.example.ui.screens

import com.example.model.ExportedVideo

/**
 * Turns the per-item key lambda into the index-based key lazy lists ask for; index must be inside
 * items.
 */
private class ExportsItemKey(
    private val key: (ExportedVideo) -> Any,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
