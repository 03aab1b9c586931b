package com.example.ui.screens

/**
 * Private at file level, so only this file can refer to these tabs.
 */
private enum class EditorDeckTab { MODE, ZONES, TIMING }
