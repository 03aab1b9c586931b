/*
 * Plays one exported video full screen. One ExoPlayer is created per export uri and drawn into a
 * TextureView sized to the export's aspect ratio. A top bar holds the name and the share and close
 * buttons. Share and close only call back, and the caller decides what they do.
 */
package com.example.ui.components

import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.R
import com.example.model.ExportedVideo

/**
 * Full-screen player drawn over the current content. The empty pointerInput keeps touches from
 * reaching the screen below, and back calls onClose through BackHandler. The player starts at
 * once and is released when the modal leaves composition.
 */
@Composable
fun VideoPlayerModal(
    export: ExportedVideo,
    onShare: (ExportedVideo) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the uri, so a different export builds a new player, and the DisposableEffect below,
    // keyed on the player, releases the old one.
    val player = remember(export.uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(export.uri))
            // Set before prepare, so playback starts as soon as the first frames are ready.
            playWhenReady = true
            prepare()
        }
    }
    DisposableEffect(player) { onDispose { player.release() } }
    BackHandler(onBack = onClose)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {}
            .testTag("player_modal")
    ) {
        // Unknown dimensions fall back to 16:9.
        val ratio = if (export.width > 0 && export.height > 0) export.width.toFloat() / export.height else 16f / 9f
        // AndroidView runs its factory only once, so keying on the player gives a new player a
        // fresh TextureView to attach to.
        key(player) {
            AndroidView(
                factory = { TextureView(it).also(player::setVideoTextureView) },
                modifier = Modifier.align(Alignment.Center).aspectRatio(ratio)
            )
        }
        // Drawn after the video, so it sits on top. The safe-drawing padding keeps the buttons
        // clear of the status bar and cutouts.
        Row(
            modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.safeDrawing).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the width the buttons leave, so a long name is cut with an ellipsis instead of
            // pushing the buttons off screen.
            Text(
                text = export.displayName,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium
            )
            // Passes the export itself, so the caller can share it without looking it up.
            IconButton(onClick = { onShare(export) }) {
                Icon(Icons.Rounded.Share, contentDescription = stringResource(R.string.action_share_export_cd), tint = Color.White)
            }
            IconButton(onClick = onClose) {
                Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.player_close_cd), tint = Color.White)
            }
        }
    }
}
