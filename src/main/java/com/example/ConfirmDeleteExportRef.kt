/*
 * Wraps a SubEraseViewModel as a no-argument function that calls confirmDeleteExport.
 */
package com.example

import com.example.viewmodel.SubEraseViewModel

private class ConfirmDeleteExportRef(private val viewModel: SubEraseViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.confirmDeleteExport()
  }
}
