/*
 * Exercises the charging monitor from two sides. BootAndPowerReceiver decides on boot or package
 * replacement whether to resync alarms and start the service. A live ChargingMonitorService reacts
 * to power broadcasts by opening or finishing DeskClockActivity. Preferences are changed between
 * broadcasts and take effect without restarting the service, so one instance covers several cases.
 * Effects are read from the shadow application's started and stopped queues.
 */
package com.sytenia.deskclock.service

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sytenia.deskclock.DeskClockActivity
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.receiver.BootAndPowerReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChargingMonitorServiceTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = ClockPreferences(context)

    /**
     * Delivery runs on the main looper, so it is idled before the assertions read the results.
     */
    private fun broadcast(action: String) {
        context.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bootSyncsAlarmsAndStartsTheMonitorWhenAutoLaunchIsOn() {
        prefs.saveAlarms(listOf(AlarmItem(id = 3, hour = 7, minute = 0, label = "기상", repeatDays = (1..7).toSet())))
        // Auto-launch is left at its default here, and boot must both schedule alarm 3 and start
        // the monitor.
        BootAndPowerReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))
        assertTrue(alarmManager.scheduledAlarms.any { shadowOf(it.operation).requestCode == 3 })
        assertEquals(ChargingMonitorService::class.java.name, shadowOf(context).nextStartedService?.component?.className)

        prefs.setAutoLaunchOnCharge(false)
        // Package replacement takes the same path; with auto-launch off, no service is started.
        BootAndPowerReceiver().onReceive(context, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertNull(shadowOf(context).nextStartedService)
        // Turning auto-launch off from the settings screen stops a running monitor
        ChargingMonitorService.startOrUpdate(context, false)
        assertEquals(ChargingMonitorService::class.java.name, shadowOf(context).nextStoppedService?.component?.className)
    }

    @Test
    fun plugInOpensTheClockOnlyWithAutoLaunch() {
        // Only create() is driven. Plug handling ends with destroy(), as the last case shows.
        val service = Robolectric.buildService(ChargingMonitorService::class.java).create()
        broadcast(Intent.ACTION_POWER_CONNECTED)
        assertEquals(DeskClockActivity::class.java.name, shadowOf(context).nextStartedActivity?.component?.className)
        // A clock already on screen is not opened again
        Robolectric.buildActivity(DeskClockActivity::class.java).setup().use {
            broadcast(Intent.ACTION_POWER_CONNECTED)
            assertNull(shadowOf(context).nextStartedActivity)
        }

        // The preference is read per plug event, so switching it off suppresses the launch without
        // restarting the service.
        prefs.setAutoLaunchOnCharge(false)
        broadcast(Intent.ACTION_POWER_CONNECTED)
        assertNull(shadowOf(context).nextStartedActivity)

        // Once the monitor is gone, nothing listens for the plug any more
        prefs.setAutoLaunchOnCharge(true)
        service.destroy()
        broadcast(Intent.ACTION_POWER_CONNECTED)
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun unplugClosesTheOpenClockOnlyWithAutoClose() {
        Robolectric.buildService(ChargingMonitorService::class.java).create()
        // isFinishing turns true once the activity has called finish(), so it shows whether the
        // unplug closed the clock.
        Robolectric.buildActivity(DeskClockActivity::class.java).setup().use { clock ->
            prefs.setAutoCloseOnUnplug(false)
            broadcast(Intent.ACTION_POWER_DISCONNECTED)
            assertFalse(clock.get().isFinishing)

            // The same open clock, now with auto-close on, is finished by the next unplug.
            prefs.setAutoCloseOnUnplug(true)
            broadcast(Intent.ACTION_POWER_DISCONNECTED)
            assertTrue(clock.get().isFinishing)
        }
    }
}
