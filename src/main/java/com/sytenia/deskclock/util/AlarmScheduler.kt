/*
 * Schedules alarm broadcasts to AlarmReceiver through AlarmManager. computeNextTriggerDateTime
 * picks the next local date-time at which an enabled alarm may ring, and scheduleAlarm turns that
 * into an exact or inexact wake-up. Snooze and midnight-restore broadcasts use their own request
 * codes, so they do not replace the main alarm's broadcast. A PendingIntent is matched by its
 * request code and by an intent with the same action and component, so the cancel methods rebuild
 * that intent without extras to reach what was scheduled. syncAllAlarms applies a whole list and
 * then books the next midnight restore.
 */
package com.sytenia.deskclock.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.receiver.AlarmReceiver
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object AlarmScheduler {
    /**
     * Snooze PendingIntents use this base plus the alarm id, e.g. id 7 gives 880007. For ids below
     * the base, this keeps them apart from the main alarm, whose request code is the id itself.
     */
    private const val SNOOZE_REQUEST_CODE_BASE = 880000
    private const val MIDNIGHT_AUTO_RESTORE_REQUEST_CODE = 999900

    /**
     * Disabled alarms are cancelled, including any pending snooze through cancelAlarm. Alarms that
     * are not in the list are left untouched.
     */
    fun syncAllAlarms(context: Context, alarms: List<AlarmItem>) {
        alarms.forEach { alarm ->
            if (alarm.isEnabled) scheduleAlarm(context, alarm) else cancelAlarm(context, alarm.id)
        }
        scheduleMidnightAutoRestore(context) // 매일 자정 동기화 예약
    }

    fun computeNextTriggerDateTime(
        alarm: AlarmItem,
        now: LocalDateTime = LocalDateTime.now()
    ): LocalDateTime? {
        if (!alarm.isEnabled) return null
        // An empty repeat set falls back to ISO days 1 to 5, which are Monday to Friday.
        val allowedDays = if (alarm.repeatDays.isEmpty()) {
            setOf(1, 2, 3, 4, 5)
        } else {
            alarm.repeatDays
        }
        val alarmTime = LocalTime.of(alarm.hour, alarm.minute, 0)

        // Offsets 0 to 366 cover a full year, even in a leap year, and null is returned if no date
        // passes every filter. Example: it is Wednesday 08:00 and the alarm is set for 07:30 on
        // weekdays. Offset 0 gives Wednesday 07:30, which is not after now, so it is skipped.
        // Offset 1 gives Thursday 07:30, which is returned.
        for (offset in 0 until 367) {
            val targetDate = now.toLocalDate().plusDays(offset.toLong())
            val candidate = LocalDateTime.of(targetDate, alarmTime)

            if (!candidate.isAfter(now)) continue
            // skipOnlyDate and excludedDates are compared as ISO yyyy-MM-dd strings produced by
            // LocalDate.toString.
            if (alarm.skipOnlyDate == targetDate.toString()) continue

            val isoDay = targetDate.dayOfWeek.value
            if (isoDay !in allowedDays) continue

            if (alarm.excludedDates.contains(targetDate.toString())) continue
            // The holiday lookup runs only when skipHolidays is set.
            if (alarm.skipHolidays && KoreanHolidayHelper.isPublicHoliday(targetDate)) continue

            return candidate
        }
        return null
    }

    /**
     * Returns without touching AlarmManager when the service is unavailable or no trigger time
     * exists. The request code is the alarm id, so scheduling the same alarm again replaces its
     * earlier broadcast.
     */
    fun scheduleAlarm(context: Context, alarm: AlarmItem) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val triggerDateTime = computeNextTriggerDateTime(alarm) ?: return
        val triggerAtMillis = triggerDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

        val alarmIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.sytenia.deskclock.ACTION_ALARM_TRIGGER"
            putExtra("extra_alarm_id", alarm.id)
            putExtra("extra_alarm_label", alarm.label)
            putExtra("extra_alarm_time", alarm.formattedTime())
            putExtra("extra_alarm_ringtone_uri", alarm.ringtoneUri ?: "")
            putExtra("extra_alarm_snooze_minutes", alarm.snoozeMinutes)
            // A fresh trigger starts with a snooze count of 0 and the non-snooze flag.
            putExtra("extra_snooze_count", 0)
            putExtra("extra_is_snooze_trigger", false)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context, alarm.id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        scheduleExactOrFallback(alarmManager, triggerAtMillis, pendingIntent)
    }

    fun scheduleSnoozeAlarm(
        context: Context,
        alarmId: Int,
        label: String,
        timeText: String,
        ringtoneUri: String?,
        snoozeMinutes: Int,
        snoozeCount: Int
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Minutes are clamped to the range 1 to 60, so 0 becomes 1 and 90 becomes 60. Five minutes
        // puts the trigger 300000 ms from now.
        val safeSnoozeMinutes = snoozeMinutes.coerceIn(1, 60)
        val triggerAtMillis = System.currentTimeMillis() + safeSnoozeMinutes * 60_000L

        val snoozeIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.sytenia.deskclock.ACTION_ALARM_TRIGGER"
            putExtra("extra_alarm_id", alarmId)
            putExtra("extra_alarm_label", label)
            putExtra("extra_alarm_time", timeText)
            putExtra("extra_alarm_ringtone_uri", ringtoneUri ?: "")
            putExtra("extra_alarm_snooze_minutes", safeSnoozeMinutes)
            putExtra("extra_snooze_count", snoozeCount)
            putExtra("extra_is_snooze_trigger", true)
        }

        // Negative ids are raised to 0, so the code never falls below the base. cancelSnoozeAlarm
        // must compute the code in the same way to find this broadcast.
        val snoozeRequestCode = SNOOZE_REQUEST_CODE_BASE + alarmId.coerceAtLeast(0)
        val pendingIntent = PendingIntent.getBroadcast(
            context, snoozeRequestCode, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        scheduleExactOrFallback(alarmManager, triggerAtMillis, pendingIntent)
    }

    fun cancelSnoozeAlarm(context: Context, alarmId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Extras play no part in PendingIntent matching, so the action, component and request code
        // are enough to reach the snooze set earlier.
        val snoozeIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.sytenia.deskclock.ACTION_ALARM_TRIGGER"
        }
        val snoozeRequestCode = SNOOZE_REQUEST_CODE_BASE + alarmId.coerceAtLeast(0)
        val pendingIntent = PendingIntent.getBroadcast(
            context, snoozeRequestCode, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }

    // 매일 자정(00:00:05)에 자동 복원 동기화를 트리거하도록 예약
    fun scheduleMidnightAutoRestore(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return

        // 예약 발동 시각: 내일 00:00:05
        val targetDate = LocalDate.now().plusDays(1)
        val targetTime = LocalTime.of(0, 0, 5)
        val nextTriggerDateTime = LocalDateTime.of(targetDate, targetTime)

        val triggerAtMillis = nextTriggerDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

        val midnightIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.sytenia.deskclock.ACTION_MIDNIGHT_AUTO_RESTORE"
        }

        // The fixed request code means each call replaces the previous midnight broadcast rather
        // than adding another one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, MIDNIGHT_AUTO_RESTORE_REQUEST_CODE, midnightIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        scheduleExactOrFallback(alarmManager, triggerAtMillis, pendingIntent)
    }

    private fun scheduleExactOrFallback(
        alarmManager: AlarmManager,
        triggerAtMillis: Long,
        pendingIntent: PendingIntent
    ) {
        runCatching {
            // From Android 12 on, the inexact while-idle call is used when exact-alarm permission
            // is missing. runCatching discards any exception, so a failure is silent to every
            // caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        }
    }

    /**
     * Cancels the main broadcast by its id request code and then the snooze broadcast, so neither
     * can ring later for this alarm.
     */
    fun cancelAlarm(context: Context, alarmId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val deleteIntent = Intent(context, AlarmReceiver::class.java).apply {
            action = "com.sytenia.deskclock.ACTION_ALARM_TRIGGER"
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, alarmId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        cancelSnoozeAlarm(context, alarmId)
    }
}
