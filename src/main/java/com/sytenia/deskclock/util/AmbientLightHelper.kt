package com.sytenia.deskclock.util

import java.time.LocalTime
import kotlin.math.roundToInt

object AmbientLightHelper {

    /**
     * Each bound is inclusive: 15 lx gets 0.14 brightness and 15.1 lx gets 0.35. NaN fails every
     * comparison and falls through to full brightness.
     */
    fun calculateBrightnessForLux(lux: Float): AmbientBrightnessState {
        return when {
            lux <= 3f -> AmbientBrightnessState(
                lux = lux,
                recommendedScreenBrightness = 0.04f,
                recommendedUiAlpha = 0.45f,
                environmentLabel = "암실/취침 (${lux.roundToInt()} lx · 최저 밝기)"
            )
            lux <= 15f -> AmbientBrightnessState(
                lux = lux,
                recommendedScreenBrightness = 0.14f,
                recommendedUiAlpha = 0.68f,
                environmentLabel = "어두운 방 (${lux.roundToInt()} lx · 야간 보호)"
            )
            lux <= 60f -> AmbientBrightnessState(
                lux = lux,
                recommendedScreenBrightness = 0.35f,
                recommendedUiAlpha = 0.88f,
                environmentLabel = "은은한 실내 (${lux.roundToInt()} lx)"
            )
            lux <= 250f -> AmbientBrightnessState(
                lux = lux,
                recommendedScreenBrightness = 0.65f,
                recommendedUiAlpha = 1f,
                environmentLabel = "일반 실내 (${lux.roundToInt()} lx)"
            )
            else -> AmbientBrightnessState(
                lux = lux,
                recommendedScreenBrightness = 1.0f,
                recommendedUiAlpha = 1f,
                environmentLabel = "밝은 곳 (${lux.roundToInt()} lx · 최대 선명도)"
            )
        }
    }

    /**
     * Chooses a band by local hour alone: 7–20 is day, 6 and 21–22 are dim, and 23–5 is late
     * night. Every result reports hasHardwareSensor = false.
     */
    fun calculateTimeBasedFallback(): AmbientBrightnessState {
        val hour = LocalTime.now().hour
        return when (hour) {
            in 7..20 -> AmbientBrightnessState(
                lux = 120f,
                recommendedScreenBrightness = 0.75f,
                recommendedUiAlpha = 1f,
                environmentLabel = "주간 시간대 선명한 밝기 (태블릿 호환)",
                hasHardwareSensor = false
            )
            6, in 21..22 -> AmbientBrightnessState(
                lux = 35f,
                recommendedScreenBrightness = 0.35f,
                recommendedUiAlpha = 0.85f,
                environmentLabel = "야간/새벽 시간대 은은한 밝기 (태블릿 호환)",
                hasHardwareSensor = false
            )
            else -> AmbientBrightnessState(
                lux = 5f,
                recommendedScreenBrightness = 0.1f,
                recommendedUiAlpha = 0.6f,
                environmentLabel = "심야 시간대 자동 감광 (센서 미탑재 태블릿 호환)",
                hasHardwareSensor = false
            )
        }
    }
}
