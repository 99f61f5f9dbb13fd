/*
 * Copies system broadcasts into Compose state owned by the caller; the receiver keeps no state of
 * its own. A time, date or zone change refreshes the zone, the current time and the alarm list,
 * and resyncs scheduled alarms. It also starts a location lookup that completes later. A battery
 * broadcast updates the percentage and the charging flag.
 */
package com.sytenia.deskclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.util.AlarmScheduler
import com.sytenia.deskclock.util.LocationClockInfo
import com.sytenia.deskclock.util.LocationTimezoneHelper
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeskClockSysReceiver(
    private val prefs: ClockPreferences,
    private val coroutineScope: CoroutineScope,
    private val currentZoneId: MutableState<ZoneId>,
    private val currentTime: MutableState<ZonedDateTime>,
    private val alarms: MutableState<List<AlarmItem>>,
    private val locationInfo: MutableState<LocationClockInfo?>,
    private val batteryPct: MutableIntState,
    private val isCharging: MutableState<Boolean>,
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_DATE_CHANGED,
                -> {
                // The zone is set first because the next line reads currentZoneId.value to build
                // the current time.
                currentZoneId.value = ZoneId.systemDefault()
                currentTime.value = ZonedDateTime.now(currentZoneId.value)
                // Alarms are reloaded from preferences, and that fresh list is rescheduled, so
                // trigger times follow the new clock or zone.
                alarms.value = prefs.loadAlarms()
                AlarmScheduler.syncAllAlarms(ctx, alarms.value)
                // The lookup is a suspend call, so it runs in the caller's scope and locationInfo
                // changes only after it finishes.
                coroutineScope.launch {
                    locationInfo.value = LocationTimezoneHelper.resolveCurrentLocationClockInfo(ctx)
                }
            }

            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // If the level or scale extra is missing, the last percentage is kept. For
                // example, level 57 and scale 200 give 28.5, which rounds to 29.
                if (level >= 0 && scale > 0) {
                    batteryPct.intValue = (100.0f * level / scale).roundToInt()
                }
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                // The device counts as charging if the status is charging or full, or if any plug
                // source is reported. A missing plug extra defaults to 0 (unplugged).
                isCharging.value = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL || plugged != 0
            }
        }
    }
}
