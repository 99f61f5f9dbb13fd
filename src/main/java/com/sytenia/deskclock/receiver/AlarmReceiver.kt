/*
 * Handles two kinds of broadcast. The midnight-restore action re-enables alarms marked for auto
 * restore, clears skip dates that are already past, saves the list and resyncs every alarm, then
 * returns. Any other action is treated as an alarm firing. It looks up the stored alarm by id,
 * fills in a missing ringtone or snooze length from that alarm, and schedules the next run unless
 * the broadcast came from a snooze. It then arms the midnight restore and opens DeskClockActivity
 * with the alarm details as extras.
 */
package com.sytenia.deskclock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sytenia.deskclock.DeskClockActivity
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.util.AlarmScheduler
import java.time.LocalDate

// 예약된 알람 시간이 도달했을 때 해당 신호를 포착해 UI 시작 유도 및 모듈 재예약 수행
class AlarmReceiver : BroadcastReceiver() {

    /**
     * Senders of these broadcasts and DeskClockActivity must use these same action and extra key
     * strings.
     */
    companion object {
        const val ACTION_ALARM_TRIGGER = "com.sytenia.deskclock.ACTION_ALARM_TRIGGER"
        const val ACTION_MIDNIGHT_AUTO_RESTORE = "com.sytenia.deskclock.ACTION_MIDNIGHT_AUTO_RESTORE"
        const val EXTRA_TRIGGER_ALARM = "extra_trigger_alarm"
        const val EXTRA_ALARM_ID = "extra_alarm_id"
        const val EXTRA_ALARM_LABEL = "extra_alarm_label"
        const val EXTRA_ALARM_TIME = "extra_alarm_time"
        const val EXTRA_ALARM_RINGTONE_URI = "extra_alarm_ringtone_uri"
        const val EXTRA_ALARM_SNOOZE_MINUTES = "extra_alarm_snooze_minutes"
        const val EXTRA_IS_SNOOZE_TRIGGER = "extra_is_snooze_trigger"
        const val EXTRA_SNOOZE_COUNT = "extra_snooze_count"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val prefs = ClockPreferences(context)
        // LocalDate.toString gives yyyy-MM-dd, so the string compareTo below orders dates by time,
        // as long as skipOnlyDate uses the same format.
        val todayStr = java.time.LocalDate.now().toString()

        // This branch returns early, so a restore broadcast never opens the activity or
        // reschedules a single alarm.
        if (intent.action == ACTION_MIDNIGHT_AUTO_RESTORE) {
            val restoredAlarms = prefs.loadAlarms().map { alarm ->
                if (alarm.autoRestoreAtMidnight) {
                    // 1. 자정 자동 복구 대상 알람은 다시 활성화
                    // 2. 건너뛰기 날짜가 오늘 이전이면 null로 정리
                    val cleanedSkipDate = if (alarm.skipOnlyDate != null && alarm.skipOnlyDate.compareTo(todayStr) < 0) {
                        null
                    } else {
                        // A skip date of today or later is kept, so a skip still applies after
                        // restore.
                        alarm.skipOnlyDate
                    }

                    // Auto-restore alarms come back enabled even if the user turned them off.
                    alarm.copy(
                        isEnabled = true,
                        skipOnlyDate = cleanedSkipDate
                    )
                } else {
                    alarm
                }
            }
            // Saving before the sync keeps the stored list in step with what gets scheduled.
            prefs.saveAlarms(restoredAlarms)
            AlarmScheduler.syncAllAlarms(context, restoredAlarms)
            return
        }

        // 1. 브로드캐스트로부터 알람 관련 속성 추출
        val alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1)
        val label = intent.getStringExtra(EXTRA_ALARM_LABEL) ?: "탁상시계 알람"
        val timeLabel = intent.getStringExtra(EXTRA_ALARM_TIME) ?: ""
        val isSnoozeTrigger = intent.getBooleanExtra(EXTRA_IS_SNOOZE_TRIGGER, false)
        val snoozeCount = intent.getIntExtra(EXTRA_SNOOZE_COUNT, 0)

        val alarms = prefs.loadAlarms()
        // No match when the id extra is missing, giving -1, or the alarm was deleted. In that case
        // nothing is rescheduled.
        val alarmItem = alarms.find { it.id == alarmId }

        // A blank ringtone extra counts as absent. The stored alarm's URI is used instead, and the
        // result may still be null.
        val ringtoneUri = intent.getStringExtra(EXTRA_ALARM_RINGTONE_URI)
            .takeIf { !it.isNullOrBlank() }
            ?: alarmItem?.ringtoneUri

        // The intent extra comes first, then the stored alarm's minutes, then 5 when neither
        // exists.
        val snoozeMinutes = intent.getIntExtra(EXTRA_ALARM_SNOOZE_MINUTES, alarmItem?.snoozeMinutes ?: 5)
        
        // 스누즈로 실행된 경우가 아닐 때만 다음 알람을 활성 상태로 재예약
        if (!isSnoozeTrigger && alarmItem != null) {
            // The copy is forced enabled only for scheduling. The saved preferences are not
            // changed here.
            if (alarmItem.isEnabled || alarmItem.autoRestoreAtMidnight) {
                AlarmScheduler.scheduleAlarm(context, alarmItem.copy(isEnabled = true))
            }
        }

        // 2. 자정 자동 복구 예약
        AlarmScheduler.scheduleMidnightAutoRestore(context)

        // 3. DeskClockActivity 실행
        val activityIntent = Intent(context, DeskClockActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver context. SINGLE_TOP with
            // CLEAR_TOP reuses an existing instance instead of stacking a new one.
            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                     android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP or
                     android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra(EXTRA_TRIGGER_ALARM, true)
            putExtra(EXTRA_ALARM_ID, alarmId)
            putExtra(EXTRA_ALARM_LABEL, label)
            putExtra(EXTRA_ALARM_TIME, timeLabel)
            // A null ringtone is sent as an empty string, so the extra is always present.
            putExtra(EXTRA_ALARM_RINGTONE_URI, ringtoneUri ?: "")
            putExtra(EXTRA_ALARM_SNOOZE_MINUTES, snoozeMinutes)
            putExtra(EXTRA_SNOOZE_COUNT, snoozeCount)
        }
        context.startActivity(activityIntent)
    }
}
