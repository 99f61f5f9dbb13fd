/*
 * Holds a named theme built on a ClockDesignMode, with an accent color stored as a Long.
 */
package com.sytenia.deskclock.data

data class ClockThemePreset(
    val id: String,
    val name: String,
    val baseMode: ClockDesignMode,
    val accentColorHex: Long,
    val isBuiltIn: Boolean = false
)
