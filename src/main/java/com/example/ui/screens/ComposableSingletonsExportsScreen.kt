/*
 * Keeps the exports screen's constant slot content (icons, dialog text and button labels) as
 * composable lambdas in one object. Each lambda is created once and reused on every read. None
 * captures state, so each depends only on resources and the theme read during composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Refresh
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
 * A singleton whose vals are set up on first access and then shared by every caller.
 */
internal object ComposableSingletonsExportsScreen {

    // Refresh action icon.
    internal val refreshIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Rounded.Refresh,
            contentDescription = "Refresh exports",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // `LazyColumn` spacer, inside an `item { }` content lambda.
    internal val itemSpacer: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Delete-confirmation dialog title.
    internal val deleteDialogTitle: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.delete_dialog_title)
        )
    }

    /**
     * The label is tinted with the theme's error color, which marks the confirm action as
     * destructive next to the neutral cancelButton.
     */
    internal val confirmDeleteButton: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.action_confirm_delete),
            color = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Neutral label with no color override, so it keeps the default color supplied by its
     * container.
     */
    internal val cancelButton: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.action_cancel)
        )
    }

    // Per-row "share" export icon.
    internal val shareExportIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Rounded.Share,
            contentDescription = stringResource(R.string.action_share_export_cd),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // Per-row "delete" export icon.
    internal val deleteExportIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Rounded.DeleteOutline,
            contentDescription = stringResource(R.string.action_delete_export_cd),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    // "Go to Studio" button.
    internal val goStudioButton: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.action_go_studio)
        )
    }

}
