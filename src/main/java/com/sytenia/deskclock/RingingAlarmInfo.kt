package com.sytenia.deskclock

/**
 * 알람 울림 화면에 표시할 알람 정보 모델입니다.
 * - timeText: 표시용 시각 문자열
 * - snoozeMinutes: 스누즈 분
 * - snoozeCount: 스누즈 횟수
 */
data class RingingAlarmInfo(
    val alarmId: Int,
    val label: String,
    val timeText: String,
    val ringtoneUri: String?,
    val snoozeMinutes: Int,
    val snoozeCount: Int
)
