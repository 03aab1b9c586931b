/*
 * Wraps a SubEraseViewModel as a no-argument function that calls refreshExports.
 */
package com.example

import com.example.viewmodel.SubEraseViewModel

private class RefreshExportsRef(private val viewModel: SubEraseViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.refreshExports()
  }
}
