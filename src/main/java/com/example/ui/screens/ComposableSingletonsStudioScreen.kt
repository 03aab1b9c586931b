/*
 * Keeps the studio screen's constant pieces of UI (an action label, a list spacer, a badge and two
 * icon-plus-text buttons) as composable lambdas in one object. Each lambda is built once and the
 * same instance is returned every time it is read. They capture nothing and read only resources
 * and MaterialTheme during composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.R

/**
 * The vals of this singleton are initialized on its first access and shared by every caller after
 * that.
 */
internal object ComposableSingletonsStudioScreen {

    // "View all" action.
    internal val viewAllButton: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.action_view_all)
        )
    }

    // `LazyColumn` spacer, inside the `item { }` content lambda.
    internal val itemSpacer: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    // "STUDIO" badge.
    internal val studioBadge: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.studio_badge),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * Row content: a 20.dp icon, an 8.dp gap, then a labelLarge label. The icon's description is
     * null because the label already names the action.
     */
    internal val selectVideoButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Rounded.VideoLibrary,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.action_select_video),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Uses a slightly smaller layout than selectVideoButton, with a 19.dp icon and a 6.dp gap.
     * maxLines = 1 keeps the label on a single line, so a long translation is cut off instead of
     * making the button taller.
     */
    internal val browseFilesButton: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Rounded.FolderOpen,
            contentDescription = null,
            modifier = Modifier.size(19.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.action_browse_files),
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge
        )
    }

}
