/*
 * Startup entry point. It starts the charging monitor when auto-launch is enabled, writes the
 * stored alarms back and reconciles scheduled alarms with them. Then it shows the settings screen,
 * whose callback opens DeskClockActivity.
 */
package com.sytenia.deskclock

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.service.ChargingMonitorService
import com.sytenia.deskclock.util.AlarmScheduler

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = ClockPreferences(this)

        if (prefs.isAutoLaunchOnCharge()) {
            ChargingMonitorService.startOrUpdate(this, false)
        }

        val alarms = prefs.loadAlarms()
        // Saving the list straight after loading it persists exactly what loadAlarms returned.
        prefs.saveAlarms(alarms)
        // When no stored alarm carries id 1001 or 1002, any alarm still scheduled under that id is
        // cancelled before the full sync.
        if (alarms.none { it.id == 1001 }) AlarmScheduler.cancelAlarm(this, 1001)
        if (alarms.none { it.id == 1002 }) AlarmScheduler.cancelAlarm(this, 1002)
        AlarmScheduler.syncAllAlarms(this, alarms)

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color(0xFF0B0D13)
            ) {
                MainSettingsScreen(
                    onOpenClock = {
                        startActivity(Intent(this, DeskClockActivity::class.java))
                    }
                )
            }
        }
    }
}
