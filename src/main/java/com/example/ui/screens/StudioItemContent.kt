package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.ExportedVideo

/** Lazy item content for recent exports; the click callback is remembered per item. */
private class StudioItemContent(
    private val items: List<ExportedVideo>,
    private val thumbnails: Map<Long, Bitmap?>,
    private val onOpenExport: (ExportedVideo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val export = items[index]
        RecentExportMiniCard(
            export = export,
            thumbnail = thumbnails[export.id],
            onClick = remember(onOpenExport, export) { { onOpenExport(export) } },
        )
    }
}
