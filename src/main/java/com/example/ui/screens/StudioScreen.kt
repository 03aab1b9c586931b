/*
 * Builds the home tab as one LazyColumn with a hero card holding two video-loading buttons, the
 * fixed list of removal mode cards, and, only when exports exist, a header and a horizontal
 * LazyRow of recent exports. The card whose mode equals preferredStartMode is drawn selected. A
 * tap only reports the new mode through onSetPreferredStartMode, so the highlight moves only after
 * the caller passes that mode back. Recent items are built by index through StudioItemKey,
 * StudioItemContentType and StudioItemContent over the same exports list. isLoadingVideo disables
 * both load buttons and shows a spinner.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BlurOn
import androidx.compose.material.icons.rounded.Crop
import androidx.compose.material.icons.rounded.GridOn
import androidx.compose.material.icons.rounded.Healing
import androidx.compose.material.icons.rounded.SubtitlesOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.model.ExportedVideo
import com.example.model.RemovalMode

/**
 * As a data class, two specs are equal only when all four fields match.
 */
private data class ModeCardSpec(
    val mode: RemovalMode,
    val titleRes: Int,
    val descRes: Int,
    val icon: ImageVector,
)

/** Default content type for lazy items: always null. */
private object StudioDefaultContentType : Function1<Any?, Nothing?> {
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
private class StudioItemKey(
    private val key: (ExportedVideo) -> Any,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any> {
    /**
     * LazyRow keys must be unique, so with the { it.id } key each export id may appear only once
     * in items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Turns the per-item content-type lambda into an index-based one; index must be inside items.
 */
private class StudioItemContentType(
    private val contentType: (ExportedVideo) -> Any?,
    private val items: List<ExportedVideo>,
) : Function1<Int, Any?> {
    /**
     * With StudioDefaultContentType as contentType, this returns null for every index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/** Lazy item content for recent exports; the click callback is remembered per item. */
private class StudioItemContent(
    private val items: List<ExportedVideo>,
    private val thumbnails: Map<Long, Bitmap?>,
    private val onOpenExport: (ExportedVideo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the LazyRow's range 0 until exports.size over the same list, so it
        // stays inside items.
        val export = items[index]
        // A missing map entry and a stored null both give a null thumbnail. Keying remember on the
        // callback and the export keeps each card's lambda the same across recompositions.
        RecentExportMiniCard(
            export = export,
            thumbnail = thumbnails[export.id],
            onClick = remember(onOpenExport, export) { { onOpenExport(export) } },
        )
    }
}

// One card per RemovalMode, in enum order.
private val modeCards = listOf(
    ModeCardSpec(RemovalMode.SMART_INPAINT, R.string.mode_inpaint_title, R.string.mode_inpaint_desc, Icons.Rounded.Healing),
    ModeCardSpec(RemovalMode.SOFT_BLUR, R.string.mode_blur_title, R.string.mode_blur_desc, Icons.Rounded.BlurOn),
    ModeCardSpec(RemovalMode.PIXEL_MOSAIC, R.string.mode_mosaic_title, R.string.mode_mosaic_desc, Icons.Rounded.GridOn),
    ModeCardSpec(RemovalMode.CROP_BOTTOM, R.string.mode_crop_title, R.string.mode_crop_desc, Icons.Rounded.Crop),
    ModeCardSpec(RemovalMode.STRIP_TRACK, R.string.mode_strip_title, R.string.mode_strip_desc, Icons.Rounded.SubtitlesOff),
)

/**
 * Home tab: hero with the two video pickers, the removal mode cards and, when there are any, a
 * row of recent exports. Picker results do not come back through this screen.
 */
@Composable
fun StudioScreen(
    preferredStartMode: RemovalMode,
    exports: List<ExportedVideo>,
    thumbnails: Map<Long, Bitmap?>,
    isLoadingVideo: Boolean,
    onSetPreferredStartMode: (RemovalMode) -> Unit,
    onLoadVideoPhoto: () -> Unit,
    onLoadVideoFile: () -> Unit,
    onOpenPlayer: (ExportedVideo) -> Unit,
    onOpenExports: () -> Unit,
) {
    // One LazyColumn scrolls the whole screen; the recent exports row is a single item inside it.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The hero is always the first item and has no key.
        item {
            StudioHeroCard(
                isLoadingVideo = isLoadingVideo,
                onLoadVideoPhoto = onLoadVideoPhoto,
                onLoadVideoFile = onLoadVideoFile
            )
        }
        item { Text(stringResource(R.string.section_modes_title), style = MaterialTheme.typography.titleMedium) }
        // Mode enum values are distinct, so they are unique keys. selected is worked out again on
        // each recomposition by comparing against preferredStartMode.
        items(modeCards, key = { it.mode }) { spec ->
            ModeCard(
                spec = spec,
                selected = spec.mode == preferredStartMode,
                onClick = { onSetPreferredStartMode(spec.mode) }
            )
        }
        // With no exports, both the recent header and the row are left out.
        if (exports.isNotEmpty()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.section_recent_title),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The button only calls onOpenExports, which leads to the full list.
                    TextButton(onClick = onOpenExports, content = ComposableSingletonsStudioScreen.viewAllButton)
                }
            }
            // The LazyRow scrolls horizontally inside the vertical list, so the two do not compete
            // for the same scroll direction.
            item {
                // The keys make a new StudioItemContent whenever the list, the thumbnail map or
                // onOpenPlayer changes. Without thumbnails in the keys, thumbnails loaded later
                // would not show.
                val content = remember(exports, thumbnails, onOpenPlayer) {
                    StudioItemContent(exports, thumbnails, onOpenPlayer)
                }
                // Id keys let each mini card keep its state when the exports list reorders.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        exports.size,
                        key = StudioItemKey({ it.id }, exports),
                        contentType = StudioItemContentType(StudioDefaultContentType, exports)
                    ) { index -> content(this, index) }
                }
            }
        }
        // This trailing item is added whether or not there are exports.
        item(content = ComposableSingletonsStudioScreen.itemSpacer)
    }
}

/** Both picker buttons are disabled while a video loads, and a spinner shows below them. */
@Composable
private fun StudioHeroCard(
    isLoadingVideo: Boolean,
    onLoadVideoPhoto: () -> Unit,
    onLoadVideoFile: () -> Unit,
) {
    // The hero card uses the surfaceContainer colour with 24 dp corners.
    Card(
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
    ) {
        // A decorative full-width image, 160 dp tall, cropped to fill without distortion.
        Image(
            painter = painterResource(R.drawable.img_hero_studio_1796232812084),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // RoundedCornerShape(50) means 50 percent, which makes both ends of the badge fully
            // round.
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primaryContainer,
                content = ComposableSingletonsStudioScreen.studioBadge
            )
            Text(
                text = stringResource(R.string.studio_hero_title),
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = stringResource(R.string.studio_hero_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons take weight(1f), so they split the row's width equally. The hero
                // only calls the callbacks here; picker results do not come back through this
                // screen.
                Button(
                    onClick = onLoadVideoPhoto,
                    modifier = Modifier.weight(1f),
                    enabled = !isLoadingVideo,
                    content = ComposableSingletonsStudioScreen.selectVideoButton
                )
                OutlinedButton(
                    onClick = onLoadVideoFile,
                    modifier = Modifier.weight(1f),
                    enabled = !isLoadingVideo,
                    content = ComposableSingletonsStudioScreen.browseFilesButton
                )
            }
            // The spinner takes space only while loading, so the card grows by its height and the
            // spacing around it.
            if (isLoadingVideo) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp).align(Alignment.CenterHorizontally))
            }
        }
    }
}

/**
 * The selectable Surface exposes the selected state to semantics; the selected card also gets
 * the primary container colour and a thicker primary border.
 */
@Composable
private fun ModeCard(
    spec: ModeCardSpec,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The selectable Surface overload reports the selected state. The test tag comes from the mode
    // name in lower case: SOFT_BLUR gives "mode_card_soft_blur". A selected card gets a 2 dp
    // primary border; other cards get a 1 dp outlineVariant border.
    Surface(
        selected = selected,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("mode_card_${spec.mode.name.lowercase()}"),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) colors.primaryContainer else colors.surfaceContainer,
        border = if (selected) BorderStroke(2.dp, colors.primary) else BorderStroke(1.dp, colors.outlineVariant)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the title text next to it names the
            // mode. Its tint follows the selected state.
            Icon(spec.icon, contentDescription = null, tint = if (selected) colors.primary else colors.onSurfaceVariant)
            // weight(1f) gives the title and description the width left after the icon.
            Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                Text(
                    text = stringResource(spec.titleRes),
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = stringResource(spec.descRes),
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/** Thumbnail over the export's name; a plain box stands in until the thumbnail loads. */
@Composable
fun RecentExportMiniCard(
    export: ExportedVideo,
    thumbnail: Bitmap?,
    onClick: () -> Unit,
) {
    // A fixed 160 dp width keeps every card in the row the same size.
    Card(onClick = onClick, modifier = Modifier.width(160.dp), shape = RoundedCornerShape(16.dp)) {
        // A 16:9 ratio at the card's full 160 dp width makes the thumbnail 90 dp tall. The image
        // and the placeholder box share it, so cards keep their size while thumbnails load.
        val thumbModifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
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
        // Long names are cut to one line with an ellipsis, so the cards in the row keep the same
        // height.
        Text(
            text = export.displayName,
            modifier = Modifier.padding(10.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
