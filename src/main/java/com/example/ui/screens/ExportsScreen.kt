/*
 * Renders the exports tab: a header with a refresh button, then either an empty state or a
 * LazyColumn of ExportItemCard rows. The LazyColumn builds each row by index through
 * ExportsItemKey, ExportsItemContentType and ExportsItemContent, and all three read the same
 * exports list. Each card finds its thumbnail by export id in the thumbnails map and sends play,
 * share and delete taps back as parameterless lambdas. The screen holds no state of its own. The
 * delete dialog follows the caller's pendingDeleteExport, so it stays up until the caller clears
 * that value after a confirm or cancel.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.model.ExportedVideo
import java.text.DateFormat
import java.util.Date

/** Default content type for lazy items: always null. */
private object ExportsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Null for every item gives all items one shared content type, so item slots can be reused
     * across each other.
     */
    override fun invoke(item: Any?): Nothing? = null
}

/**
 * Turns the per-item key lambda into the index-based key lazy lists ask for; index must be inside
 * items.
 */
private class ExportsItemKey(
    private val key: (ExportedVideo) -> Any,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any> {
    /**
     * A lazy list needs keys that are unique across its items, so with the { it.id } key used by
     * ExportsScreen each export id may appear only once in items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Turns the per-item content-type lambda into an index-based one; index must be inside items.
 */
private class ExportsItemContentType(
    private val contentType: (ExportedVideo) -> Any?,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any?> {
    /**
     * With ExportsDefaultContentType as contentType, this returns null for every index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Builds the card for one lazy item by index. It holds the list, the thumbnail map and the three
 * callbacks so the item lambda in ExportsScreen only has to forward the scope and index.
 */
private class ExportsItemContent(
    private val items: List<ExportedVideo>,
    private val thumbnails: Map<Long, Bitmap?>,
    private val onPlay: (ExportedVideo) -> Unit,
    private val onShare: (ExportedVideo) -> Unit,
    private val onRequestDelete: (ExportedVideo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list's range 0 until exports.size, and the same list backs
        // this lookup, so it stays inside items.
        val export = items[index]
        // remember is keyed on both the callback and the export, so each card keeps the same
        // lambda until one of them changes and does not get a new one on every recomposition. A
        // missing map entry and a stored null both give a null thumbnail, which shows the
        // placeholder box.
        ExportItemCard(
            export = export,
            thumbnail = thumbnails[export.id],
            onPlay = remember(onPlay, export) { { onPlay(export) } },
            onShare = remember(onShare, export) { { onShare(export) } },
            onDelete = remember(onRequestDelete, export) { { onRequestDelete(export) } },
        )
    }
}

/**
 * Exports tab: a header with refresh, then one card per export or the empty state. Deleting asks
 * first: the dialog shows while pendingDeleteExport is set.
 */
@Composable
fun ExportsScreen(
    exports: List<ExportedVideo>,
    thumbnails: Map<Long, Bitmap?>,
    pendingDeleteExport: ExportedVideo?,
    onCancelDeleteExport: () -> Unit,
    onPlayExport: (ExportedVideo) -> Unit,
    onShareExport: (ExportedVideo) -> Unit,
    onRequestDeleteExport: (ExportedVideo) -> Unit,
    onConfirmDeleteExport: () -> Unit,
    onRefresh: () -> Unit,
    onOpenStudio: () -> Unit,
) {
    // The header row keeps its height, and the empty state or the list below it fills the rest of
    // the screen.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(start = 20.dp, end = 8.dp, top = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the titles all the width that is left, which keeps the refresh
            // button at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.exports_title),
                    style = MaterialTheme.typography.headlineSmall
                )
                Text(
                    text = stringResource(R.string.exports_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Refresh only calls onRefresh; the list changes only when the caller passes a new
            // exports list back in.
            IconButton(onClick = onRefresh, content = ComposableSingletonsExportsScreen.refreshIcon)
        }
        // An empty list shows the empty state instead, and no LazyColumn is built.
        if (exports.isEmpty()) {
            ExportsEmptyState(onOpenStudio = onOpenStudio)
        } else {
            // The keys make a new ExportsItemContent whenever the list, the map or any callback
            // changes. If thumbnails were left out of the keys, thumbnails loaded later would not
            // show until something else changed.
            val content = remember(exports, thumbnails, onPlayExport, onShareExport, onRequestDeleteExport) {
                ExportsItemContent(exports, thumbnails, onPlayExport, onShareExport, onRequestDeleteExport)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Id keys let item state follow an export when the list reorders. Every item gets
                // the same null content type.
                items(
                    exports.size,
                    key = ExportsItemKey({ it.id }, exports),
                    contentType = ExportsItemContentType(ExportsDefaultContentType, exports)
                ) { index -> content(this, index) }
                // A trailing item after the last card; its content comes from
                // ComposableSingletonsExportsScreen.itemSpacer.
                item(content = ComposableSingletonsExportsScreen.itemSpacer)
            }
        }
    }

    // The dialog sits outside the Column, so it can show over both the empty state and the list.
    // It shows whenever pendingDeleteExport is non-null, whether or not that export is still in
    // exports. The null check also smart-casts the value, so displayName can be read in the text
    // lambda.
    if (pendingDeleteExport != null) {
        // A back press or an outside tap calls onCancelDeleteExport, the same as the Cancel
        // button. Confirm passes no export, so the caller must keep the pending one to know what
        // to delete.
        AlertDialog(
            onDismissRequest = onCancelDeleteExport,
            confirmButton = {
                TextButton(onClick = onConfirmDeleteExport, content = ComposableSingletonsExportsScreen.confirmDeleteButton)
            },
            dismissButton = {
                TextButton(onClick = onCancelDeleteExport, content = ComposableSingletonsExportsScreen.cancelButton)
            },
            title = ComposableSingletonsExportsScreen.deleteDialogTitle,
            text = { Text(stringResource(R.string.delete_dialog_body, pendingDeleteExport.displayName)) }
        )
    }
}

/**
 * Shown only when exports is empty. Its single action hands off through onOpenStudio.
 */
@Composable
private fun ExportsEmptyState(onOpenStudio: () -> Unit) {
    // Scrolls so that the button stays reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(R.drawable.img_empty_exports_1796232811554),
            contentDescription = null,
            modifier = Modifier.size(140.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.exports_empty_title),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.exports_empty_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Nothing is deleted or loaded here; the button only calls onOpenStudio.
        Button(onClick = onOpenStudio, content = ComposableSingletonsExportsScreen.goStudioButton)
    }
}

/**
 * Tapping the card also plays. Facts shown: duration as m:ss, resolution as WxH, size in MB and
 * the date added (dateAddedSec is in seconds).
 */
@Composable
fun ExportItemCard(
    export: ExportedVideo,
    thumbnail: Bitmap?,
    onPlay: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
) {
    // Integer division drops the leftover milliseconds: 61999 ms becomes 61 s and shows as "1:01".
    // Minutes never roll over into hours: 3725000 ms becomes 3725 s and shows as "62:05".
    val totalSec = export.durationMs / 1000
    // The facts show in this order in the row below. Size uses binary megabytes: 5242880 bytes
    // shows as "5.0 MB". format uses the default locale, so the decimal separator may be a comma.
    val facts = listOf(
        "%d:%02d".format(totalSec / 60, totalSec % 60),
        "${export.width}x${export.height}",
        "%.1f MB".format(export.sizeBytes / (1024.0 * 1024.0)),
    )
    // The whole card calls onPlay, the same as the play icon button below.
    Card(onClick = onPlay, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 112 by 63 dp is close to 16:9. The image and the placeholder share this modifier, so
            // the row does not shift when a thumbnail arrives.
            val thumbModifier = Modifier.size(width = 112.dp, height = 63.dp).clip(RoundedCornerShape(10.dp))
            // While the thumbnail is null, a surfaceVariant box of the same size takes its place.
            if (thumbnail != null) {
                Image(
                    bitmap = thumbnail.asImageBitmap(),
                    contentDescription = null,
                    modifier = thumbModifier,
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(modifier = thumbModifier.background(MaterialTheme.colorScheme.surfaceVariant))
            }
            // weight(1f) gives the text column the width left after the thumbnail, and the name is
            // cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    text = export.displayName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    facts.forEach { fact ->
                        Text(
                            text = fact,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Seconds times 1000 gives the milliseconds Date expects. The date is shown in the
                // default locale's medium style.
                Text(
                    text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(export.dateAddedSec * 1000)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The action buttons line up at the end of a full-width row under the details.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), horizontalArrangement = Arrangement.End) {
            // This icon is built inline because its contentDescription reads a string resource.
            IconButton(onClick = onPlay) {
                Icon(
                    Icons.Rounded.PlayArrow,
                    contentDescription = stringResource(R.string.action_play_export_cd),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            IconButton(onClick = onShare, content = ComposableSingletonsExportsScreen.shareExportIcon)
            // On this screen onDelete is onRequestDeleteExport, so the tap only opens the
            // confirmation dialog.
            IconButton(onClick = onDelete, content = ComposableSingletonsExportsScreen.deleteExportIcon)
        }
    }
}
