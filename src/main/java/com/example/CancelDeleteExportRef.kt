/*
 * Wraps a SubEraseViewModel as a no-argument function that calls cancelDeleteExport.
 */
package com.example

import com.example.viewmodel.SubEraseViewModel

private class CancelDeleteExportRef(private val viewModel: SubEraseViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.cancelDeleteExport()
  }
}
