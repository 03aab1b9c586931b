/*
 * Names the two top-level tabs; the UI state's activeTab defaults to STUDIO.
 */
package com.example.viewmodel

enum class MainTab { STUDIO, EXPORTS }
