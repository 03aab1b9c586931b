/*
 * Draws the editor for one opened video and forwards every edit to callbacks. EditorScreen stacks
 * a top bar, EditorPreview, a tab row that chooses ModeDeck, ZonesDeck or TimingDeck, and
 * ExportPanel. EditorPreview owns the ExoPlayer, whose SubtitleEraserGlEffect reads
 * liveShaderParamsRef on each frame, while shaderParams drives the controls. A change of
 * shaderRevision makes a paused preview redraw. The helpers at the end supply the zone and preset
 * labels and the click actions for the zone rows.
 */
package com.example.ui.screens

import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Slider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.R
import com.example.engine.SubtitleEraserGlEffect
import com.example.model.EraserShaderParams
import com.example.model.ExportPhase
import com.example.model.ExportState
import com.example.model.ExportedVideo
import com.example.model.MaskPreset
import com.example.model.MaskRegion
import com.example.model.RemovalMode
import com.example.model.VideoInfo
import com.example.ui.components.SubtitleMaskOverlay
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt

/**
 * Private at file level, so only this file can refer to these tabs.
 */
private enum class EditorDeckTab { MODE, ZONES, TIMING }

/**
 * Editor for one opened video: live preview under the mask overlay, the mode, zones and timing
 * decks, and the export panel. It holds no editing state of its own; every change goes out through
 * the callbacks.
 */
@Composable
fun EditorScreen(
    video: VideoInfo,
    shaderParams: EraserShaderParams,
    liveShaderParamsRef: AtomicReference<EraserShaderParams>,
    shaderRevision: Int,
    selectedRegionId: String?,
    cropBottomFraction: Float,
    exportState: ExportState,
    onClose: () -> Unit,
    onSetRemovalMode: (RemovalMode) -> Unit,
    onSetStrength: (Float) -> Unit,
    onSetFeather: (Float) -> Unit,
    onSetCropBottomFraction: (Float) -> Unit,
    onSetBypassOriginal: (Boolean) -> Unit,
    onSelectRegion: (String) -> Unit,
    onUpdateRegion: (MaskRegion) -> Unit,
    onAddRegion: () -> Unit,
    onDeleteRegion: () -> Unit,
    onApplyPresetToSelected: (MaskPreset) -> Unit,
    onResetRegions: () -> Unit,
    onSetUseTimeRange: (Boolean) -> Unit,
    onSetTimeRange: (Long, Long) -> Unit,
    onStartExport: () -> Unit,
    onCancelExport: () -> Unit,
    onDismissExportResult: () -> Unit,
    onOpenPlayer: (ExportedVideo) -> Unit,
    onShare: (ExportedVideo) -> Unit,
) {
    // Back does the same as the close button.
    BackHandler(onBack = onClose)
    // Saveable, so the chosen tab survives rotation and activity recreation.
    var deckTab by rememberSaveable { mutableStateOf(EditorDeckTab.MODE) }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // The preview takes at most 45% of the height, so the decks below keep room on a phone.
        val previewMaxHeight = maxHeight * 0.45f
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onClose, content = ComposableSingletonsEditorScreen.backIcon)
                Text(
                    text = video.displayName,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Disabled only while an export runs, so a second export cannot start. Idle,
                // Success and Error leave the button enabled.
                Button(
                    onClick = onStartExport,
                    modifier = Modifier.padding(end = 8.dp),
                    enabled = exportState !is ExportState.Processing,
                    content = ComposableSingletonsEditorScreen.exportButtonLabel,
                )
            }

            // Gets the 45% cap computed above as its maximum height.
            EditorPreview(
                video = video,
                shaderParams = shaderParams,
                liveShaderParamsRef = liveShaderParamsRef,
                shaderRevision = shaderRevision,
                selectedRegionId = selectedRegionId,
                cropBottomFraction = cropBottomFraction,
                maxHeight = previewMaxHeight,
                onSetBypassOriginal = onSetBypassOriginal,
                onSelectRegion = onSelectRegion,
                onUpdateRegion = onUpdateRegion,
                onSetCropBottomFraction = onSetCropBottomFraction,
            )

            // Tab indices come from enum order, and the tabs below are emitted in the same order,
            // so the selected index and the highlighted tab agree.
            TabRow(selectedTabIndex = deckTab.ordinal) {
                EditorDeckTab.entries.forEach { tab ->
                    val label = when (tab) {
                        EditorDeckTab.MODE -> R.string.editor_tab_mode
                        EditorDeckTab.ZONES -> R.string.editor_tab_zones
                        EditorDeckTab.TIMING -> R.string.editor_tab_timing
                    }
                    Tab(
                        selected = tab == deckTab,
                        onClick = { deckTab = tab },
                        text = { Text(stringResource(label)) },
                    )
                }
            }

            // The weight gives the decks whatever height the top bar, preview, tabs and export
            // panel leave, and the decks scroll within it, so the export panel stays on screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only the chosen deck is composed.
                when (deckTab) {
                    EditorDeckTab.MODE -> ModeDeck(
                        video = video,
                        shaderParams = shaderParams,
                        cropBottomFraction = cropBottomFraction,
                        onSetRemovalMode = onSetRemovalMode,
                        onSetStrength = onSetStrength,
                        onSetFeather = onSetFeather,
                        onSetCropBottomFraction = onSetCropBottomFraction,
                    )
                    EditorDeckTab.ZONES -> ZonesDeck(
                        regions = shaderParams.regions,
                        selectedRegionId = selectedRegionId,
                        onSelectRegion = onSelectRegion,
                        onAddRegion = onAddRegion,
                        onDeleteRegion = onDeleteRegion,
                        onApplyPresetToSelected = onApplyPresetToSelected,
                        onResetRegions = onResetRegions,
                    )
                    EditorDeckTab.TIMING -> TimingDeck(
                        durationMs = video.durationMs,
                        shaderParams = shaderParams,
                        onSetUseTimeRange = onSetUseTimeRange,
                        onSetTimeRange = onSetTimeRange,
                    )
                }
            }

            // Placed last in the column, below the decks, and takes no space while idle.
            ExportPanel(
                exportState = exportState,
                onStartExport = onStartExport,
                onCancelExport = onCancelExport,
                onDismissExportResult = onDismissExportResult,
                onOpenPlayer = onOpenPlayer,
                onShare = onShare,
            )
        }
    }
}

/**
 * ExoPlayer preview with the eraser effect, the mask overlay and the transport and before/after
 * controls. The player lives as long as the video's uri and is released on dispose.
 */
@Composable
private fun EditorPreview(
    video: VideoInfo,
    shaderParams: EraserShaderParams,
    liveShaderParamsRef: AtomicReference<EraserShaderParams>,
    shaderRevision: Int,
    selectedRegionId: String?,
    cropBottomFraction: Float,
    maxHeight: Dp,
    onSetBypassOriginal: (Boolean) -> Unit,
    onSelectRegion: (String) -> Unit,
    onUpdateRegion: (MaskRegion) -> Unit,
    onSetCropBottomFraction: (Float) -> Unit,
) {
    val context = LocalContext.current
    // Keyed only on the uri. The effect keeps the reference it was given at creation, and edits
    // reach it through that reference rather than by rebuilding the player.
    val player = remember(video.uri) {
        ExoPlayer.Builder(context)
            .setSeekBackIncrementMs(5_000)
            .setSeekForwardIncrementMs(5_000)
            .build()
            .apply {
                // The effect reads the reference on every frame, so edits show without a restart.
                setVideoEffects(listOf(SubtitleEraserGlEffect(liveShaderParamsRef)))
                setMediaItem(MediaItem.fromUri(video.uri))
                // Loops the clip so the preview keeps running while zones are tuned.
                repeatMode = Player.REPEAT_MODE_ONE
                // playWhenReady is left false, so the preview opens paused on its first frame.
                prepare()
            }
    }
    // Mirrors the player through the listener below and starts again at false for a new player.
    var isPlaying by remember(player) { mutableStateOf(false) }
    // Keyed on the player, so for a new video the listener is removed from the old player and that
    // player is released.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // A paused player shows no new frame by itself; seeking in place re-renders the current one
    // through the updated effect.
    LaunchedEffect(player, shaderRevision) {
        if (!player.isPlaying) player.seekTo(player.currentPosition)
    }

    // Falls back to 16:9 when a dimension is 0. A 1080×1920 clip gives 0.5625.
    val ratio = if (video.width > 0 && video.height > 0) video.width.toFloat() / video.height else 16f / 9f
    // The height is capped, and the inner box keeps the video's ratio inside it, centred with
    // black around it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight)
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // The SurfaceView, the hint and the overlay share this box, which has the video's aspect
        // ratio.
        Box(modifier = Modifier.aspectRatio(ratio)) {
            // AndroidView runs its factory once, so the key gives a new player its own
            // SurfaceView.
            key(player) {
                AndroidView(
                    factory = { SurfaceView(it).also(player::setVideoSurfaceView) },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Drawn under the overlay; it takes no touches, so drags reach the zones through it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(6.dp)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.75f), RoundedCornerShape(8.dp)),
            ) {
                if (shaderParams.mode == RemovalMode.STRIP_TRACK) {
                    ComposableSingletonsEditorScreen.stripHint()
                } else {
                    ComposableSingletonsEditorScreen.dragTip()
                }
            }
            // hidden follows bypassOriginal, so the zones vanish while the unprocessed frame is
            // shown.
            SubtitleMaskOverlay(
                mode = shaderParams.mode,
                regions = shaderParams.regions,
                selectedId = selectedRegionId,
                cropBottom = cropBottomFraction,
                hidden = shaderParams.bypassOriginal,
                onSelectRegion = onSelectRegion,
                onUpdateRegion = onUpdateRegion,
                onCropBottomChange = onSetCropBottomFraction,
            )
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Steps back 5 s, the increment set on the builder.
        IconButton(onClick = player::seekBack, content = ComposableSingletonsEditorScreen.stepBackIcon)
        // Decides from player.isPlaying at the moment of the click, while the icon follows the
        // isPlaying state.
        IconButton(onClick = { if (player.isPlaying) player.pause() else player.play() }) {
            Icon(
                if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                stringResource(if (isPlaying) R.string.editor_pause_cd else R.string.editor_play_cd),
            )
        }
        IconButton(onClick = player::seekForward, content = ComposableSingletonsEditorScreen.stepForwardIcon)
        Spacer(modifier = Modifier.weight(1f))
        // Before sets bypassOriginal, which makes the effect's drawFrame choose mode 0 and pass
        // frames through. After clears it.
        FilterChip(shaderParams.bypassOriginal, { onSetBypassOriginal(true) }, { Text(stringResource(R.string.editor_compare_before)) })
        Spacer(modifier = Modifier.width(8.dp))
        FilterChip(!shaderParams.bypassOriginal, { onSetBypassOriginal(false) }, { Text(stringResource(R.string.editor_compare_after)) })
    }
}

/**
 * Mode choice, then the settings of that mode: strength and feather for the three GL modes, crop
 * height for CROP_BOTTOM, and the soft-track count for STRIP_TRACK.
 */
@Composable
private fun ModeDeck(
    video: VideoInfo,
    shaderParams: EraserShaderParams,
    cropBottomFraction: Float,
    onSetRemovalMode: (RemovalMode) -> Unit,
    onSetStrength: (Float) -> Unit,
    onSetFeather: (Float) -> Unit,
    onSetCropBottomFraction: (Float) -> Unit,
) {
    // Scrolls sideways because the five chips may not fit the width.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Entries come in declaration order, and the tags read like mode_soft_blur.
        RemovalMode.entries.forEach { mode ->
            val title = when (mode) {
                RemovalMode.SMART_INPAINT -> R.string.mode_inpaint_title
                RemovalMode.SOFT_BLUR -> R.string.mode_blur_title
                RemovalMode.PIXEL_MOSAIC -> R.string.mode_mosaic_title
                RemovalMode.CROP_BOTTOM -> R.string.mode_crop_title
                RemovalMode.STRIP_TRACK -> R.string.mode_strip_title
            }
            FilterChip(
                selected = shaderParams.mode == mode,
                onClick = { onSetRemovalMode(mode) },
                label = { Text(stringResource(title)) },
                modifier = Modifier.testTag("mode_${mode.name.lowercase()}"),
            )
        }
    }
    // Only the chosen mode's settings show, and the three GL modes share the else branch.
    when (shaderParams.mode) {
        RemovalMode.CROP_BOTTOM -> {
            PercentSlider(
                label = R.string.editor_crop_height_label,
                value = cropBottomFraction,
                range = 0.05f..0.45f,
                onValueChange = onSetCropBottomFraction,
                tag = "crop_slider",
            )
            HintText(stringResource(R.string.editor_crop_hint))
        }
        RemovalMode.STRIP_TRACK -> HintText(
            if (video.softSubtitleTracks > 0) {
                stringResource(R.string.editor_soft_subs_found, video.softSubtitleTracks)
            } else {
                stringResource(R.string.editor_no_soft_subs)
            },
        )
        else -> {
            PercentSlider(
                label = R.string.editor_strength_label,
                value = shaderParams.strength,
                range = 0.15f..1f,
                onValueChange = onSetStrength,
                tag = "strength_slider",
            )
            PercentSlider(
                label = R.string.editor_feather_label,
                value = shaderParams.feather,
                range = 0f..1f,
                onValueChange = onSetFeather,
                tag = "feather_slider",
            )
        }
    }
}

/**
 * Zone chips, presets for the selected zone, and the add, delete and reset buttons. Add and delete
 * are disabled at the view model's limits of four and one zones.
 */
@Composable
private fun ZonesDeck(
    regions: List<MaskRegion>,
    selectedRegionId: String?,
    onSelectRegion: (String) -> Unit,
    onAddRegion: () -> Unit,
    onDeleteRegion: () -> Unit,
    onApplyPresetToSelected: (MaskPreset) -> Unit,
    onResetRegions: () -> Unit,
) {
    // The items are region indices, which the chip label turns into Zone 1, Zone 2 and so on.
    val chipItems = regions.indices.toList()
    // Remembered per onSelectRegion, so recompositions reuse one lambda while the callback stays
    // the same.
    val onSelectZone = remember(onSelectRegion) { { region: MaskRegion -> onSelectRegion(region.id) } }
    val chipItem = ZonesControlDeckChipItem(chipItems, regions, selectedRegionId.orEmpty(), onSelectZone)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            count = chipItems.size,
            key = ZonesControlDeckItemKey({ regions[it].id }, chipItems),
            contentType = ZonesControlDeckItemContentType(ZonesControlDeckDefaultContentType, chipItems),
        ) { index -> chipItem(this, index) }
    }

    // Computed once, with each preset paired with its index for PresetLabel.
    val presetItems = remember { MaskPreset.entries.mapIndexed { index, preset -> preset to index } }
    val presetItem = ZonesControlDeckPresetItem(presetItems, onApplyPresetToSelected)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            count = presetItems.size,
            key = ZonesControlDeckItemKey({ it.first }, presetItems),
            contentType = ZonesControlDeckItemContentType(ZonesControlDeckDefaultContentType, presetItems),
        ) { index -> presetItem(this, index) }
    }

    // Not horizontally scrollable, so performScrollTo on a button scrolls the deck itself.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onAddRegion, enabled = regions.size < 4, content = ComposableSingletonsEditorScreen.addZoneButton)
        OutlinedButton(onDeleteRegion, enabled = regions.size > 1, content = ComposableSingletonsEditorScreen.deleteZoneButton)
    }
    TextButton(onClick = onResetRegions, content = ComposableSingletonsEditorScreen.resetZonesButton)
}

/** Whole video or a custom range; the range slider is live only for a custom range. */
@Composable
private fun TimingDeck(
    durationMs: Long,
    shaderParams: EraserShaderParams,
    onSetUseTimeRange: (Boolean) -> Unit,
    onSetTimeRange: (Long, Long) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(!shaderParams.useTimeRange, { onSetUseTimeRange(false) }, { Text(stringResource(R.string.editor_whole_video)) })
        FilterChip(shaderParams.useTimeRange, { onSetUseTimeRange(true) }, { Text(stringResource(R.string.editor_custom_range)) })
    }
    // At least 1 ms, so an unknown duration still gives the slider a non-empty range. The end
    // defaults to Long.MAX_VALUE and is shown as the video's end.
    val duration = durationMs.coerceAtLeast(1L)
    // A start past the end of the video is pulled back to the end.
    val start = shaderParams.startTimeMs.coerceIn(0L, duration)
    // The end is kept between start and duration. With a 60 000 ms video, a start of 10 000 and an
    // end far beyond the video, the slider shows 10 000..60 000.
    val end = shaderParams.endTimeMs.coerceIn(start, duration)
    // Values convert back to whole milliseconds by truncation, so 1234.7 becomes 1234.
    RangeSlider(
        value = start.toFloat()..end.toFloat(),
        onValueChange = { onSetTimeRange(it.start.toLong(), it.endInclusive.toLong()) },
        modifier = Modifier.testTag("range_slider"),
        enabled = shaderParams.useTimeRange,
        valueRange = 0f..duration.toFloat(),
    )
    Row(modifier = Modifier.fillMaxWidth()) {
        // The labels show the clamped values, so they match the thumbs rather than the stored
        // values.
        Text(formatTime(start), style = MaterialTheme.typography.labelMedium)
        Spacer(modifier = Modifier.weight(1f))
        Text(formatTime(end), style = MaterialTheme.typography.labelMedium)
    }
    HintText(stringResource(R.string.editor_range_hint))
}

/**
 * Progress, result or error of the export; nothing while idle. The Error retry starts a new export
 * with the current settings.
 */
@Composable
private fun ExportPanel(
    exportState: ExportState,
    onStartExport: () -> Unit,
    onCancelExport: () -> Unit,
    onDismissExportResult: () -> Unit,
    onOpenPlayer: (ExportedVideo) -> Unit,
    onShare: (ExportedVideo) -> Unit,
) {
    // Returns before the Card, so an idle panel takes no space, and the Idle branch below never
    // draws anything.
    if (exportState == ExportState.Idle) return
    Card(Modifier.fillMaxWidth().padding(12.dp).testTag("export_panel")) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when (exportState) {
                ExportState.Idle -> Unit
                is ExportState.Processing -> {
                    val phase = when (exportState.phase) {
                        ExportPhase.PREPARING -> R.string.exporting_phase_prepare
                        ExportPhase.RENDERING -> R.string.exporting_phase_render
                        ExportPhase.SAVING -> R.string.exporting_phase_save
                    }
                    Text(stringResource(R.string.exporting_title), style = MaterialTheme.typography.titleMedium)
                    // The phase label and the percent, joined by a middle dot.
                    HintText("${stringResource(phase)} · ${exportState.progressPercent}%")
                    // The percent is scaled to the indicator's 0..1 range, so 42 becomes 0.42.
                    LinearProgressIndicator({ exportState.progressPercent / 100f }, Modifier.fillMaxWidth())
                    TextButton(onClick = onCancelExport, content = ComposableSingletonsEditorScreen.cancelExportButton)
                }
                is ExportState.Success -> {
                    Text(stringResource(R.string.export_done_title), style = MaterialTheme.typography.titleMedium)
                    HintText(stringResource(R.string.export_done_subtitle))
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Both buttons act on the video the finished export produced.
                        Button({ onOpenPlayer(exportState.exportedVideo) }, content = ComposableSingletonsEditorScreen.playResultButton)
                        OutlinedButton({ onShare(exportState.exportedVideo) }, content = ComposableSingletonsEditorScreen.shareResultButton)
                        TextButton(onClick = onDismissExportResult, content = ComposableSingletonsEditorScreen.doneButton)
                    }
                }
                is ExportState.Error -> {
                    Text(stringResource(R.string.export_error_title), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                    HintText(exportState.message)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onStartExport, content = ComposableSingletonsEditorScreen.retryButton)
                        TextButton(onClick = onDismissExportResult, content = ComposableSingletonsEditorScreen.cancelButton)
                    }
                }
            }
        }
    }
}

/** Labelled slider that shows its value as a whole percent. */
@Composable
private fun PercentSlider(
    label: Int,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    tag: String,
) {
    Column {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(label), modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
            // Rounded to the nearest whole percent, so 0.333 shows 33%.
            Text("${(value * 100f).roundToInt()}%", style = MaterialTheme.typography.labelLarge)
        }
        Slider(value, onValueChange, Modifier.testTag(tag), valueRange = range)
    }
}

/**
 * Small secondary text used for the hints and status lines.
 */
@Composable
private fun HintText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

/** m:ss, e.g. 83500 ms gives "1:23". */
private fun formatTime(ms: Long): String = "${ms / 60_000}:${(ms / 1_000 % 60).toString().padStart(2, '0')}"

/** Label of a zone chip: "Zone N", counting from 1. */
@Composable
internal fun ZonesControlDeckChipLabel(regionIndex: Int) {
    Text(stringResource(R.string.editor_zone_label, regionIndex + 1))
}

/** Label of a preset, by its position in [MaskPreset.entries]. */
@Composable
internal fun PresetLabel(presetIndex: Int) {
    // presetIndex must be a valid index into entries, or the lookup throws.
    val label = when (MaskPreset.entries[presetIndex]) {
        MaskPreset.BOTTOM_SUBTITLE -> R.string.editor_preset_bottom
        MaskPreset.DUAL_LINE -> R.string.editor_preset_dual
        MaskPreset.TOP_CAPTION -> R.string.editor_preset_top
        MaskPreset.WATERMARK -> R.string.editor_preset_corner
    }
    Text(stringResource(label), Modifier.padding(horizontal = 12.dp, vertical = 8.dp), style = MaterialTheme.typography.labelMedium)
}

/** Click action of a zone chip: selects its region. */
internal class ZoneSelectAction(
    private val onSelectRegion: (MaskRegion) -> Unit,
    private val region: MaskRegion,
) : () -> Unit {
    /**
     * Calls the callback with the region given at construction.
     */
    override fun invoke() = onSelectRegion(region)
}

/** Click action of a preset: applies it to the selected zone. */
internal class PresetApplyAction(
    private val onApplyPreset: (MaskPreset) -> Unit,
    private val preset: MaskPreset,
) : () -> Unit {
    /**
     * Passes the preset given at construction, and the callback decides which zone receives it.
     */
    override fun invoke() = onApplyPreset(preset)
}
