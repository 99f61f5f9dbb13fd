package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.sytenia.deskclock.data.AlarmItem

class AlarmSkipBadgesContent(
    val alarm: AlarmItem,
    val onUpdateAlarm: (AlarmItem) -> Unit,
    val isSkippedToday: Boolean,
    val todayStr: String
) {
    @Composable
    fun FlowRowScope.Content() {
        SmartTagBadge(
                text = if (alarm.skipHolidays) "공휴일 꺼짐 (적용중)" else "공휴일에도 울림",
                isActive = alarm.skipHolidays,
            onClick = {
                onUpdateAlarm(
                    if (alarm.skipHolidays) {
                        alarm.copy(skipHolidays = false)
                    } else {
                        alarm.copy(skipHolidays = true)
                    }
                )
            }
        )

        SmartTagBadge(
                text = if (alarm.autoRestoreAtMidnight) "자시(00:00) 자동복원 켜짐" else "자동복원 꺼짐",
                isActive = alarm.autoRestoreAtMidnight,
            onClick = {
                onUpdateAlarm(alarm.copy(autoRestoreAtMidnight = !alarm.autoRestoreAtMidnight))
            }
        )

        SmartTagBadge(
                text = if (isSkippedToday) "오늘만 꺼짐 (내일 00시 자동복원)" else "오늘 하루만 끄기",
                isActive = isSkippedToday,
            onClick = {
                onUpdateAlarm(
                    alarm.copy(
                        isEnabled = true,
                        skipOnlyDate = if (isSkippedToday) null else todayStr
                    )
                )
            }
        )
    }
}
