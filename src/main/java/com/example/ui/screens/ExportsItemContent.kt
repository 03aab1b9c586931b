package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.ExportedVideo

private class ExportsItemContent(
    private val items: List<ExportedVideo>,
    private val thumbnails: Map<Long, Bitmap?>,
    private val onPlay: (ExportedVideo) -> Unit,
    private val onShare: (ExportedVideo) -> Unit,
    private val onRequestDelete: (ExportedVideo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val export = items[index]
        ExportItemCard(
            export = export,
            thumbnail = thumbnails[export.id],
            onPlay = remember(onPlay, export) { { onPlay(export) } },
            onShare = remember(onShare, export) { { onShare(export) } },
            onDelete = remember(onRequestDelete, export) { { onRequestDelete(export) } },
        )
    }
}
