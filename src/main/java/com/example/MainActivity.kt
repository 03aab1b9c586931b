/*
 * Hosts the whole Compose UI in one activity and routes state and events through
 * SubEraseViewModel. SubEraseApp collects uiState and shows one of two views: the full-screen
 * editor while a video is open, or a tabbed shell with Studio and Exports screens. The shell uses
 * a bottom bar on narrow windows and a side rail on wide ones. Screens get plain state values plus
 * model method references, so each action goes to the model and comes back as a new uiState.
 * Picked video URIs enter through two launchers that both call openVideo, and load errors leave
 * through a snackbar.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoFixHigh as AutoFixHighOutlined
import androidx.compose.material.icons.outlined.VideoLibrary as VideoLibraryOutlined
import androidx.compose.material.icons.rounded.AutoFixHigh
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.model.ExportedVideo
import com.example.ui.components.VideoPlayerModal
import com.example.ui.screens.EditorScreen
import com.example.ui.screens.ExportsScreen
import com.example.ui.screens.StudioScreen
import com.example.viewmodel.MainTab
import com.example.viewmodel.SubEraseViewModel

/**
 * Entry activity; it holds no state of its own, since everything lives in the view model obtained
 * inside SubEraseApp.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent bars with the dark style let content draw behind the status and navigation
        // bars with light icons; the Scaffold below re-applies the safe-drawing insets so controls
        // do not end up under those bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        setContent {
            SubEraseApp()
        }
    }
}

/**
 * Root composable. The default viewModel() is scoped to the nearest ViewModelStoreOwner, here the
 * activity, so the same instance and its state survive configuration changes; a caller such as a
 * test can pass its own model instead.
 */
@Composable
fun SubEraseApp(
    model: SubEraseViewModel = viewModel()
) {
    // Collected only while the lifecycle is at least STARTED, so flow updates are not processed in
    // the background; each new value recomposes from here down.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered so the same host, and any snackbar it is showing, outlives recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // Pickers
    val videoPickerPhoto = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            if (uri != null) {
                // Reached only for a real pick; the picker returns null when the user backs out
                // without choosing, and that case opens nothing.
                model.openVideo(uri)
            }
        }
    )

    // Document-picker route; the MIME filter passed at launch limits it to video types, and its
    // result goes into the same openVideo call as the photo picker.
    val videoPickerDocument = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                model.openVideo(uri)
            }
        }
    )

    // Show video load errors in a snackbar, then clear them
    LaunchedEffect(uiState.videoLoadError) {
        // Keyed on the error value: a new message cancels this coroutine mid-snackbar and restarts
        // it, so the older snackbar is dropped and dismissVideoError runs only for the latest
        // message.
        val videoLoadError = uiState.videoLoadError
        if (videoLoadError != null) {
            snackbarHostState.showSnackbar(videoLoadError)
            // showSnackbar suspends until the snackbar is dismissed or times out, so the error is
            // cleared only after it has been shown; clearing it resets the key to null, which lets
            // an identical later error start the effect again.
            model.dismissVideoError()
        }
    }

    // Share helper
    val onShare: (ExportedVideo) -> Unit = { exported ->
        val intent = model.createShareIntent(exported)
        context.startActivity(Intent.createChooser(intent, exported.displayName))
    }

    // While a video is open the editor replaces the whole tab shell, including its Scaffold,
    // navigation bar or rail, and snackbar host.
    if (uiState.activeVideo != null) {
        // The !! is needed because uiState is a delegated property, so Kotlin cannot smart-cast
        // the activeVideo just checked. Each editor callback is a bound method reference on the
        // model, so edits go straight back into uiState.
        EditorScreen(
            video = uiState.activeVideo!!,
            shaderParams = uiState.shaderParams,
            liveShaderParamsRef = model.liveShaderParamsRef,
            shaderRevision = uiState.shaderRevision,
            selectedRegionId = uiState.selectedRegionId,
            cropBottomFraction = uiState.cropBottomFraction,
            exportState = uiState.exportState,
            onClose = model::closeEditor,
            onSetRemovalMode = model::setRemovalMode,
            onSetStrength = model::setStrength,
            onSetFeather = model::setFeather,
            onSetCropBottomFraction = model::setCropBottomFraction,
            onSetBypassOriginal = model::setBypassOriginal,
            onSelectRegion = model::selectRegion,
            onUpdateRegion = model::updateRegion,
            onAddRegion = model::addRegion,
            onDeleteRegion = model::deleteSelectedRegion,
            onApplyPresetToSelected = model::applyPresetToSelected,
            onResetRegions = model::resetRegions,
            onSetUseTimeRange = model::setUseTimeRange,
            onSetTimeRange = model::setTimeRange,
            onStartExport = model::startExport,
            onCancelExport = model::cancelExport,
            onDismissExportResult = model::dismissExportResult,
            onOpenPlayer = model::openExportPlayer,
            onShare = onShare
        )
    } else {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Width switch: a 411dp phone gets the bottom NavigationBar, while an 800dp tablet, or
            // a window of exactly 600dp, gets the side NavigationRail.
            val isWide = maxWidth >= 600.dp

            // Both item color sets below are built from these same three theme colors, so the
            // selected tab looks the same in either layout.
            val navSelectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer
            val navSelectedTextColor = MaterialTheme.colorScheme.primary
            val navIndicatorColor = MaterialTheme.colorScheme.primaryContainer
            val colors = NavigationBarItemDefaults.colors(
                selectedIconColor = navSelectedIconColor,
                selectedTextColor = navSelectedTextColor,
                indicatorColor = navIndicatorColor
            )
            val railColors = NavigationRailItemDefaults.colors(
                selectedIconColor = navSelectedIconColor,
                selectedTextColor = navSelectedTextColor,
                indicatorColor = navIndicatorColor
            )

            // contentWindowInsets makes innerPadding cover the safe-drawing insets plus the bottom
            // bar height when the bar is shown, so the Row below never sits under system bars or
            // the navigation bar.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                bottomBar = {
                    if (!isWide) {
                        // Insets are limited to the system navigation bar, so the bar's background
                        // extends under it while its items stay above it.
                        NavigationBar(
                            containerColor = MaterialTheme.colorScheme.surface,
                            windowInsets = WindowInsets.navigationBars
                        ) {
                            // A selected tab shows the rounded filled icon and an unselected one
                            // the outlined variant; the nav_ versus rail_ test tag prefix lets UI
                            // tests target whichever layout is on screen.
                            NavigationBarItem(
                                selected = uiState.activeTab == MainTab.STUDIO,
                                onClick = { model.selectTab(MainTab.STUDIO) },
                                icon = {
                                    Icon(
                                        imageVector = if (uiState.activeTab == MainTab.STUDIO) Icons.Rounded.AutoFixHigh else Icons.Outlined.AutoFixHighOutlined,
                                        contentDescription = stringResource(R.string.nav_studio)
                                    )
                                },
                                modifier = Modifier.testTag("nav_tab_studio"),
                                label = { Text(stringResource(R.string.nav_studio)) },
                                colors = colors
                            )
                            NavigationBarItem(
                                selected = uiState.activeTab == MainTab.EXPORTS,
                                onClick = { model.selectTab(MainTab.EXPORTS) },
                                icon = {
                                    Icon(
                                        imageVector = if (uiState.activeTab == MainTab.EXPORTS) Icons.Rounded.VideoLibrary else Icons.Outlined.VideoLibraryOutlined,
                                        contentDescription = stringResource(R.string.nav_exports)
                                    )
                                },
                                modifier = Modifier.testTag("nav_tab_exports"),
                                label = { Text(stringResource(R.string.nav_exports)) },
                                colors = colors
                            )
                        }
                    }
                },
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
                containerColor = MaterialTheme.colorScheme.background,
                contentWindowInsets = WindowInsets.safeDrawing
            ) { innerPadding ->
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                ) {
                    if (isWide) {
                        // The rail is the Row's first child, so it sits at the start edge beside
                        // the content; it needs no inset handling of its own because the Scaffold
                        // already pads the Row.
                        NavigationRail(
                            containerColor = MaterialTheme.colorScheme.surface
                        ) {
                            // Same selection, icon and click logic as the bottom bar items,
                            // repeated for the rail with rail tags and rail colors.
                            NavigationRailItem(
                                selected = uiState.activeTab == MainTab.STUDIO,
                                onClick = { model.selectTab(MainTab.STUDIO) },
                                icon = {
                                    Icon(
                                        imageVector = if (uiState.activeTab == MainTab.STUDIO) Icons.Rounded.AutoFixHigh else Icons.Outlined.AutoFixHighOutlined,
                                        contentDescription = stringResource(R.string.nav_studio)
                                    )
                                },
                                modifier = Modifier.testTag("rail_tab_studio"),
                                label = { Text(stringResource(R.string.nav_studio)) },
                                colors = railColors
                            )
                            NavigationRailItem(
                                selected = uiState.activeTab == MainTab.EXPORTS,
                                onClick = { model.selectTab(MainTab.EXPORTS) },
                                icon = {
                                    Icon(
                                        imageVector = if (uiState.activeTab == MainTab.EXPORTS) Icons.Rounded.VideoLibrary else Icons.Outlined.VideoLibraryOutlined,
                                        contentDescription = stringResource(R.string.nav_exports)
                                    )
                                },
                                modifier = Modifier.testTag("rail_tab_exports"),
                                label = { Text(stringResource(R.string.nav_exports)) },
                                colors = railColors
                            )
                        }
                    }

                    // weight(1f) gives the content all the Row width left after the rail, or the
                    // full width when no rail is shown.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize()
                    ) {
                        // Only the active tab's screen is composed; switching tabs removes the
                        // other screen and its remembered state from composition.
                        when (uiState.activeTab) {
                            MainTab.STUDIO -> {
                                StudioScreen(
                                    preferredStartMode = uiState.preferredStartMode,
                                    exports = uiState.exports,
                                    thumbnails = uiState.thumbnails,
                                    isLoadingVideo = uiState.isLoadingVideo,
                                    onSetPreferredStartMode = model::setPreferredStartMode,
                                    onLoadVideoPhoto = {
                                        videoPickerPhoto.launch(
                                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                                        )
                                    },
                                    onLoadVideoFile = {
                                        videoPickerDocument.launch(arrayOf("video/*"))
                                    },
                                    onOpenPlayer = model::openExportPlayer,
                                    onOpenExports = { model.selectTab(MainTab.EXPORTS) }
                                )
                            }

                            MainTab.EXPORTS -> {
                                // The screen receives pendingDeleteExport from state along with
                                // request, confirm and cancel callbacks, so a deletion can be
                                // asked for first and then confirmed or dropped.
                                ExportsScreen(
                                    exports = uiState.exports,
                                    thumbnails = uiState.thumbnails,
                                    pendingDeleteExport = uiState.pendingDeleteExport,
                                    onCancelDeleteExport = model::cancelDeleteExport,
                                    onPlayExport = model::openExportPlayer,
                                    onShareExport = onShare,
                                    onRequestDeleteExport = model::requestDeleteExport,
                                    onConfirmDeleteExport = model::confirmDeleteExport,
                                    onRefresh = model::refreshExports,
                                    onOpenStudio = { model.selectTab(MainTab.STUDIO) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Overlay modal playback
    if (uiState.playingExport != null) {
        // Placed outside the editor and tab branches, so it is composed over whichever is showing;
        // the !! again works around the delegated uiState blocking smart casts.
        VideoPlayerModal(
            export = uiState.playingExport!!,
            onShare = onShare,
            onClose = model::closeExportPlayer
        )
    }
}
