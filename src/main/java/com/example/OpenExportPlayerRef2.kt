/*
 * Function object holding a SubEraseViewModel and forwarding each ExportedVideo it receives to
 * openExportPlayer.
 */
package com.example

import com.example.model.ExportedVideo
import com.example.viewmodel.SubEraseViewModel

private class OpenExportPlayerRef2(private val viewModel: SubEraseViewModel) : Function1<ExportedVideo, Unit> {
  override fun invoke(video: ExportedVideo) {
    viewModel.openExportPlayer(video)
  }
}
