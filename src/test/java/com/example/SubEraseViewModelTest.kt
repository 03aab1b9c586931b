/*
 * Unit tests of SubEraseViewModel's clamping and zone rules, called directly with no activity or
 * UI. Each test reads uiState and shaderParams after each call, so every check sees the state left
 * by the call before it.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.model.MaskPreset
import com.example.model.MaskRegion
import com.example.viewmodel.SubEraseViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The editing rules that the decks rest on; without a video the view model assumes 10 s. */
@RunWith(RobolectricTestRunner::class)
class SubEraseViewModelTest {
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh model with no video
     * loaded.
     */
    private val model = SubEraseViewModel(ApplicationProvider.getApplicationContext())
    private val state get() = model.uiState.value
    private val params get() = state.shaderParams

    @Test
    fun slidersAreClampedAndReachTheLiveParams() {
        model.setStrength(0f)
        // Strength has a floor of 0.15.
        assertEquals(0.15f, params.strength)
        model.setStrength(3f)
        model.setFeather(-1f)
        // liveShaderParamsRef gets the same clamped values: strength 3 becomes 1 and feather -1
        // becomes 0.
        assertEquals(1f, model.liveShaderParamsRef.get().strength)
        assertEquals(0f, model.liveShaderParamsRef.get().feather)
        model.setCropBottomFraction(0.9f)
        // The crop fraction stays within 0.05 to 0.45.
        assertEquals(0.45f, state.cropBottomFraction)
        model.setCropBottomFraction(0f)
        assertEquals(0.05f, state.cropBottomFraction)
    }

    @Test
    fun zonesStayBetweenOneAndFourAndPresetsKeepTheSelection() {
        // Five adds stop at four zones, and the last one added is selected.
        repeat(5) { model.addRegion() }
        assertEquals(4, params.regions.size)
        assertEquals(params.regions.last().id, state.selectedRegionId)
        val selected = params.regions[1].id
        model.selectRegion(selected)
        model.applyPresetToSelected(MaskPreset.WATERMARK)
        assertEquals(MaskRegion.fromPreset(MaskPreset.WATERMARK).copy(id = selected), params.regions[1])
        assertEquals(selected, state.selectedRegionId)
        // Five deletes stop at one zone.
        repeat(5) { model.deleteSelectedRegion() }
        assertEquals(1, params.regions.size)
        model.updateRegion(params.regions[0].copy(left = 0.99f))
        // A left edge of 0.99 is clamped to 0.92.
        assertEquals(0.92f, params.regions[0].left)
        model.setStrength(0.5f)
        // Reset also restores strength from 0.5 to 0.85 and brings back the single bottom-subtitle
        // preset.
        model.resetRegions()
        assertEquals(listOf(MaskRegion.fromPreset(MaskPreset.BOTTOM_SUBTITLE).copy(id = params.regions[0].id)), params.regions)
        assertEquals(0.85f, params.strength)
        assertEquals(params.regions[0].id, state.selectedRegionId)
    }

    @Test
    fun timeRangeKeepsAtLeast200MsInsideTheVideo() {
        model.setUseTimeRange(true)
        // Turning the range on sets its end to the 10 s assumed without a video.
        assertEquals(true to 10000L, params.useTimeRange to params.endTimeMs)
        model.setTimeRange(9950, 9960)
        // A 10 ms span near the end becomes 200 ms and is shifted back inside the video:
        // 9950..9960 turns into 9800..10000.
        assertEquals(9800L to 10000L, params.startTimeMs to params.endTimeMs)
        model.setTimeRange(3000, 3100)
        // Away from the end, only the end moves: 3000..3100 becomes 3000..3200.
        assertEquals(3000L to 3200L, params.startTimeMs to params.endTimeMs)
    }
}
