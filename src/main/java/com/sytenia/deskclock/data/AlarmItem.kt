/*
 * Holds one alarm's schedule, skip rules, sound and snooze settings as an immutable value, and
 * derives display text from it: a 12-hour time string, a weekday summary, and whether today is the
 * one skipped date.
 */
package com.sytenia.deskclock.data

import java.time.LocalDate

data class AlarmItem(
    val id: Int,
    val hour: Int,
    val minute: Int,
    val label: String,
    val isEnabled: Boolean = true,
    val repeatDays: Set<Int> = setOf(1, 2, 3, 4, 5),
    val skipHolidays: Boolean = true,
    val excludedDates: Set<String> = emptySet(),
    val autoRestoreAtMidnight: Boolean = true,
    val skipOnlyDate: String? = null,
    // 사용자가 선택한 알람음(없으면 null)
    val ringtoneUri: String? = null,
    val ringtoneTitle: String = "기본 알람음",
    // 스누즈 간격(분)
    val snoozeMinutes: Int = 5,
    // 알람음 재생 횟수
    val playCount: Int = 1
) {
    fun formattedTime(): String {
        val period = if (hour < 12) "오전" else "오후"
        // Hour 0 shows as 12 and hour 13 as 01, mapping 0..23 onto the 12-hour form.
        val displayHour = when {
            hour == 0 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }
        return "%s %02d:%02d".format(period, displayHour, minute)
    }

    fun repeatDaysSummary(): String {
        if (repeatDays.isEmpty()) return "요일 미지정"
        if (repeatDays == setOf(1, 2, 3, 4, 5)) return "월·화·수·목·금 (평일)"
        if (repeatDays == setOf(6, 7)) return "토·일 (주말)"
        if (repeatDays.size == 7) return "매일"
        val names = mapOf(1 to "월", 2 to "화", 3 to "수", 4 to "목", 5 to "금", 6 to "토", 7 to "일")
        // Days are sorted first, and numbers outside 1..7 are dropped, so {3, 1} yields 월·수.
        return repeatDays.sorted().mapNotNull { names[it] }.joinToString("·")
    }


    /**
     * Matches only when skipOnlyDate holds today in LocalDate's yyyy-MM-dd text form.
     */
    fun isTemporarilySkippedToday(today: LocalDate = LocalDate.now()): Boolean = skipOnlyDate == today.toString()
}
