/*
 * Tests the export player: it is opened from an Exports row, shares through a chooser, and closes
 * both by its Close button and by back, each time returning to the Exports list.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayerTest : AppTest() {

    @Test
    fun playerShowsTheExportSharesItAndClosesByButtonAndBack() {
        saveExport("played.mp4")
        launch()
        openExportsTab()
        compose.onNodeWithContentDescription("Play export").performClick()
        settle()
        assertPlayerShows("played.mp4")
        // Scoped to the modal, because the list row also has a "Share export" button.
        compose.onNode(hasContentDescription("Share export") and hasAnyAncestor(hasTestTag("player_modal"))).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity()).nextStartedActivity.action)
        // Close removes the modal, and the list row is visible again underneath it.
        compose.onNodeWithContentDescription("Close player").performClick()
        settle()
        compose.onNodeWithTag("player_modal").assertDoesNotExist()
        compose.onNodeWithText("played.mp4").assertExists()
        compose.onNodeWithContentDescription("Play export").performClick()
        settle()
        // Back also closes the modal, and the Exports header is still shown, so back closed only
        // the player.
        pressBack()
        settle()
        compose.onNodeWithTag("player_modal").assertDoesNotExist()
        compose.onNodeWithText("Cleaned videos saved to Movies/SubErase").assertExists()
    }
}
