/*
 * Stage labels that ExportState.Processing carries alongside its progress percentage.
 */
package com.example.model

enum class ExportPhase { PREPARING, RENDERING, SAVING }
