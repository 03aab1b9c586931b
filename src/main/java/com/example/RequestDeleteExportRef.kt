/*
 * Adapts a SubEraseViewModel to a function that forwards each given ExportedVideo to
 * requestDeleteExport.
 */
package com.example

import com.example.model.ExportedVideo
import com.example.viewmodel.SubEraseViewModel

private class RequestDeleteExportRef(private val viewModel: SubEraseViewModel) : Function1<ExportedVideo, Unit> {
  override fun invoke(video: ExportedVideo) {
    viewModel.requestDeleteExport(video)
  }
}
