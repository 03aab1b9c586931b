/*
 * Tests of the Studio screen: its hero texts and mode cards, carrying the chosen mode card into
 * the editor, the intents of both pickers, and the recent-exports row and its "View all" link.
 * Each test launches first, and most scroll the Studio list before acting, since the later
 * sections lie below the first screen.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBack
import com.example.model.RemovalMode
import org.junit.Assert.assertEquals
import org.junit.Test

class StudioTest : AppTest() {

    @Test
    fun showsTheHeroAndModes() {
        launch()
        listOf("STUDIO", "Erase burnt-in subtitles", "Select video", "Browse files").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // The modes section lies below the hero; the strip-track card lies further down still.
        scrollTo(hasText("Removal modes"))
        scrollTo(hasTestTag("mode_card_strip_track"))
        compose.onNodeWithText("Drops soft subtitle tracks without re-encoding").assertExists()
    }

    @Test
    fun theChosenModeCardIsTheEditorsStartMode() {
        launch()
        scrollTo(hasTestTag("mode_card_soft_blur"))
        compose.onNodeWithTag("mode_card_soft_blur").performClick()
        // Selecting soft blur deselects the smart inpaint card.
        compose.onNodeWithTag("mode_card_soft_blur").assertIsSelected()
        compose.onNodeWithTag("mode_card_smart_inpaint").assertIsNotSelected()
        scrollTo(hasText("Select video"))
        openEditor()
        // The editor opens in the mode whose card was chosen on Studio.
        assertEquals(RemovalMode.SOFT_BLUR, state().shaderParams.mode)
    }

    @Test
    fun bothPickersOpenTheEditor() {
        launch()
        val document = pick("Browse files", "clip.mp4")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.action)
        assertEquals(listOf("video/*"), document.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        waitForText("Export")
        // Back returns to Studio before the second pick.
        pressBack()
        settle()
        assertEquals("video/*", pick("Select video", "clip.mp4").type)
        waitForText("Export")
        assertEquals("clip.mp4", state().activeVideo?.displayName)
    }

    @Test
    fun recentRowOpensThePlayerAndViewAllTheExportsTab() {
        saveExport("recent.mp4")
        launch()
        scrollTo(hasText("recent.mp4"))
        click("recent.mp4")
        assertPlayerShows("recent.mp4")
        // After the player closes, View all switches to the Exports tab, whose header line is
        // checked.
        compose.onNodeWithContentDescription("Close player").performClick()
        click("View all")
        compose.onNodeWithText("Cleaned videos saved to Movies/SubErase").assertExists()
    }
}
