/*
 * Checks how ClockPreferences turns stored alarm JSON into AlarmItem lists. One case saves and
 * then loads from a fresh instance. The other writes raw strings straight into the preferences
 * file to exercise the fallbacks for missing, blank, out-of-range and malformed data.
 */
package com.sytenia.deskclock.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClockPreferencesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = ClockPreferences(context)

    /**
     * Writes the same file and key that ClockPreferences reads, bypassing saveAlarms. commit() is
     * synchronous, so the next load sees the value.
     */
    private fun storeRawAlarms(json: String) {
        context.getSharedPreferences("galaxy_desk_clock_prefs", Context.MODE_PRIVATE)
            .edit().putString("alarms_json", json).commit()
    }

    @Test
    fun alarmsRoundTripSortedByTime() {
        val late = AlarmItem(
            id = 5, hour = 21, minute = 30, label = "취침", isEnabled = false, repeatDays = setOf(6, 7),
            skipHolidays = false, excludedDates = setOf("2026-12-31", "2026-12-24"), autoRestoreAtMidnight = false,
            skipOnlyDate = "2026-12-17", ringtoneUri = "content://media/internal/audio/media/3",
            ringtoneTitle = "종소리", snoozeMinutes = 15
        )
        val early = AlarmItem(id = 2, hour = 6, minute = 45, label = "기상", ringtoneUri = "SILENT", snoozeMinutes = 0)
        prefs.saveAlarms(listOf(late, early))

        // Saved late-then-early and loaded early-then-late, so loading sorts by time. A new
        // instance shows the data came back from storage.
        assertEquals(listOf(early, late), ClockPreferences(context).loadAlarms())
    }

    @Test
    fun missingAndBadFieldsFallBack() {
        storeRawAlarms(
            """[{"id":3,"hour":9,"minute":0,"repeatDays":[],"excludedDates":["","2026-01-02"],
               "skipOnlyDate":"","ringtoneUri":"","ringtoneTitle":"","snoozeMinutes":99},
               {"id":1001,"hour":7,"minute":0,"label":"평일 기상 (공휴일 제외)"},
               {"id":1002,"hour":8,"minute":0,"label":"업무 시작 알람"},
               {"id":1002,"hour":8,"minute":30,"label":"내 알람"}]"""
        )
        // From the raw list, entries 1001 and the 08:00 entry 1002 are dropped, and only the 08:30
        // entry 1002 remains. In entry 3, the missing label gets a default, the blank excluded
        // date is dropped, blank strings fall back to defaults, and snooze 99 comes back as 60.
        val expected = listOf(
            AlarmItem(id = 1002, hour = 8, minute = 30, label = "내 알람"),
            AlarmItem(id = 3, hour = 9, minute = 0, label = "평일 알람", excludedDates = setOf("2026-01-02"), snoozeMinutes = 60)
        )
        assertEquals(expected, prefs.loadAlarms())

        // One entry without an hour discards the whole stored list
        storeRawAlarms("""[{"id":3,"hour":9,"minute":0},{"id":4,"minute":0}]""")
        assertEquals(emptyList<AlarmItem>(), prefs.loadAlarms())
        // Unparseable text also yields an empty list rather than an exception.
        storeRawAlarms("not json")
        assertEquals(emptyList<AlarmItem>(), prefs.loadAlarms())
    }
}
