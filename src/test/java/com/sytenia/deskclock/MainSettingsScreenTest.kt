/*
 * Drives the settings screen of a Robolectric-launched MainActivity through a Compose test rule.
 * Each test seeds alarms through the same ClockPreferences the activity reads, then finds nodes by
 * text, content description or semantics and acts on them. It waits for idle before reading
 * preferences back. Outcomes are checked in two places: what ClockPreferences stores, and which
 * request codes the shadow AlarmManager holds as pending alarms. Started activities and stopped
 * services come from the shadow application's queues, and reading pops them. Those queues are
 * drained before an action whose effect is asserted.
 */
package com.sytenia.deskclock

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockDesignMode
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.data.OrientationLockMode
import com.sytenia.deskclock.service.ChargingMonitorService
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSettingsScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = ClockPreferences(context)
    /**
     * Id 2, 07:00, on all seven days. The on-screen buttons for this alarm are found through
     * content descriptions that start with its label.
     */
    private val wakeUp = AlarmItem(id = 2, hour = 7, minute = 0, label = "기상", repeatDays = (1..7).toSet())

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * These tests treat an alarm's id as its pending intent request code, so scheduling this
     * fixture shows up as 2.
     */
    private fun scheduledCodes() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).requestCode }

    /**
     * generateSequence stops at the first null, so one call reads and empties the whole
     * started-activity queue.
     */
    private fun startedActivities() = generateSequence { shadowOf(context).nextStartedActivity }.toList()

    /**
     * Scrolls the node into view first, so rows further down the settings list are on screen when
     * clicked.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Matches only a toggleable node that carries the label text, so the click lands on the switch
     * row and not on a separate text node.
     */
    private fun switchBeside(text: String) = compose.onNode(isToggleable() and hasText(text))

    @Test
    fun startResyncsAlarmsStartsTheMonitorAndOpensTheClock() {
        prefs.saveAlarms(listOf(wakeUp))
        launch().use {
            // Launching alone must schedule the stored alarm (code 2) and the 999900 entry, before
            // any tap.
            assertTrue(scheduledCodes().containsAll(listOf(2, 999900)))
            assertEquals(ChargingMonitorService::class.java.name, shadowOf(context).nextStartedService?.component?.className)
            // Discard activities started during launch, so the next read sees only what the button
            // opens.
            startedActivities()
            click("시계 열기")
            assertEquals(listOf(DeskClockActivity::class.java.name), startedActivities().map { it.component?.className })
        }
    }

    @Test
    fun addingAnAlarmSavesAndSchedulesIt() {
        prefs.saveAlarms(listOf(wakeUp.copy(id = 1)))
        launch().use {
            click("+ 알람 추가")
            // The editor must contain exactly one text field, because onNode fails when several
            // nodes match; that field takes the label.
            compose.onNode(hasSetTextAction()).performTextReplacement("운동")
            compose.onNodeWithText("저장").performClick()
            compose.waitForIdle()
            val added = prefs.loadAlarms().single { it.label == "운동" }
            // Id 1 is taken, so the new alarm gets 2
            assertEquals(2, added.id)
            // The hour and minute pickers are untouched here, and the new alarm is expected at
            // 07:00.
            assertEquals(7 to 0, added.hour to added.minute)
            assertTrue(2 in scheduledCodes())
        }
    }

    @Test
    fun editorSetsTimeLabelDaysOptionsSnoozeAndSound() {
        // Starting with repeat day 1 only makes the day toggle below observable in the saved set.
        prefs.saveAlarms(listOf(wakeUp.copy(repeatDays = setOf(1))))
        launch().use { scenario ->
            compose.onNodeWithContentDescription("기상 편집").performScrollTo().performClick()
            // Scrolls the hour list, found as the scrollable node containing the "07시" row, to
            // index 8. The saved hour is expected to be 8, so index and hour coincide.
            compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("07시"))).performScrollToIndex(8)
            compose.onNode(hasSetTextAction()).performTextReplacement("출근")
            // Toggles one day on: {1} becomes {1, 6}, as the expected item shows.
            click("토")
            // Each switch starts on, and one click turns it off. This matches skipHolidays and
            // autoRestoreAtMidnight being false in the expected item.
            switchBeside("공휴일에는 울리지 않음").performScrollTo().performClick()
            switchBeside("자정에 자동 복원").performScrollTo().performClick()
            // The snooze slider is found by its current state: value 5 in 0..60 with 59 steps,
            // which gives one-minute stops. SetProgress(10) is expected to be stored as
            // snoozeMinutes = 10.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(5f, 0f..60f, 59)))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(10f) }
            // The silent choice stores the marker "SILENT" as ringtoneUri, with the option's text
            // as ringtoneTitle.
            click("무음 (진동만)")
            compose.onNodeWithText("저장").performClick()
            compose.waitForIdle()
            // single() holds because editing replaces the alarm under the same id 2 rather than
            // adding one.
            val saved = prefs.loadAlarms().single()
            assertEquals(AlarmItem(
                id = 2, hour = 8, minute = 0, label = "출근", repeatDays = setOf(1, 6), skipHolidays = false,
                autoRestoreAtMidnight = false, ringtoneUri = "SILENT", ringtoneTitle = "무음 (진동만)", snoozeMinutes = 10
            ), saved)

            // A ringtone picked with the system picker
            compose.onNodeWithContentDescription("출근 편집").performScrollTo().performClick()
            click("벨소리 선택…")
            val picked = Uri.parse("content://media/internal/audio/media/12")
            scenario.onActivity {
                // The picker is started for a result. The shadow hands back that request, and
                // receiveResult answers it with RESULT_OK and a picked URI, as the system picker
                // would.
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.action)
                shadowOf(it).receiveResult(
                    request.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked)
                )
            }
            compose.onNodeWithText("저장").performClick()
            compose.waitForIdle()
            // The picked URI is stored as its string form.
            assertEquals(picked.toString(), prefs.loadAlarms().single().ringtoneUri)
        }
    }

    @Test
    fun alarmSwitchAndDeleteAreStoredAndScheduled() {
        prefs.saveAlarms(listOf(wakeUp))
        launch().use {
            // Turning the switch off must both store isEnabled = false and cancel request code 2.
            compose.onNodeWithContentDescription("기상 사용").performScrollTo().performClick()
            compose.waitForIdle()
            assertFalse(prefs.loadAlarms().single().isEnabled)
            assertFalse(2 in scheduledCodes())

            // Turning it back on reschedules code 2.
            compose.onNodeWithContentDescription("기상 사용").performClick()
            compose.waitForIdle()
            assertTrue(2 in scheduledCodes())
            // Deleting must empty the stored list and cancel the pending alarm.
            compose.onNodeWithContentDescription("기상 삭제").performClick()
            compose.waitForIdle()
            assertEquals(emptyList<AlarmItem>(), prefs.loadAlarms())
            assertFalse(2 in scheduledCodes())
        }
    }

    @Test
    fun skipBadgesUpdateTheAlarm() {
        prefs.saveAlarms(listOf(wakeUp))
        launch().use {
            // Skipping today stores today's ISO date in skipOnlyDate. The badge text then changes,
            // and clicking that new text clears the date to null.
            click("오늘 하루만 끄기")
            compose.waitForIdle()
            assertEquals(LocalDate.now().toString(), prefs.loadAlarms().single().skipOnlyDate)
            click("오늘만 꺼짐 (내일 00시 자동복원)")
            compose.waitForIdle()
            assertNull(prefs.loadAlarms().single().skipOnlyDate)

            // Both badges are clicked before a single wait; each click turns its own flag off.
            click("공휴일 꺼짐 (적용중)")
            click("자시(00:00) 자동복원 켜짐")
            compose.waitForIdle()
            val alarm = prefs.loadAlarms().single()
            assertFalse(alarm.skipHolidays)
            assertFalse(alarm.autoRestoreAtMidnight)
        }
    }

    @Test
    fun preferencesAreStored() {
        launch().use {
            switchBeside("24시간 형식").performScrollTo().performClick()
            click("세로 고정")
            // The brightness slider is found at 0.75 in 0.05..1 with continuous steps. It is set
            // to 0.3 and read back with a 0.001 tolerance for float rounding.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.75f, 0.05f..1f)))
                .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
            compose.waitForIdle()
            assertTrue(prefs.getUse24HourFormat())
            assertEquals(OrientationLockMode.PORTRAIT, prefs.getOrientationLockMode())
            assertEquals(0.3f, prefs.getManualBrightnessLevel(), 0.001f)

            // Turning auto-launch off stops the charging monitor
            shadowOf(context).nextStoppedService
            switchBeside("충전 시 시계 자동 실행").performScrollTo().performClick()
            assertFalse(prefs.isAutoLaunchOnCharge())
            assertEquals(ChargingMonitorService::class.java.name, shadowOf(context).nextStoppedService?.component?.className)
        }
    }

    @Test
    fun themesAreChosenAddedAndDeleted() {
        launch().use {
            click("아날로그 시계")
            compose.waitForIdle()
            // Choosing a built-in theme stores both its id and its design mode.
            assertEquals("builtin_analog_classic", prefs.getSelectedThemeId())
            assertEquals(ClockDesignMode.ANALOG_WATCHFACE, prefs.getClockDesignMode())

            click("+ 테마 추가")
            compose.onNode(hasSetTextAction()).performTextReplacement("내 테마")
            // Restricted to clickable nodes inside the dialog, so a node with the same text
            // outside the dialog cannot match.
            compose.onNode(hasText("네온 LED 디지털") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            compose.onNodeWithText("추가").performClick()
            compose.waitForIdle()
            val custom = prefs.loadCustomClockThemes().single()
            assertEquals("내 테마" to ClockDesignMode.NEON_CYBER_DIGITAL, custom.name to custom.baseMode)

            click("내 테마")
            compose.waitForIdle()
            // A custom theme is selected by the generated id that was stored when it was added.
            assertEquals(custom.id, prefs.getSelectedThemeId())
            compose.onNodeWithContentDescription("내 테마 삭제").performScrollTo().performClick()
            compose.waitForIdle()
            // Deleting the only custom theme leaves an empty list.
            assertEquals(emptyList<Any>(), prefs.loadCustomClockThemes())
        }
    }
}
