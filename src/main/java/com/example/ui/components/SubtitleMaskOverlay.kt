/*
 * Draws an editing overlay above a video frame and turns drags into new mask geometry, which it
 * reports to the caller. It stores no geometry of its own: every region and crop value comes in as
 * a fraction of the overlay size, and each drag sends an updated copy back through onUpdateRegion
 * or onCropBottomChange. In CROP_BOTTOM mode a single draggable cut line is shown; in other modes
 * each region is painted on one Canvas and gets its own draggable box. The selected region also
 * gets four corner handles for resizing. The caller must pass the updated values back in, since
 * each drag step starts from the last region or crop value it received.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.example.R
import com.example.model.MaskRegion
import com.example.model.RemovalMode
import kotlin.math.roundToInt

@Composable
fun SubtitleMaskOverlay(
    mode: RemovalMode,
    regions: List<MaskRegion>,
    selectedId: String?,
    cropBottom: Float,
    hidden: Boolean,
    onSelectRegion: (String) -> Unit,
    onUpdateRegion: (MaskRegion) -> Unit,
    onCropBottomChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed when hidden or in STRIP_TRACK mode, so no overlay draws and no drag
    // boxes catch touches.
    if (hidden || mode == RemovalMode.STRIP_TRACK) return

    // Theme colours are read here, in composable scope, because the Canvas draw lambdas below are
    // not composable and cannot read MaterialTheme.
    val primary = MaterialTheme.colorScheme.primary
    val secondary = MaterialTheme.colorScheme.secondary
    val mutedStroke = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    val danger = MaterialTheme.colorScheme.error

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // The floor of 1 pixel keeps the drag maths from dividing by zero when the layout has zero
        // width or height.
        val widthPx = with(density) { maxWidth.toPx() }.coerceAtLeast(1f)
        val heightPx = with(density) { maxHeight.toPx() }.coerceAtLeast(1f)

        if (mode == RemovalMode.CROP_BOTTOM) {
            CropBottomOverlay(
                cropBottom = cropBottom,
                widthPx = widthPx,
                heightPx = heightPx,
                secondary = secondary,
                danger = danger,
                onCropBottomChange = onCropBottomChange,
            )
        } else {
            // A single Canvas paints every region; the touch boxes that follow are laid out
            // separately on top of it.
            Canvas(modifier = Modifier.fillMaxSize()) {
                regions.forEach { region ->
                    val selected = region.id == selectedId
                    // Region fields are fractions of the overlay, so left 0.1 on a 1000 px wide
                    // canvas starts at 100 px.
                    val left = region.left * size.width
                    val top = region.top * size.height
                    val width = region.width * size.width
                    val height = region.height * size.height
                    val stroke = if (selected) primary else mutedStroke
                    // A faint fill, a little stronger for the selected region, shows the covered
                    // area.
                    drawRect(
                        color = stroke.copy(alpha = if (selected) 0.14f else 0.08f),
                        topLeft = Offset(left, top),
                        size = Size(width, height),
                    )
                    // The outline is solid and thicker when the region is selected; otherwise it
                    // is dashed at 10 px on and 8 px off.
                    drawRect(
                        color = stroke,
                        topLeft = Offset(left, top),
                        size = Size(width, height),
                        style = Stroke(
                            width = if (selected) 2.2.dp.toPx() else 1.4.dp.toPx(),
                            pathEffect = if (!selected) PathEffect.dashPathEffect(floatArrayOf(10f, 8f)) else null,
                        ),
                    )
                    if (selected) {
                        val right = left + width
                        val bottom = top + height
                        // A faint horizontal guide runs through the vertical middle of the
                        // selected region.
                        val midY = top + height * 0.5f
                        drawLine(
                            color = primary.copy(alpha = 0.25f),
                            start = Offset(left, midY),
                            end = Offset(right, midY),
                            strokeWidth = 1.dp.toPx(),
                        )
                        // The bracket arm is capped at 40% of the shorter side so the brackets do
                        // not meet on small regions: a region 30 px tall gets 12 px arms instead
                        // of the full 14 dp.
                        val arm = 14.dp.toPx().coerceAtMost(minOf(width, height) * 0.4f)
                        val cornerStroke = 3.5.dp.toPx()
                        drawLine(secondary, Offset(left, top), Offset(left + arm, top), cornerStroke)
                        drawLine(secondary, Offset(left, top), Offset(left, top + arm), cornerStroke)
                        drawLine(secondary, Offset(right, top), Offset(right - arm, top), cornerStroke)
                        drawLine(secondary, Offset(right, top), Offset(right, top + arm), cornerStroke)
                        drawLine(secondary, Offset(left, bottom), Offset(left + arm, bottom), cornerStroke)
                        drawLine(secondary, Offset(left, bottom), Offset(left, bottom - arm), cornerStroke)
                        drawLine(secondary, Offset(right, bottom), Offset(right - arm, bottom), cornerStroke)
                        drawLine(secondary, Offset(right, bottom), Offset(right, bottom - arm), cornerStroke)
                    }
                }
            }

            // Touch boxes come after the Canvas, so they sit above the drawing and receive drags.
            regions.forEachIndexed { index, region ->
                val currentRegion = rememberUpdatedState(region)
                val selected = region.id == selectedId
                val left = (region.left * widthPx).roundToInt()
                val top = (region.top * heightPx).roundToInt()
                // Box size has a 48 dp minimum so tiny regions stay easy to touch; the box can
                // then reach past the drawn rectangle on the right and bottom.
                val regionWidth = with(density) { (region.width * widthPx).toDp().coerceAtLeast(48.dp) }
                val regionHeight = with(density) { (region.height * heightPx).toDp().coerceAtLeast(48.dp) }

                Box(
                    modifier = Modifier
                        .offset { IntOffset(left, top) }
                        .size(regionWidth, regionHeight)
                        .testTag("mask_zone_$index")
                        .pointerInput(region.id, widthPx, heightPx) {
                            // Starting a drag selects the region, and each move shifts it without
                            // changing its size. Left and top are clamped so the region stays
                            // inside the frame: width 0.3 with left 0.65 plus a 0.1 delta becomes
                            // left 0.7 and right 1.0. Pixel deltas are divided by the overlay size
                            // to become fractions.
                            detectDragGestures(
                                onDragStart = { onSelectRegion(currentRegion.value.id) },
                                onDrag = { change, drag ->
                                    change.consume()
                                    val deltaX = drag.x / widthPx
                                    val deltaY = drag.y / heightPx
                                    val latest = currentRegion.value
                                    val widthFraction = latest.width
                                    val heightFraction = latest.height
                                    val nextLeft = (latest.left + deltaX).coerceIn(0f, 1f - widthFraction)
                                    val nextTop = (latest.top + deltaY).coerceIn(0f, 1f - heightFraction)
                                    val updated = latest.copy(
                                        left = nextLeft,
                                        top = nextTop,
                                        right = nextLeft + widthFraction,
                                        bottom = nextTop + heightFraction,
                                    )
                                    onUpdateRegion(updated)
                                },
                            )
                        },
                ) {
                    // The label badge sits at the top-left corner of the touch box and uses the
                    // primary colour when its region is selected.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(4.dp)
                            .background(
                                color = if (selected) primary else Color.Black.copy(alpha = 0.65f),
                                shape = RoundedCornerShape(6.dp),
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        // Zone numbers start at 1, so index 0 is shown as zone 1.
                        Text(
                            text = stringResource(R.string.editor_zone_label, index + 1),
                            color = if (selected) MaterialTheme.colorScheme.onPrimary else Color.White,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // Corner resize handles, centred on each corner of the selected region
                if (selected) {
                    // Each handle is a 48 dp square; the radius in pixels is subtracted from the
                    // corner position so the square is centred on the corner.
                    val handleSize = 48.dp
                    val handleRadius = (with(density) { handleSize.toPx() } / 2f).roundToInt()
                    val handlePositions = listOf(
                        DragHandle.TOP_LEFT to ((region.left * widthPx).roundToInt() to (region.top * heightPx).roundToInt()),
                        DragHandle.TOP_RIGHT to ((region.right * widthPx).roundToInt() to (region.top * heightPx).roundToInt()),
                        DragHandle.BOTTOM_LEFT to ((region.left * widthPx).roundToInt() to (region.bottom * heightPx).roundToInt()),
                        DragHandle.BOTTOM_RIGHT to ((region.right * widthPx).roundToInt() to (region.bottom * heightPx).roundToInt()),
                    )
                    // The raised z-index puts the handles above every zone box, later zones
                    // included, so they take touches first where they overlap a zone.
                    handlePositions.forEach { (handle, position) ->
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(position.first - handleRadius, position.second - handleRadius) }
                                .size(handleSize)
                                .zIndex(1f)
                                .testTag("mask_handle_${handle.name.lowercase()}")
                                .pointerInput(region.id, handle, widthPx, heightPx) {
                                    // Each corner handle moves the two edges that meet at it, and
                                    // the opposite edges stay put. The minimum size is 0.08 of the
                                    // width and 0.05 of the height: with right at 0.5, a top-left
                                    // drag cannot push left past 0.42. The region is not
                                    // re-selected here, because handles exist only for the region
                                    // that is already selected.
                                    detectDragGestures { change, drag ->
                                        change.consume()
                                        val deltaX = drag.x / widthPx
                                        val deltaY = drag.y / heightPx
                                        val latest = currentRegion.value
                                        val updated = when (handle) {
                                            DragHandle.TOP_LEFT -> latest.copy(
                                                left = (latest.left + deltaX).coerceIn(0f, latest.right - 0.08f),
                                                top = (latest.top + deltaY).coerceIn(0f, latest.bottom - 0.05f),
                                            )
                                            DragHandle.TOP_RIGHT -> latest.copy(
                                                right = (latest.right + deltaX).coerceIn(latest.left + 0.08f, 1f),
                                                top = (latest.top + deltaY).coerceIn(0f, latest.bottom - 0.05f),
                                            )
                                            DragHandle.BOTTOM_LEFT -> latest.copy(
                                                left = (latest.left + deltaX).coerceIn(0f, latest.right - 0.08f),
                                                bottom = (latest.bottom + deltaY).coerceIn(latest.top + 0.05f, 1f),
                                            )
                                            DragHandle.BOTTOM_RIGHT -> latest.copy(
                                                right = (latest.right + deltaX).coerceIn(latest.left + 0.08f, 1f),
                                                bottom = (latest.bottom + deltaY).coerceIn(latest.top + 0.05f, 1f),
                                            )
                                            // MOVE is not in the handle list, so this branch
                                            // returns the region unchanged and only keeps the when
                                            // complete.
                                            DragHandle.MOVE -> latest
                                        }
                                        // This fires on every drag event. The next event builds on
                                        // the new geometry only after the caller recomposes with
                                        // the updated region.
                                        onUpdateRegion(updated)
                                    }
                                },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shades the bottom cropBottom fraction of the frame and shows a full-width handle on the cut
 * line. Dragging the handle changes the crop amount.
 */
@Composable
private fun CropBottomOverlay(
    cropBottom: Float,
    widthPx: Float,
    heightPx: Float,
    secondary: Color,
    danger: Color,
    onCropBottomChange: (Float) -> Unit,
) {
    // The gesture is keyed only on heightPx, so this delegate supplies the newest crop value
    // inside the long-running drag lambda.
    val currentCrop by rememberUpdatedState(cropBottom)
    val density = LocalDensity.current
    // The cut line sits at this distance from the top: cropBottom 0.2 on a 1000 px overlay puts it
    // at 800 px.
    val cutY = (1f - cropBottom) * heightPx

    Canvas(modifier = Modifier.fillMaxSize()) {
        val top = size.height * (1f - cropBottom)
        // A dark scrim goes down first and a faint error tint is layered over it, marking the
        // strip that will be removed.
        drawRect(
            Color.Black.copy(alpha = 0.68f),
            topLeft = Offset(0f, top),
            size = Size(size.width, size.height - top),
        )
        drawRect(
            danger.copy(alpha = 0.14f),
            topLeft = Offset(0f, top),
            size = Size(size.width, size.height - top),
        )
        drawLine(
            color = secondary,
            start = Offset(0f, top),
            end = Offset(size.width, top),
            strokeWidth = 2.5.dp.toPx(),
        )
    }

    val handleSize = 48.dp
    val handleSizePx = with(density) { handleSize.toPx() }
    // The handle is a strip as wide as the overlay and 48 dp tall, centred on the cut line, so a
    // touch anywhere along the line grabs it.
    Box(
        modifier = Modifier
            .offset { IntOffset(0, (cutY - handleSizePx / 2f).roundToInt()) }
            .size(width = with(density) { widthPx.toDp() }, height = handleSize)
            .testTag("crop_line_handle")
            .pointerInput(heightPx) {
                detectDragGestures { change, drag ->
                    change.consume()
                    // Dragging up gives a negative y, and this is negated so upward drags grow the
                    // crop: -50 px on a 1000 px overlay adds 0.05.
                    val deltaFraction = -(drag.y / heightPx)
                    // The crop stays between 5% and 45% of the height, whatever the drag distance.
                    val updated = (currentCrop + deltaFraction).coerceIn(0.05f, 0.45f)
                    onCropBottomChange(updated)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .background(secondary, RoundedCornerShape(99.dp))
                .padding(horizontal = 12.dp, vertical = 3.dp),
        ) {
            // The label shows the current crop as a whole percentage, for example 0.234 is shown
            // as 23%.
            Text(
                text = "CROP ${(100f * cropBottom).roundToInt()}%",
                color = MaterialTheme.colorScheme.onSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
