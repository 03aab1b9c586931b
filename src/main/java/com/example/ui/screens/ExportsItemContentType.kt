package com.example.ui.screens

import com.example.model.ExportedVideo

/**
 * Turns the per-item content-type lambda into an index-based one; index must be inside items.
 */
private class ExportsItemContentType(
    private val contentType: (ExportedVideo) -> Any?,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
