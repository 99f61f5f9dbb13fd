package com.sytenia.deskclock.util

import com.sytenia.deskclock.data.AlarmItem
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AlarmSchedulerTest {

    private val weekdayAlarm = AlarmItem(id = 1, hour = 7, minute = 0, label = "기상", skipHolidays = false)

    // 2026-11-13 is a Friday
    private val fridayMorning = LocalDateTime.of(2026, 11, 13, 8, 0)

    private fun next(alarm: AlarmItem, now: LocalDateTime) = AlarmScheduler.computeNextTriggerDateTime(alarm, now)

    @Test
    fun repeatDaysPickTheNextAllowedDay() {
        // Passed today, so the weekday alarm rings on Monday
        assertEquals(LocalDateTime.of(2026, 11, 16, 7, 0), next(weekdayAlarm, fridayMorning))
        // Not yet passed today
        assertEquals(LocalDateTime.of(2026, 11, 13, 7, 0), next(weekdayAlarm, fridayMorning.withHour(6)))
        // Exactly at the alarm's time counts as passed
        assertEquals(LocalDateTime.of(2026, 11, 16, 7, 0), next(weekdayAlarm, fridayMorning.withHour(7)))
        assertEquals(LocalDateTime.of(2026, 11, 14, 7, 0), next(weekdayAlarm.copy(repeatDays = setOf(6, 7)), fridayMorning))
        // No days chosen means weekdays
        assertEquals(LocalDateTime.of(2026, 11, 16, 7, 0), next(weekdayAlarm.copy(repeatDays = emptySet()), fridayMorning))
    }

    @Test
    fun skipTodayAndExcludedDatesMoveToALaterDay() {
        val early = fridayMorning.withHour(6)
        assertEquals(LocalDateTime.of(2026, 11, 16, 7, 0), next(weekdayAlarm.copy(skipOnlyDate = "2026-11-13"), early))
        // A skip date other than the candidate's changes nothing
        assertEquals(LocalDateTime.of(2026, 11, 13, 7, 0), next(weekdayAlarm.copy(skipOnlyDate = "2026-11-12"), early))
        assertEquals(
            LocalDateTime.of(2026, 11, 18, 7, 0),
            next(weekdayAlarm.copy(excludedDates = setOf("2026-11-16", "2026-11-17")), fridayMorning)
        )
    }

    @Test
    fun holidaysAreSkippedOnlyWhenAsked() {
        // 2026-03-02 (Monday) is listed as the 삼일절 substitute holiday
        val beforeMarch = LocalDateTime.of(2026, 2, 27, 8, 0)
        assertEquals(LocalDateTime.of(2026, 3, 3, 7, 0), next(weekdayAlarm.copy(skipHolidays = true), beforeMarch))
        assertEquals(LocalDateTime.of(2026, 3, 2, 7, 0), next(weekdayAlarm, beforeMarch))
        // 2030-05-05 is a Sunday, so Monday 2030-05-06 is a substitute holiday by rule, not by table
        val beforeMay = LocalDateTime.of(2030, 5, 3, 8, 0)
        assertEquals(LocalDateTime.of(2030, 5, 7, 7, 0), next(weekdayAlarm.copy(skipHolidays = true), beforeMay))
        // Fixed solar holiday on a weekday: 2026-12-25 is a Friday
        assertEquals(
            LocalDateTime.of(2026, 12, 28, 7, 0),
            next(weekdayAlarm.copy(skipHolidays = true), LocalDateTime.of(2026, 12, 24, 8, 0))
        )
    }

    @Test
    fun aDisabledAlarmNeverRings() {
        assertNull(next(weekdayAlarm.copy(isEnabled = false), fridayMorning))
    }
}
