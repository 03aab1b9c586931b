/*
 * Adapts a SubEraseViewModel to a function that forwards each given RemovalMode to
 * setPreferredStartMode.
 */
package com.example

import com.example.model.RemovalMode
import com.example.viewmodel.SubEraseViewModel

private class SetPreferredStartModeRef(private val viewModel: SubEraseViewModel) : Function1<RemovalMode, Unit> {
  override fun invoke(mode: RemovalMode) {
    viewModel.setPreferredStartMode(mode)
  }
}
