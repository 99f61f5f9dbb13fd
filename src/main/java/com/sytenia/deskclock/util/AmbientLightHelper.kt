/*
 * Turns ambient light into display settings for a Compose UI. calculateBrightnessForLux maps lux
 * to one of five bands, and calculateTimeBasedFallback maps the local hour to one of three bands
 * for devices without a light sensor. rememberAmbientBrightnessState holds the result in a State.
 * With a sensor, a listener smooths each reading and maps it again; without one, a coroutine
 * recomputes the hour-based band every minute. Both paths run only while enabled, and otherwise
 * the state keeps its last value.
 */
package com.sytenia.deskclock.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.time.LocalTime
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

object AmbientLightHelper {

    fun calculateBrightnessForLux(lux: Float): AmbientBrightnessState {
        // Bands are checked in ascending order with inclusive upper bounds. For example, 3 lx
        // falls in the darkest band, 40 lx gives brightness 0.35 and alpha 0.88, and anything
        // above 250 lx gets full brightness.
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

    fun calculateTimeBasedFallback(): AmbientBrightnessState {
        val hour = LocalTime.now().hour
        // Hours 7 to 20 count as day, hour 6 and hours 21 to 22 as dim, and hours 23 through 5
        // fall to the darkest band. Every result sets hasHardwareSensor to false.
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

@Composable
fun rememberAmbientBrightnessState(
    context: Context,
    enabled: Boolean,
): State<AmbientBrightnessState> {
    val sensorManager = remember(context) {
        context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    }

    val lightSensor = remember(sensorManager) {
        sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
    }

    val hasSensor = lightSensor != null

    // Remembered without keys, so the initial value is chosen once, on first composition. After
    // that, the value changes only through the two effects below.
    val state = remember {
        mutableStateOf(
            if (hasSensor) {
                AmbientBrightnessState()
            } else {
                // 센서가 없으면 시간대 기반으로만 동작
                AmbientLightHelper.calculateTimeBasedFallback()
            }
        )
    }

    LaunchedEffect(enabled, hasSensor) {
        // Does nothing while disabled or when a sensor exists. Otherwise the loop runs until a key
        // change or leaving composition cancels the effect.
        if (!enabled || hasSensor) return@LaunchedEffect
        // 센서가 없는 환경에서는 1분마다 시간대 기반으로 갱신
        while (true) {
            state.value = AmbientLightHelper.calculateTimeBasedFallback()
            delay(60_000)
        }
    }

    DisposableEffect(context, enabled, hasSensor) {
        if (!enabled || sensorManager == null || lightSensor == null) {
            return@DisposableEffect onDispose { }
        }

        // Filtering starts from the current state's lux, which is 80 by default when a sensor
        // exists.
        var smoothedLux: Float = state.value.lux

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                val lux = event?.values?.firstOrNull() ?: return
                // 간단한 Low-pass 필터로 급격한 변동을 완화
                smoothedLux = smoothedLux * 0.7f + lux * 0.3f
                state.value = AmbientLightHelper.calculateBrightnessForLux(smoothedLux)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // no-op
            }
        }

        // Registered only when the feature is enabled and a sensor exists. The effect runs again
        // whenever the context, enabled or sensor presence changes.
        sensorManager.registerListener(
            listener,
            lightSensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )

        // Unregistering on dispose stops sensor updates once the effect leaves composition or
        // restarts with new keys. Any exception thrown here is ignored.
        onDispose {
            try {
                sensorManager.unregisterListener(listener)
            } catch (_: Throwable) {
                // no-op
            }
        }
    }

    return state
}
