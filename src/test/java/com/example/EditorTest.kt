/*
 * Tests of the editor screen on a 360x760 dp phone. Each test launches, opens clip.mp4 (or
 * long.mp4) through Studio's picker, then drives the decks by test tag or text and checks
 * shaderParams and other fields of the view model's state. tap, setProgress and drag each scroll
 * or act on a node and then settle. exportAndWaitFor starts an export and waits up to 60 s for it
 * to leave Processing, because the export work runs on real threads.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.espresso.Espresso.pressBack
import com.example.model.ExportState
import com.example.model.MaskPreset
import com.example.model.MaskRegion
import com.example.model.RemovalMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The editor on a real small video, on a phone-sized screen: the decks, the overlay and export. */
@Config(qualifiers = "w360dp-h760dp")
class EditorTest : AppTest() {
    /**
     * A getter, so each read takes a fresh state snapshot after the last action.
     */
    private val params get() = state().shaderParams

    private fun tap(tag: String) {
        // performScrollTo brings the control on screen first, since deck controls can lie below
        // the fold on this short screen.
        compose.onNodeWithTag(tag).performScrollTo().performClick()
        settle()
    }

    private fun setProgress(tag: String, value: Float) {
        // The raw value goes to the slider's SetProgress action, so it is in that slider's own
        // units.
        compose.onNodeWithTag(tag).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        settle()
    }

    private fun drag(tag: String, by: Offset) {
        // Swipes from the node's centre by the offset in pixels; a negative y drags upward.
        compose.onNodeWithTag(tag).performTouchInput { swipe(center, center + by) }
        settle()
    }

    private fun exportAndWaitFor(text: String) {
        click("Export")
        // Checked right after the click, before any settle, while the Processing state is still
        // showing.
        compose.onNodeWithText("Exporting…").assertExists()
        settle(60_000) { state().exportState !is ExportState.Processing }
        compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun modeDeckSetsModeStrengthFeatherAndCrop() {
        launch()
        openEditor()
        setProgress("strength_slider", 0.5f)
        setProgress("feather_slider", 0.2f)
        assertEquals(0.5f to 0.2f, params.strength to params.feather)
        tap("mode_crop_bottom")
        setProgress("crop_slider", 0.3f)
        assertEquals(RemovalMode.CROP_BOTTOM to 0.3f, params.mode to state().cropBottomFraction)
        // Dragging the crop line up 20 px must raise the fraction above the 0.3 set by the slider.
        drag("crop_line_handle", Offset(0f, -20f))
        assertTrue(state().cropBottomFraction > 0.3f)
        tap("mode_strip_track")
        // Strip-track mode shows the no-tracks notice for clip.mp4, along with the mode's note.
        compose.onNodeWithText("No soft subtitle tracks found in this video.").assertExists()
        compose.onNodeWithText("Strip track removes soft subtitle tracks; the picture stays untouched.").assertExists()
    }

    @Test
    fun zonesDeckAndOverlayEditTheZones() {
        launch()
        openEditor()
        click("Zones")
        click("Add zone")
        // After one Add zone there are exactly two regions; the newly added second one is
        // selected.
        val (first, second) = params.regions
        assertEquals(second.id, state().selectedRegionId)
        tap("zone_chip_0")
        assertEquals(first.id, state().selectedRegionId)
        tap("preset_top_caption")
        // The preset replaces the region's geometry but keeps its id, and the selection stays on
        // it.
        assertEquals(MaskRegion.fromPreset(MaskPreset.TOP_CAPTION).copy(id = first.id), params.regions[0])
        assertEquals(first.id, state().selectedRegionId)
        // Dragging zone 1 selects it and moves it down, so its top grows.
        drag("mask_zone_1", Offset(0f, 40f))
        assertEquals(second.id, state().selectedRegionId)
        assertTrue(params.regions[1].top > second.top)
        val right = params.regions[1].right
        drag("mask_handle_bottom_right", Offset(-40f, 0f))
        assertTrue(params.regions[1].right < right)
        click("Add zone")
        click("Add zone")
        assertEquals(4, params.regions.size)
        click("Delete zone")
        assertEquals(3, params.regions.size)
        // Reset leaves a single region and selects it.
        click("Reset")
        assertEquals(1, params.regions.size)
        assertEquals(params.regions[0].id, state().selectedRegionId)
    }

    @Test
    fun timingDeckAndCompareSwitch() {
        launch()
        openEditor()
        click("Timing")
        click("Custom range")
        // Child 0 is the start thumb and child 1 the end thumb. The end 1550 is only 50 ms after
        // 1500, so the view model widens it to 1500 + 200 = 1700.
        compose.onNodeWithTag("range_slider").onChildAt(0).performSemanticsAction(SemanticsActions.SetProgress) { it(1500f) }
        compose.onNodeWithTag("range_slider").onChildAt(1).performSemanticsAction(SemanticsActions.SetProgress) { it(1550f) }
        settle()
        assertEquals(Triple(true, 1500L, 1700L), Triple(params.useTimeRange, params.startTimeMs, params.endTimeMs))
        // Before bypasses the effect and hides the mask overlay; After shows the overlay again.
        click("Before")
        assertTrue(params.bypassOriginal)
        compose.onNodeWithTag("mask_zone_0").assertDoesNotExist()
        click("After")
        compose.onNodeWithTag("mask_zone_0").assertExists()
    }

    @Test
    fun stripTrackExportSavesTheVideo() {
        launch()
        openEditor()
        tap("mode_strip_track")
        exportAndWaitFor("Export complete")
        // The cast throws unless the export reached Success.
        val saved = (state().exportState as ExportState.Success).exportedVideo
        assertTrue(saved.displayName.startsWith("SubErase_clip_"))
        // Exactly one row was stored, named as the state reports.
        assertEquals(listOf(saved.displayName), storedNames())
        click("Share")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity()).nextStartedActivity.action)
        click("Play")
        assertPlayerShows(saved.displayName)
        // The first back closes the player, Done leaves the result screen, and the second back
        // leaves the editor for the Exports tab check.
        pressBack()
        click("Done")
        pressBack()
        settle()
        openExportsTab()
        waitForText(saved.displayName)
        compose.onNodeWithText(saved.displayName).assertExists()
    }

    @Test
    fun gpuExportErrorShowsItsMessageAndRetryStartsAgain() {
        launch()
        openEditor()
        // In the default mode, without strip track, the export ends in Error here; the dialog
        // shows the state's message text.
        exportAndWaitFor("Export failed")
        compose.onNodeWithText((state().exportState as ExportState.Error).message).assertExists()
        click("Retry")
        // Retry starts a new export, which again ends in Error; Cancel then returns the state to
        // Idle.
        settle(60_000) { state().exportState is ExportState.Error }
        click("Cancel")
        assertEquals(ExportState.Idle, state().exportState)
    }

    @Test
    fun cancelOrBackStopsARunningExport() {
        launch()
        // long.mp4 keeps the export running, and the clicks in between do not settle, so Cancel
        // export and back both act on an export that is still in progress.
        openEditor("long.mp4")
        tap("mode_strip_track")
        compose.onNodeWithText("Export").performClick()
        click("Cancel export")
        assertEquals(ExportState.Idle, state().exportState)
        compose.onNodeWithText("Export").performClick()
        pressBack()
        // The condition is always false, so settle runs for the full 3 s and gives any late export
        // work time to finish before the checks.
        settle(3_000) { false }
        assertNull(state().activeVideo)
        assertEquals(ExportState.Idle, state().exportState)
        compose.onNodeWithText("Select video").assertExists()
        assertEquals(emptyList<String>(), storedNames())
    }
}
