/*
 * Holds a lux value with the screen brightness, UI alpha and label chosen for it. The defaults
 * match the 250 lx band.
 */
package com.sytenia.deskclock.util

data class AmbientBrightnessState(
    val lux: Float = 80f,
    val recommendedScreenBrightness: Float = 0.65f,
    val recommendedUiAlpha: Float = 1f,
    val environmentLabel: String = "일반 실내",
    val hasHardwareSensor: Boolean = true
)
