package com.sytenia.deskclock.util

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * 대한민국 공휴일 판별 유틸리티.
 *
 * - 양력 고정 공휴일(신정, 삼일절 등)
 * - 음력 기반 대표 공휴일(설날, 추석, 부처님오신날)
 * - 임시공휴일/대체공휴일은 [variableHolidaysByDate]에 직접 추가합니다.
 */
object KoreanHolidayHelper {

    /**
     * Keyed by (month, day) only, so these entries apply to every year.
     */
    private val fixedSolarHolidays: Map<Pair<Int, Int>, String> = mapOf(
        1 to 1 to "신정",
        3 to 1 to "삼일절",
        5 to 5 to "어린이날",
        6 to 6 to "현충일",
        8 to 15 to "광복절",
        10 to 3 to "개천절",
        10 to 9 to "한글날",
        12 to 25 to "성탄절",
    )

    /**
     * 임시공휴일·대체공휴일 룩업 테이블.
     *
     * ISO 날짜 문자열 → 공휴일 이름.
     */
    private val variableHolidaysByDate: Map<String, String> = mapOf(
        // ===== 2026 =====
        // 설날: 2026-02-17
        "2026-02-16" to "설날 연휴",
        "2026-02-17" to "설날",
        "2026-02-18" to "설날 연휴",
        // 대체공휴일 (삼일절, 부처님오신날, 광복절)
        "2026-03-02" to "삼일절 대체공휴일",
        "2026-05-24" to "부처님오신날",
        "2026-05-25" to "부처님오신날 대체공휴일",
        "2026-08-17" to "광복절 대체공휴일",
        // 추석: 2026-09-25
        "2026-09-24" to "추석 연휴",
        "2026-09-25" to "추석",
        "2026-09-26" to "추석 연휴",
        // 개천절 대체공휴일
        "2026-10-05" to "개천절 대체공휴일",

        // ===== 2027 =====
        // 설날: 2027-02-07
        "2027-02-06" to "설날 연휴",
        "2027-02-07" to "설날",
        "2027-02-08" to "설날 연휴",
        "2027-02-09" to "설날 대체공휴일",
        // 부처님오신날: 2027-05-13
        "2027-05-13" to "부처님오신날",
        // 대체공휴일 (광복절)
        "2027-08-16" to "광복절 대체공휴일",
        // 추석: 2027-09-15
        "2027-09-14" to "추석 연휴",
        "2027-09-15" to "추석",
        "2027-09-16" to "추석 연휴",
        // 대체공휴일 (개천절·한글날)
        "2027-10-04" to "개천절 대체공휴일",
        "2027-10-11" to "한글날 대체공휴일",
        // 대체공휴일 (성탄절)
        "2027-12-27" to "성탄절 대체공휴일",

        // ===== 2028 =====
        // 설날: 2028-01-27
        "2028-01-26" to "설날 연휴",
        "2028-01-27" to "설날",
        "2028-01-28" to "설날 연휴",
        // 부처님오신날: 2028-05-02
        "2028-05-02" to "부처님오신날",
        // 추석: 2028-10-03
        "2028-10-02" to "추석 연휴",
        "2028-10-03" to "추석·개천절",
        "2028-10-04" to "추석 연휴",
        "2028-10-05" to "추석 대체공휴일",
    )

    /**
     * 주어진 [date]가 공휴일이면 해당 이름을 반환, 아니면 null을 반환합니다.
     */
    fun getHolidayName(date: LocalDate): String? {
        // 1. 임시공휴일/대체공휴일 테이블 확인
        val byIso = date.toString()
        // The dated table is checked first, so its names win over fixed ones: 2028-10-03 returns
        // "추석·개천절", not "개천절".
        variableHolidaysByDate[byIso]?.let { return it }

        // 2. 양력 고정 공휴일
        val monthDay = date.monthValue to date.dayOfMonth
        fixedSolarHolidays[monthDay]?.let { return it }

        // 3. 대체공휴일 자동 보정: 월요일이면 직전 일요일·토요일의 고정 공휴일을 대체
        if (date.dayOfWeek == DayOfWeek.MONDAY) {
            // Only Mondays are corrected, and only for the fixed dates listed below; lunar
            // holidays and other weekdays need table entries. For example, 2026-08-15 is a
            // Saturday, so 2026-08-17 yields "광복절 대체공휴일".
            val prevSunday = date.minusDays(1)
            val prevSaturday = date.minusDays(2)
            val substitutable = setOf(
                3 to 1,   // 삼일절
                5 to 5,   // 어린이날
                8 to 15,  // 광복절
                10 to 3,  // 개천절
                10 to 9,  // 한글날
                12 to 25, // 성탄절
            )
            // Sunday is checked before Saturday, so the Sunday holiday's name is returned when
            // both dates qualify.
            if (substitutable.contains(prevSunday.monthValue to prevSunday.dayOfMonth)) {
                // Every substitutable date is a key of fixedSolarHolidays, so the name is never
                // "null".
                return "${fixedSolarHolidays[prevSunday.monthValue to prevSunday.dayOfMonth]} 대체공휴일"
            }
            if (substitutable.contains(prevSaturday.monthValue to prevSaturday.dayOfMonth)) {
                return "${fixedSolarHolidays[prevSaturday.monthValue to prevSaturday.dayOfMonth]} 대체공휴일"
            }
        }

        return null
    }

    /**
     * 주어진 [date]가 공휴일이면 true를 반환합니다.
     */
    fun isPublicHoliday(date: LocalDate): Boolean =
        getHolidayName(date) != null
}
