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
import kotlinx.coroutines.delay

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

    // Unkeyed, so the initial value is picked once; a later change in hasSensor does not reset it.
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
        // Polling runs only when enabled without a sensor, and stops when a key changes or the
        // composable leaves composition.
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

        // Seeding from the current state keeps the value continuous when the listener is
        // re-registered, instead of restarting from zero.
        var smoothedLux: Float = state.value.lux

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                // Null events and empty value arrays are ignored.
                val lux = event?.values?.firstOrNull() ?: return
                // 간단한 Low-pass 필터로 급격한 변동을 완화
                smoothedLux = smoothedLux * 0.7f + lux * 0.3f
                // Each reading moves the value 30% of the way toward it: a smoothed 100 lux and a
                // 200 lux reading give 130.
                state.value = AmbientLightHelper.calculateBrightnessForLux(smoothedLux)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // no-op
            }
        }

        sensorManager.registerListener(
            listener,
            lightSensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )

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
