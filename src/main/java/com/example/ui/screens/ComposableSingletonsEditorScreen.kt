/*
 * Holds the editor screen's fixed slot content (icons, labels and button rows) as composable
 * lambdas kept in vals of one object, so each lambda is built once and the same instance is
 * returned on every read. None of them takes parameters or captures state. Each one reads string
 * resources and the current MaterialTheme only when it is composed, so text follows locale changes
 * and colors follow theme changes without a new lambda. The plain `() -> Unit` values suit icon or
 * label slots, and the `RowScope` ones are laid out as content inside a row, such as a button.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Forward5
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay5
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.R

/**
 * Being a Kotlin object, its vals are initialized once, on first access, and are shared by every
 * caller after that.
 */
internal object ComposableSingletonsEditorScreen {

    // Drag tip label.
    internal val dragTip: @Composable () -> Unit = {
        Text(
            stringResource(R.string.editor_drag_tip),
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * The auto-mirrored arrow flips direction under right-to-left layouts. Its content description
     * comes from a resource, so screen readers announce a localized label. It is tinted
     * onBackground, unlike the step icons, which use onSurfaceVariant.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            stringResource(R.string.editor_back_cd),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    // `RowScope` content of the Export button.
    internal val exportButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.editor_export),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Replay icon whose description comes from a resource. It uses the same onSurfaceVariant tint
     * as stepForwardIcon, so the two step controls look alike.
     */
    internal val stepBackIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.Replay5,
                stringResource(R.string.editor_step_back_cd),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

    /**
     * Mirror of stepBackIcon, built with the Forward5 icon and its own description string.
     */
    internal val stepForwardIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.Forward5,
                stringResource(R.string.editor_step_forward_cd),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

    /**
     * Hint text with 14.dp padding on every side. Its color and style are read from the theme each
     * time it is composed.
     */
    internal val stripHint: @Composable () -> Unit = {
        Text(
            stringResource(R.string.editor_strip_hint),
            Modifier.padding(14.dp),
            MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // `RowScope` content of the "Add zone" button.
    internal val addZoneButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            stringResource(R.string.editor_add_zone),
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * Row content: an 18.dp icon, a 6.dp gap, then the label. The Text has no style of its own, so
     * it takes the text style supplied by the enclosing composition. The icon has a null
     * description because the label beside it already names the action.
     */
    internal val deleteZoneButton: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.DeleteOutline, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.editor_delete_zone))
        }

    /**
     * Uses the same 18.dp icon and 6.dp gap layout as deleteZoneButton, and the same null
     * description for the same reason.
     */
    internal val resetZonesButton: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.RestartAlt, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.editor_reset_zones))
        }

    /**
     * Text-only label with no icon or style, so it takes the surrounding text style.
     */
    internal val cancelExportButton: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.action_cancel_export))
        }

    /**
     * The play icon has no size modifier, so it keeps the Material3 default of 24.dp, which is
     * larger than the 18.dp icons in the other button rows.
     */
    internal val playResultButton: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.PlayArrow, null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.action_play_result))
        }

    /**
     * Same 18.dp icon and 6.dp gap layout as the zone buttons, labelled from a resource.
     */
    internal val shareResultButton: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.Share, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.action_share_result))
        }

    /**
     * Plain resource label with no icon.
     */
    internal val doneButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_done))
    }

    /**
     * A separate val from the cancelButton in the exports object, although both read
     * R.string.action_cancel.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    /**
     * Plain resource label with no icon, built like doneButton.
     */
    internal val retryButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_retry))
    }

}
