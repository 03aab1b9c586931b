/*
 * Adapts a SubEraseViewModel to a one-argument function that passes each ExportedVideo to
 * openExportPlayer.
 */
package com.example

import com.example.model.ExportedVideo
import com.example.viewmodel.SubEraseViewModel

private class OpenExportPlayerRef(private val viewModel: SubEraseViewModel) : Function1<ExportedVideo, Unit> {
  override fun invoke(video: ExportedVideo) {
    viewModel.openExportPlayer(video)
  }
}
