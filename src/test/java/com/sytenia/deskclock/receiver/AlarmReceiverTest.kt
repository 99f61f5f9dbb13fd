/*
 * Calls AlarmReceiver.onReceive directly with trigger and midnight-restore intents and checks two
 * effects. One is the DeskClockActivity intent it starts, with extras copied from the broadcast or
 * filled in from the stored alarm with the same id. The other is the set of alarms left in the
 * shadow AlarmManager, read as request code to trigger time. Alarms are seeded through
 * ClockPreferences before each call. Expected times are computed with AlarmScheduler and the
 * default time zone rather than hard-coded, so the checks hold at whatever time the run happens.
 */
package com.sytenia.deskclock.receiver

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.sytenia.deskclock.DeskClockActivity
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.util.AlarmScheduler
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = ClockPreferences(context)
    /**
     * Id, label and time match what trigger() puts in its broadcast, so the receiver finds this
     * stored alarm.
     */
    private val everyDay = AlarmItem(
        id = 7, hour = 6, minute = 30, label = "기상", repeatDays = (1..7).toSet(), skipHolidays = false,
        ringtoneUri = "content://media/internal/audio/media/9", snoozeMinutes = 10
    )

    /**
     * Keyed by request code; if two alarms shared a code, associate would keep the last one.
     */
    private fun scheduled() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .associate { shadowOf(it.operation).requestCode to it.triggerAtMs }

    private fun trigger(vararg extras: Pair<String, Any>) {
        val intent = Intent(AlarmReceiver.ACTION_ALARM_TRIGGER)
            .putExtra(AlarmReceiver.EXTRA_ALARM_ID, 7)
            .putExtra(AlarmReceiver.EXTRA_ALARM_LABEL, "기상")
            .putExtra(AlarmReceiver.EXTRA_ALARM_TIME, "오전 06:30")
        // Only Int and Boolean values are written; a value of any other type is skipped.
        extras.forEach { (key, value) ->
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        // Invoked on a new receiver instance rather than through sendBroadcast, so no looper
        // idling is needed.
        AlarmReceiver().onReceive(context, intent)
    }

    @Test
    fun triggerOpensTheClockAndSchedulesTheNextRingAndMidnightRestore() {
        prefs.saveAlarms(listOf(everyDay))
        trigger()

        val started = shadowOf(context).nextStartedActivity
        assertEquals(DeskClockActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra(AlarmReceiver.EXTRA_TRIGGER_ALARM, false))
        assertEquals(7, started.getIntExtra(AlarmReceiver.EXTRA_ALARM_ID, -1))
        assertEquals("기상", started.getStringExtra(AlarmReceiver.EXTRA_ALARM_LABEL))
        assertEquals("오전 06:30", started.getStringExtra(AlarmReceiver.EXTRA_ALARM_TIME))
        // Sound and snooze length come from the stored alarm when the broadcast lacks them
        assertEquals(everyDay.ringtoneUri, started.getStringExtra(AlarmReceiver.EXTRA_ALARM_RINGTONE_URI))
        assertEquals(10, started.getIntExtra(AlarmReceiver.EXTRA_ALARM_SNOOZE_MINUTES, -1))
        // A fresh, non-snooze trigger starts the snooze count at 0.
        assertEquals(0, started.getIntExtra(AlarmReceiver.EXTRA_SNOOZE_COUNT, -1))

        val alarms = scheduled()
        val nextRing = AlarmScheduler.computeNextTriggerDateTime(everyDay)!!
        // The next ring must equal the scheduler's own answer, converted to epoch milliseconds in
        // the default zone.
        assertEquals(nextRing.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarms[7])
        // The 999900 entry is expected at 00:00:05 on tomorrow's date.
        val midnight = LocalDate.now().plusDays(1).atTime(0, 0, 5)
        assertEquals(midnight.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarms[999900])
    }

    @Test
    fun snoozeRingsDoNotRescheduleAndDisabledAlarmsComeBackOnlyWithAutoRestore() {
        prefs.saveAlarms(listOf(everyDay))
        // A snooze ring passes its count (2) through and does not reschedule id 7, while 999900 is
        // still set.
        trigger(AlarmReceiver.EXTRA_IS_SNOOZE_TRIGGER to true, AlarmReceiver.EXTRA_SNOOZE_COUNT to 2)
        assertEquals(2, shadowOf(context).nextStartedActivity.getIntExtra(AlarmReceiver.EXTRA_SNOOZE_COUNT, -1))
        assertNull(scheduled()[7])
        assertTrue(scheduled().containsKey(999900))

        // Disabled with auto-restore off: triggering does not schedule the next ring.
        prefs.saveAlarms(listOf(everyDay.copy(isEnabled = false, autoRestoreAtMidnight = false)))
        trigger()
        assertNull(scheduled()[7])

        // Disabled with the default auto-restore: the next ring is scheduled anyway.
        prefs.saveAlarms(listOf(everyDay.copy(isEnabled = false)))
        trigger()
        assertTrue(scheduled().containsKey(7))
        // Scheduled, not saved: the stored alarm stays off until midnight
        assertFalse(prefs.loadAlarms().single().isEnabled)
    }

    @Test
    fun midnightRestoreReenablesAlarmsAndClearsPastSkipDates() {
        val today = LocalDate.now()
        // Three cases: 7 is off with yesterday's skip date, 8 is on with today's skip date, and 9
        // is off with auto-restore off.
        prefs.saveAlarms(
            listOf(
                everyDay.copy(isEnabled = false, skipOnlyDate = today.minusDays(1).toString()),
                everyDay.copy(id = 8, hour = 7, skipOnlyDate = today.toString()),
                everyDay.copy(id = 9, hour = 8, isEnabled = false, autoRestoreAtMidnight = false)
            )
        )
        AlarmReceiver().onReceive(context, Intent(AlarmReceiver.ACTION_MIDNIGHT_AUTO_RESTORE))

        val restored = prefs.loadAlarms().associateBy { it.id }
        assertTrue(restored.getValue(7).isEnabled)
        assertNull(restored.getValue(7).skipOnlyDate)
        // Only skip dates before today are cleared; today's date stays.
        assertEquals(today.toString(), restored.getValue(8).skipOnlyDate)
        assertFalse(restored.getValue(9).isEnabled)
        // Exactly the two re-enabled or enabled alarms plus 999900 end up scheduled; alarm 9 stays
        // off and unscheduled.
        assertEquals(setOf(7, 8, 999900), scheduled().keys)
        // The restore never opens the clock screen
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
