/*
 * Robolectric screen tests for DeskClockActivity on a 900 by 600 dp landscape configuration. They
 * drive the activity through ActivityScenario and check both the Compose tree and the values
 * stored in ClockPreferences. Each test seeds preferences before launching. Scheduled alarms are
 * read as pending-intent request codes from the shadow AlarmManager, and started activities from
 * the shadow application. Separate tests cover the date and design, the Seoul time line, ringing
 * and snooze, the panel and calendar, time attack, orientation, brightness, battery and the split
 * divider.
 */
package com.sytenia.deskclock

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.BatteryManager
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockDesignMode
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.data.OrientationLockMode
import com.sytenia.deskclock.receiver.AlarmReceiver
import com.sytenia.deskclock.util.AmbientLightHelper
import io.mockk.every
import io.mockk.mockkStatic
import io.mockk.unmockkStatic
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The qualifiers fix the screen width, height and landscape orientation. The divider test's pixel
 * geometry and the landscape split ratio depend on them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h600dp-land")
class DeskClockScreenTest {

    /**
     * An empty compose rule creates no host of its own; it attaches to whatever activity
     * ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * The tests rely on this instance reading and writing the same store as the launched activity.
     * Preferences are therefore set before each launch and read back afterwards.
     */
    private val prefs = ClockPreferences(context)
    /**
     * This is a daily alarm, repeating on all seven days, with id 4. Several tests reuse it.
     */
    private val wakeUp = AlarmItem(
        id = 4, hour = 6, minute = 30, label = "기상 알람", repeatDays = (1..7).toSet(), skipHolidays = false
    )

    private fun launch(intent: Intent = Intent(context, DeskClockActivity::class.java)) =
        ActivityScenario.launch<DeskClockActivity>(intent)

    /**
     * Collects the request codes of the pending intents now scheduled with AlarmManager. A test
     * can then check whether an alarm or its snooze is registered.
     */
    private fun scheduledCodes() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).requestCode }

    @Test
    fun showsTheStoredDesignWithDateAndAlarmPanel() {
        prefs.saveAlarms(listOf(wakeUp))
        launch().use {
            // The date uses the Korean locale pattern and is matched as a substring, because the
            // screen's line can hold more than the date.
            val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy년 M월 d일 (E)", Locale.KOREAN))
            compose.onNodeWithText(today, substring = true).assertExists()
            compose.onNodeWithText("알람 목록 (1)").assertExists()
            compose.onNodeWithText("기상 알람").assertExists()
            // The flip clock labels its cards
            compose.onNodeWithText("분").assertExists()
        }
        // Relaunching with the analog design shows that the flip-card label is no longer drawn.
        prefs.setClockDesignMode(ClockDesignMode.MODERN_ANALOG)
        launch().use { compose.onNodeWithText("분").assertDoesNotExist() }
    }

    @Test
    fun seoulTimeOnTheLocationLineFollowsTheClock() {
        val defaultZone = TimeZone.getDefault()
        // The clock starts at 10:50:30 Seoul time, 30 seconds before the minute changes.
        var now = ZonedDateTime.of(2026, 12, 17, 10, 50, 30, 0, ZoneId.of("Asia/Seoul")).toInstant()
        // java.time reads the real clock, so the test moves the clock through a static mock
        mockkStatic(ZonedDateTime::class)
        every { ZonedDateTime.now(any<ZoneId>()) } answers { now.atZone(firstArg()) }
        // The device zone is set to one different from Seoul, so the line must be computed in the
        // Seoul zone and not the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        try {
            fun seoulShown(time: String) =
                compose.onAllNodesWithText("한국시간 $time", substring = true).fetchSemanticsNodes().isNotEmpty()
            launch().use {
                // waitUntil polls for up to five seconds after the mocked time moves a minute. The
                // screen must refresh the line on its own to pass.
                compose.waitUntil(5_000) { seoulShown("10:50") }
                now = now.plusSeconds(60)
                compose.waitUntil(5_000) { seoulShown("10:51") }
            }
        } finally {
            // Restoring the zone and removing the mock in finally keeps later tests off the fake
            // clock, even when an assertion fails.
            TimeZone.setDefault(defaultZone)
            unmockkStatic(ZonedDateTime::class)
        }
    }

    @Test
    fun ringingAlarmSnoozesAndDismisses() {
        prefs.saveAlarms(listOf(wakeUp))
        // The receiver is called directly so it starts the ringing activity. The intent it started
        // is then launched through ActivityScenario.
        AlarmReceiver().onReceive(
            context,
            Intent(AlarmReceiver.ACTION_ALARM_TRIGGER)
                .putExtra(AlarmReceiver.EXTRA_ALARM_ID, 4)
                .putExtra(AlarmReceiver.EXTRA_ALARM_LABEL, "기상 알람")
                .putExtra(AlarmReceiver.EXTRA_ALARM_TIME, "오전 06:30")
        )
        val alarmIntent = shadowOf(context).nextStartedActivity

        launch(Intent(alarmIntent)).use { scenario ->
            compose.onNodeWithText("⏰ 기상 알람").assertExists()
            lateinit var vibrator: Vibrator
            // The vibrator comes from the activity's own VibratorManager, so the shadow checked is
            // the one the screen drives.
            scenario.onActivity { vibrator = it.getSystemService(VibratorManager::class.java)!!.defaultVibrator }
            assertTrue(shadowOf(vibrator).isVibrating)
            // Taps on the overlay do not reach the controls beneath it
            compose.onNodeWithContentDescription("닫기").performClick()
            // This click targets the alarm switch under the overlay. The next lines check that it
            // neither finished the activity nor disabled the stored alarm.
            compose.onNode(isToggleable()).performClick()
            compose.waitForIdle()
            scenario.onActivity { assertFalse(it.isFinishing) }
            assertTrue(prefs.loadAlarms().single().isEnabled)
            compose.onNodeWithText("5분 뒤 다시 알림").performClick()
            compose.waitForIdle()
            assertFalse(shadowOf(vibrator).isVibrating)
            // After snooze, vibration has stopped and request code 880004 is scheduled. The
            // confirmation toast appears and the overlay closes.
            assertTrue(880004 in scheduledCodes())
            assertEquals("💤 5분 뒤 다시 알림이 울립니다.", ShadowToast.getTextOfLatestToast())
            compose.onNodeWithText("⏰ 기상 알람").assertDoesNotExist()
        }
        launch(Intent(alarmIntent)).use {
            compose.onNodeWithText("알람 끄기").performClick()
            compose.waitForIdle()
            // Dismissing leaves no pending intent under that snooze code.
            assertFalse(880004 in scheduledCodes())
            compose.onNodeWithText("⏰ 기상 알람").assertDoesNotExist()
            // A dismissed alarm does not ring again when the activity is recreated
            it.recreate()
            compose.onNodeWithText("⏰ 기상 알람").assertDoesNotExist()
        }
        // With no snooze minutes only Dismiss is offered
        launch(Intent(alarmIntent).putExtra(AlarmReceiver.EXTRA_ALARM_SNOOZE_MINUTES, 0)).use {
            // The launch above sets snooze minutes to 0, so only the dismiss button is shown.
            compose.onNodeWithText("알람 끄기").assertExists()
            compose.onNodeWithText("0분 뒤 다시 알림").assertDoesNotExist()
        }
    }

    @Test
    fun panelSwitchCalendarTapAndAlarmTapReachTheirTargets() {
        prefs.saveAlarms(listOf(wakeUp))
        launch().use {
            // Turning off the switch stores isEnabled false. It also removes any pending intent
            // under the alarm's id, 4.
            compose.onNode(isToggleable()).performClick()
            compose.waitForIdle()
            assertFalse(prefs.loadAlarms().single().isEnabled)
            assertFalse(4 in scheduledCodes())

            compose.onNodeWithText("기상 알람").performClick()
            // Tapping the alarm row opens MainActivity, seen as the next started activity.
            assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)

            compose.onNodeWithText("달력").performClick()
            // Every month has a 15th, so this works on any run date. Tapping it stores the ISO
            // date in excludedDates, and the cell then reads 15✕.
            val day = YearMonth.now().atDay(15).toString()
            compose.onNode(hasText("15") and hasClickAction()).performClick()
            compose.waitForIdle()
            assertEquals(setOf(day), prefs.loadAlarms().single().excludedDates)
            compose.onNode(hasText("15✕") and hasClickAction()).performClick()
            compose.waitForIdle()
            // A second tap on the same cell removes the date again, leaving the set empty.
            assertEquals(emptySet<String>(), prefs.loadAlarms().single().excludedDates)
        }
    }

    @Test
    fun stopwatchRecordsCheckpointsAndResets() {
        launch().use {
            compose.onNodeWithContentDescription("타임어택").performClick()
            // The controls sit in a scrolling panel, so each one is scrolled into view before it
            // is clicked.
            compose.onNodeWithText("측정 시작").performScrollTo().performClick()
            compose.onNodeWithText("1차 기록 저장").performScrollTo().performClick()
            compose.waitForIdle()
            val record = prefs.loadTimeAttackRecords().single()
            assertEquals(1, record.slotNumber)
            // No target was stored before this test, and the record carries 600,000 ms, which is
            // ten minutes.
            assertEquals(600_000L, record.targetMillis)
            compose.onNodeWithText("2차 기록 저장").assertExists()

            compose.onNodeWithText("리셋").performScrollTo().performClick()
            compose.waitForIdle()
            assertEquals(emptyList<Any>(), prefs.loadTimeAttackRecords())
            compose.onNodeWithText("측정 시작").assertExists()
        }
    }

    @Test
    fun targetFollowsPresetChipAndWheel() {
        launch().use {
            compose.onNodeWithContentDescription("타임어택").performClick()
            // The 5분 preset chip stores 300 seconds.
            compose.onNodeWithText("5분").performScrollTo().performClick()
            compose.waitForIdle()
            assertEquals(300, prefs.getTargetTimeSeconds())

            // The minute wheel is found by its 05분 item. Scrolling it to index 3 stores 180
            // seconds, and the target line reads three minutes.
            compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("05분"))).performScrollToIndex(3)
            compose.waitForIdle()
            assertEquals(180, prefs.getTargetTimeSeconds())
            compose.onNodeWithText("목표 03분 00초").assertExists()
        }
    }

    @Test
    fun orientationCyclesAndCloseFinishes() {
        launch().use { scenario ->
            compose.onNodeWithContentDescription("화면 방향: 자동").performClick()
            compose.waitForIdle()
            assertEquals(OrientationLockMode.LANDSCAPE, prefs.getOrientationLockMode())
            scenario.onActivity {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, it.requestedOrientation)
            }
            compose.onNodeWithContentDescription("화면 방향: 가로").performClick()
            compose.onNodeWithContentDescription("화면 방향: 세로").performClick()
            compose.waitForIdle()
            assertEquals(OrientationLockMode.AUTO, prefs.getOrientationLockMode())

            // A mode chosen on the settings screen is applied on return
            prefs.setOrientationLockMode(OrientationLockMode.PORTRAIT)
            // Stepping to STARTED and back to RESUMED makes the activity read the changed stored
            // mode again. The button label and requestedOrientation then follow it.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            compose.onNodeWithContentDescription("화면 방향: 세로").assertExists()
            scenario.onActivity {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, it.requestedOrientation)
            }

            lateinit var activity: DeskClockActivity
            scenario.onActivity { activity = it }
            compose.onNodeWithContentDescription("닫기").performClick()
            // The held activity reference is checked after the close click, because the button
            // finishes the activity.
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun brightnessFollowsManualLevelNightDimAndAmbientLight() {
        prefs.setAutoBrightnessEnabled(false)
        prefs.setManualBrightnessLevel(0.5f)
        prefs.setNightDimMode(true)
        launch().use { scenario ->
            compose.waitForIdle()
            // With auto brightness off, a manual level of 0.5 and night dim on, the window
            // brightness is expected to be 0.2.
            scenario.onActivity { assertEquals(0.2f, it.window.attributes.screenBrightness, 0.001f) }
        }
        // Robolectric has no light sensor, so the time of day decides
        prefs.setAutoBrightnessEnabled(true)
        prefs.setNightDimMode(false)
        launch().use { scenario ->
            val fallback = AmbientLightHelper.calculateTimeBasedFallback()
            compose.onNodeWithText("☀ ${fallback.environmentLabel}").assertExists()
            scenario.onActivity {
                assertEquals(fallback.recommendedScreenBrightness, it.window.attributes.screenBrightness, 0.001f)
            }
        }
    }

    @Test
    fun batteryIsFollowedOnlyWhileTheScreenIsShown() {
        val scenario = launch()
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
        )
        // Level 45 on scale 50 is shown as 90%, and an AC plug is shown as charging.
        compose.onNodeWithText("🔌 배터리 90% 충전 중").assertExists()
        scenario.close()
        // After close no DeskClockSysReceiver is still registered, so battery updates are followed
        // only while the screen exists.
        assertFalse(shadowOf(context).registeredReceivers.any { it.broadcastReceiver is DeskClockSysReceiver })
    }

    @Test
    fun draggingTheDividerStoresTheSplitRatio() {
        launch().use {
            compose.onRoot().performTouchInput {
                // Clock 0.60 and panel 0.40 of the width less the 10dp divider
                val dividerX = 0.6f * (width - 10.dp.toPx()) + 5.dp.toPx()
                // A 150 dp drag to the left moves the divider to about 389 dp. That is about 0.44
                // of the 890 dp split width, below 0.5.
                swipe(Offset(dividerX, centerY), Offset(dividerX - 150.dp.toPx(), centerY), durationMillis = 300)
            }
            compose.waitForIdle()
            assertTrue(prefs.getClockSplitRatioLandscape() < 0.5f)
            // The portrait ratio stays at 0.52, which shows that a landscape drag stores only the
            // landscape ratio.
            assertEquals(0.52f, prefs.getClockSplitRatioPortrait(), 0.001f)
        }
    }
}
