/*
 * Holds all editor and exports-screen state in one immutable SubEraseUiState behind a StateFlow,
 * and changes it only through atomic update calls. Opening a video inspects it and builds default
 * eraser parameters with a single bottom-subtitle region. Every later parameter or region edit
 * goes through updateShaderParams, which mirrors the new params into liveShaderParamsRef and bumps
 * shaderRevision. VideoExportEngine runs exports and reports back through callbacks that write
 * progress, success or error into exportState. The exports list and thumbnails are reloaded from
 * ExportsRepository at creation, when the exports tab is selected, after a successful export and
 * when the editor closes.
 */
package com.example.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ExportsRepository
import com.example.engine.VideoAnalyzer
import com.example.engine.VideoExportEngine
import com.example.model.EraserShaderParams
import com.example.model.ExportState
import com.example.model.ExportedVideo
import com.example.model.MaskPreset
import com.example.model.MaskRegion
import com.example.model.RemovalMode
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SubEraseViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ExportsRepository(application)
    private val exportEngine = VideoExportEngine(application, viewModelScope)

    // Latest shader params, shared with readers outside the UI state flow
    val liveShaderParamsRef = AtomicReference<EraserShaderParams>(EraserShaderParams())

    private val _uiState = MutableStateFlow(SubEraseUiState())
    val uiState: StateFlow<SubEraseUiState> = _uiState.asStateFlow()

    init {
        // Loads the exports list as soon as the ViewModel exists, so the exports tab has data
        // before any tab switch.
        refreshExports()
    }

    fun selectTab(tab: MainTab) {
        _uiState.update { it.copy(activeTab = tab) }
        if (tab == MainTab.EXPORTS) refreshExports()
    }

    fun setPreferredStartMode(mode: RemovalMode) {
        _uiState.update { it.copy(preferredStartMode = mode) }
    }

    fun openVideo(uri: Uri) {
        viewModelScope.launch {
            // Sets the loading flag and clears any earlier error before inspecting; the catch
            // branch clears the loading flag again on failure.
            _uiState.update { it.copy(isLoadingVideo = true, videoLoadError = null) }
            try {
                val info = VideoAnalyzer.inspect(getApplication(), uri)
                val defaultRegion = MaskRegion.fromPreset(MaskPreset.BOTTOM_SUBTITLE)
                // Uses the mode chosen earlier through setPreferredStartMode, and the time range
                // initially spans the whole video, from 0 to durationMs.
                val initialMode = _uiState.value.preferredStartMode
                val defaultParams = EraserShaderParams(
                    mode = initialMode,
                    regions = listOf(defaultRegion),
                    strength = 0.85f,
                    feather = 0.35f,
                    useTimeRange = false,
                    startTimeMs = 0L,
                    endTimeMs = info.durationMs,
                    bypassOriginal = false
                )
                // This path does not use updateShaderParams, so it sets the shared reference and
                // bumps shaderRevision itself; without this, readers of the reference would keep
                // the previous video's params.
                liveShaderParamsRef.set(defaultParams)
                _uiState.update {
                    it.copy(
                        isLoadingVideo = false,
                        activeVideo = info,
                        shaderParams = defaultParams,
                        selectedRegionId = defaultRegion.id,
                        cropBottomFraction = 0.16f,
                        exportState = ExportState.Idle,
                        shaderRevision = it.shaderRevision + 1
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoadingVideo = false,
                        videoLoadError = e.localizedMessage ?: "Unable to open selected video"
                    )
                }
            }
        }
    }

    fun closeEditor() {
        // Cancels any running export before dropping the video, and resets exportState to Idle in
        // the same update.
        exportEngine.cancelExport()
        _uiState.update { it.copy(activeVideo = null, exportState = ExportState.Idle, videoLoadError = null) }
        refreshExports()
    }

    fun dismissVideoError() {
        _uiState.update { it.copy(videoLoadError = null) }
    }

    fun setRemovalMode(mode: RemovalMode) {
        updateShaderParams { it.copy(mode = mode, bypassOriginal = false) }
    }

    fun setStrength(strength: Float) {
        // Strength stays within 0.15 to 1.0, so a slider value of 0.05 is stored as 0.15.
        updateShaderParams { it.copy(strength = strength.coerceIn(0.15f, 1.0f)) }
    }

    fun setFeather(feather: Float) {
        updateShaderParams { it.copy(feather = feather.coerceIn(0.0f, 1.0f)) }
    }

    fun setCropBottomFraction(fraction: Float) {
        // The crop fraction lives outside the shader params, so changing it neither touches
        // liveShaderParamsRef nor bumps shaderRevision.
        _uiState.update { it.copy(cropBottomFraction = fraction.coerceIn(0.05f, 0.45f)) }
    }

    fun setBypassOriginal(bypass: Boolean) {
        updateShaderParams { it.copy(bypassOriginal = bypass) }
    }

    fun setUseTimeRange(enabled: Boolean) {
        // Falls back to 10000 ms when no video is open.
        val dur = _uiState.value.activeVideo?.durationMs ?: 10000L
        // Pulls the start into 0..dur and resets the end to dur when it is non-positive or past
        // the end. For example, with dur 8000 an end of 9000 becomes 8000.
        updateShaderParams {
            it.copy(
                useTimeRange = enabled,
                startTimeMs = it.startTimeMs.coerceIn(0L, dur),
                endTimeMs = if (it.endTimeMs <= 0L || it.endTimeMs > dur) dur else it.endTimeMs
            )
        }
    }

    fun setTimeRange(startMs: Long, endMs: Long) {
        val dur = _uiState.value.activeVideo?.durationMs ?: 10000L
        // Keeps at least 200 ms between start and end where the duration allows it. With dur
        // 10000, start 9950 and end 9000, the start becomes 9800 and the end becomes 10000. With
        // dur 150, both bounds collapse, giving 0 and 150.
        val cleanStart = startMs.coerceIn(0L, (dur - 200L).coerceAtLeast(0L))
        val cleanEnd = endMs.coerceIn((cleanStart + 200L).coerceAtMost(dur), dur)
        updateShaderParams {
            it.copy(startTimeMs = cleanStart, endTimeMs = cleanEnd)
        }
    }

    fun selectRegion(regionId: String) {
        _uiState.update { it.copy(selectedRegionId = regionId) }
    }

    fun updateRegion(updated: MaskRegion) {
        // The region is clamped before it is stored. It replaces the entry with the same id; an id
        // that is not in the list leaves the list unchanged.
        val safeUpdated = updated.clamped()
        updateShaderParams { params ->
            params.copy(
                regions = params.regions.map { r ->
                    if (r.id == safeUpdated.id) safeUpdated else r
                }
            )
        }
    }

    fun addRegion() {
        val current = _uiState.value.shaderParams.regions
        // At most four regions are allowed.
        if (current.size >= 4) return
        
        // The preset depends on the current count: 1 gives TOP_CAPTION, 2 gives WATERMARK, and 0
        // or 3 give DUAL_LINE.
        val defaultPreset = when (current.size) {
            1 -> MaskPreset.TOP_CAPTION
            2 -> MaskPreset.WATERMARK
            else -> MaskPreset.DUAL_LINE
        }
        val newRegion = MaskRegion.fromPreset(defaultPreset)
        updateShaderParams { it.copy(regions = it.regions + newRegion) }
        _uiState.update { it.copy(selectedRegionId = newRegion.id) }
    }

    fun deleteSelectedRegion() {
        val state = _uiState.value
        val currentRegions = state.shaderParams.regions
        if (currentRegions.size <= 1) return // Must have minimum one region
        
        // With no selection, the last region is deleted. A selected id that is not in the list
        // removes nothing, but the selection still moves to the last remaining region.
        val targetId = state.selectedRegionId ?: currentRegions.last().id
        val updatedList = currentRegions.filter { it.id != targetId }
        updateShaderParams { it.copy(regions = updatedList) }
        _uiState.update { it.copy(selectedRegionId = updatedList.lastOrNull()?.id) }
    }

    fun applyPresetToSelected(preset: MaskPreset) {
        val state = _uiState.value
        // Targets the selection, or else the first region. The target is null only when the list
        // is empty, and then the preset becomes the only region.
        val targetId = state.selectedRegionId ?: state.shaderParams.regions.firstOrNull()?.id
        val newTemplate = MaskRegion.fromPreset(preset)
        
        if (targetId == null) {
            updateShaderParams { it.copy(regions = listOf(newTemplate)) }
            _uiState.update { it.copy(selectedRegionId = newTemplate.id) }
        } else {
            // Keeping the id means selectedRegionId still points at the replaced region.
            updateShaderParams { params ->
                params.copy(
                    regions = params.regions.map { r ->
                        if (r.id == targetId) {
                            newTemplate.copy(id = r.id) // keep the existing region id
                        } else r
                    }
                )
            }
        }
    }

    fun resetRegions() {
        // Restores the same region, strength, feather and crop defaults that openVideo uses, while
        // keeping the mode and time range.
        val defaultRegion = MaskRegion.fromPreset(MaskPreset.BOTTOM_SUBTITLE)
        updateShaderParams {
            it.copy(regions = listOf(defaultRegion), strength = 0.85f, feather = 0.35f, bypassOriginal = false)
        }
        _uiState.update { it.copy(selectedRegionId = defaultRegion.id, cropBottomFraction = 0.16f) }
    }

    fun startExport() {
        // Does nothing without an open video.
        val video = _uiState.value.activeVideo ?: return
        // The params are captured once, so edits made during the export do not change the mode
        // that is reported in the Success state.
        val params = _uiState.value.shaderParams
        val cropFraction = _uiState.value.cropBottomFraction

        exportEngine.startExport(
            video,
            params,
            cropFraction,
            { progress, stage ->
                _uiState.update { it.copy(exportState = ExportState.Processing(progress, stage)) }
            },
            { exportedVideo ->
                _uiState.update { it.copy(exportState = ExportState.Success(exportedVideo, params.mode)) }
                // Reloads the list so the new file appears with its thumbnail.
                refreshExports()
            },
            { error ->
                _uiState.update { it.copy(exportState = ExportState.Error(error)) }
            }
        )
    }

    fun cancelExport() {
        exportEngine.cancelExport()
        // The state becomes Idle at once, without waiting for the engine.
        _uiState.update { it.copy(exportState = ExportState.Idle) }
    }

    fun dismissExportResult() {
        _uiState.update { it.copy(exportState = ExportState.Idle) }
    }

    fun refreshExports() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingExports = true) }
            val videos = repository.loadExports()
            _uiState.update { it.copy(exports = videos, isLoadingExports = false) }
            // Load thumbnails that are not cached yet
            videos.forEach { video ->
                if (!_uiState.value.thumbnails.containsKey(video.id)) {
                    launch {
                        val bmp = repository.loadThumbnail(video)
                        if (bmp != null) {
                            // Merges into the latest state inside update, so parallel thumbnail
                            // loads do not overwrite each other's entries.
                            _uiState.update { state ->
                                val updatedMap = state.thumbnails + (video.id to bmp)
                                state.copy(thumbnails = updatedMap)
                            }
                        }
                    }
                }
            }
        }
    }

    fun openExportPlayer(video: ExportedVideo) {
        _uiState.update { it.copy(playingExport = video) }
    }

    fun closeExportPlayer() {
        _uiState.update { it.copy(playingExport = null) }
    }

    fun requestDeleteExport(video: ExportedVideo) {
        _uiState.update { it.copy(pendingDeleteExport = video) }
    }

    fun cancelDeleteExport() {
        _uiState.update { it.copy(pendingDeleteExport = null) }
    }

    fun confirmDeleteExport() {
        val target = _uiState.value.pendingDeleteExport ?: return
        // The pending item is cleared before the asynchronous delete, so the confirmation closes
        // immediately.
        _uiState.update { it.copy(pendingDeleteExport = null) }
        viewModelScope.launch {
            val success = repository.deleteExport(target)
            if (success) {
                // On success, the item and its thumbnail are removed locally without reloading
                // from the repository.
                _uiState.update { state ->
                    state.copy(
                        exports = state.exports.filter { it.id != target.id },
                        thumbnails = state.thumbnails - target.id
                    )
                }
            } else {
                refreshExports() // fallback sync
            }
        }
    }

    fun createShareIntent(video: ExportedVideo): Intent = repository.createShareIntent(video)

    /**
     * The single path for shader edits. The transform is applied to the current state inside
     * update, the result is published to liveShaderParamsRef, and shaderRevision is bumped so
     * observers see every change. The update lambda can run more than once under contention.
     */
    private fun updateShaderParams(transform: (EraserShaderParams) -> EraserShaderParams) {
        _uiState.update { state ->
            val nextParams = transform(state.shaderParams)
            liveShaderParamsRef.set(nextParams)
            state.copy(
                shaderParams = nextParams,
                shaderRevision = state.shaderRevision + 1
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any running export when the ViewModel is cleared.
        exportEngine.cancelExport()
    }
}
