/*
 * Runs a full-screen desk clock that can also show and sound an alarm over the lock screen. An
 * incoming intent carrying the trigger extra is turned into a RingingAlarmInfo held in Compose
 * state, which starts the sound and vibration and hands the alarm to DeskClockScreen. Snooze,
 * dismiss, close and the close broadcast all funnel through stopAlarmSound before changing state
 * or finishing. Orientation choices flow from the screen into ClockPreferences and back through
 * applyOrientationPreference, so the choice persists across launches.
 */
package com.sytenia.deskclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.data.OrientationLockMode
import com.sytenia.deskclock.util.AlarmScheduler

class DeskClockActivity : ComponentActivity() {

    companion object {
        @Volatile
        var isActivityVisible: Boolean = false
    }

    /**
     * Backed by mutableStateOf, so assigning it recomposes DeskClockScreen; null means no alarm is
     * ringing, and only this class can set it.
     */
    var ringingAlarmState by mutableStateOf<RingingAlarmInfo?>(null)
        private set
    /**
     * Kept so stopAlarmSound can stop exactly the ringtone that startAlarmSoundAndVibration
     * started.
     */
    private var activeRingtone: Ringtone? = null

    /**
     * Lets another component of the app close the clock by broadcast, silencing the alarm first so
     * sound and vibration do not outlive the activity.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.sytenia.deskclock.ACTION_CLOSE_DESK_CLOCK") {
                stopAlarmSound()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configureLockScreenAndImmersiveWindow()

        val prefs = ClockPreferences(this)
        applyOrientationPreference(prefs.getOrientationLockMode())

        val filter = IntentFilter("com.sytenia.deskclock.ACTION_CLOSE_DESK_CLOCK")
        // From API 33 an explicit export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps
        // from sending the close action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(closeReceiver, filter)
        }

        // Handles the launching intent before the UI is set, so the first composition already
        // shows a ringing alarm.
        handleAlarmIntent(intent)

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color(0xFF090A0F)
            ) {
                DeskClockScreen(
                    activity = this,
                    ringingAlarm = ringingAlarmState,
                    onSnooze = { snoozeCurrentAlarm() },
                    onDismiss = { dismissCurrentAlarm() },
                    onOrientationChanged = { newMode ->
                        prefs.setOrientationLockMode(newMode)
                        applyOrientationPreference(newMode)
                    },
                    onCloseRequested = {
                        stopAlarmSound()
                        finish()
                    }
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        isActivityVisible = true
    }

    override fun onResume() {
        super.onResume()
        isActivityVisible = true
        configureLockScreenAndImmersiveWindow()
    }

    /**
     * Cleared before super so the flag is already false while the rest of the pause runs.
     */
    override fun onPause() {
        isActivityVisible = false
        super.onPause()
    }

    override fun onStop() {
        isActivityVisible = false
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the later removeExtra calls in snooze and dismiss clear
        // the extra on this newest intent.
        setIntent(intent)
        configureLockScreenAndImmersiveWindow()
        handleAlarmIntent(intent)
    }

    override fun onDestroy() {
        isActivityVisible = false
        stopAlarmSound()
        // runCatching absorbs the exception thrown if the receiver is no longer registered.
        runCatching { unregisterReceiver(closeReceiver) }
        super.onDestroy()
    }

    private fun handleAlarmIntent(intent: Intent?) {
        // Any intent without the trigger extra, including a normal launch, leaves the current
        // alarm untouched. Missing extras fall back: id -1, empty time text, 5 snooze minutes,
        // count 0.
        if (intent != null && intent.getBooleanExtra("extra_trigger_alarm", false)) {
            val alarmId = intent.getIntExtra("extra_alarm_id", -1)
            val label = intent.getStringExtra("extra_alarm_label") ?: "탁상시계 알람"
            val timeText = intent.getStringExtra("extra_alarm_time") ?: ""
            val ringtoneUri = intent.getStringExtra("extra_alarm_ringtone_uri")
            val snoozeMins = intent.getIntExtra("extra_alarm_snooze_minutes", 5)
            val snoozeCount = intent.getIntExtra("extra_snooze_count", 0)

            ringingAlarmState = RingingAlarmInfo(
                alarmId = alarmId,
                label = label,
                timeText = timeText,
                ringtoneUri = ringtoneUri,
                snoozeMinutes = snoozeMins,
                snoozeCount = snoozeCount
            )

            startAlarmSoundAndVibration(ringtoneUri)
        }
    }

    fun snoozeCurrentAlarm() {
        // Does nothing when no alarm is ringing, for example after a double tap on snooze.
        val currentAlarm = ringingAlarmState ?: return
        stopAlarmSound()

        // A snooze length of 0 schedules nothing; the alarm is only silenced and cleared like a
        // dismiss without the cancel.
        if (currentAlarm.snoozeMinutes > 0) {
            // A missing or non-positive id is sent as 1, so an intent lacking the id extra (-1)
            // still schedules under id 1. The count grows by one per snooze, 0 becoming 1 on the
            // first.
            AlarmScheduler.scheduleSnoozeAlarm(
                context = this,
                alarmId = if (currentAlarm.alarmId > 0) currentAlarm.alarmId else 1,
                label = currentAlarm.label,
                timeText = currentAlarm.timeText,
                ringtoneUri = currentAlarm.ringtoneUri,
                snoozeMinutes = currentAlarm.snoozeMinutes,
                snoozeCount = currentAlarm.snoozeCount + 1
            )
            Toast.makeText(this, "💤 ${currentAlarm.snoozeMinutes}분 뒤 다시 알림이 울립니다.", Toast.LENGTH_SHORT).show()
        }
        // Cleared so a recreated activity does not ring the handled alarm again.
        intent.removeExtra("extra_trigger_alarm")
        ringingAlarmState = null
    }

    fun dismissCurrentAlarm() {
        // Read before clearing so the pending snooze can still be cancelled by id.
        val currentAlarm = ringingAlarmState
        stopAlarmSound()

        // Ids of 0 or below were never given their own snooze id, so there is nothing to cancel
        // for them.
        if (currentAlarm != null && currentAlarm.alarmId > 0) {
            AlarmScheduler.cancelSnoozeAlarm(this, currentAlarm.alarmId)
        }
        intent.removeExtra("extra_trigger_alarm")
        ringingAlarmState = null
    }

    private fun startAlarmSoundAndVibration(ringtoneUriStr: String?) {
        runCatching {
            // Stops any previous sound first, so a second alarm intent replaces the first instead
            // of playing over it.
            stopAlarmSound()

            // The SILENT marker skips the ringtone but still vibrates.
            if (ringtoneUriStr != "SILENT") {
                // A blank or unparsable string yields null and takes the default alarm URI path.
                val selectedUri = if (ringtoneUriStr.isNullOrBlank()) null else runCatching { Uri.parse(ringtoneUriStr) }.getOrNull()
                val alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // Fall back to the default alarm sound when the chosen one cannot be loaded
                val ringtone = if (selectedUri != null) {
                    RingtoneManager.getRingtone(applicationContext, selectedUri)
                        ?: RingtoneManager.getRingtone(applicationContext, alarmUri)
                } else {
                    RingtoneManager.getRingtone(applicationContext, alarmUri)
                }

                ringtone?.apply {
                    audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    // Looping is only settable from API 28; on older devices the ringtone plays
                    // once while vibration keeps repeating.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        isLooping = true
                    }
                    play()
                }
                // Stored even when null, so a failed load leaves nothing stale to stop.
                activeRingtone = ringtone
            }

            // Inside the outer runCatching, so an exception while loading or playing the ringtone
            // also skips vibration.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }

            // Timings in milliseconds alternating off and on; repeat index 0 restarts the waveform
            // from its start until cancel is called in stopAlarmSound.
            val pattern = longArrayOf(0, 600, 400, 600)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
        }
    }

    /**
     * Safe to call repeatedly or when nothing is playing; it is called from snooze, dismiss, close
     * and onDestroy.
     */
    fun stopAlarmSound() {
        runCatching {
            activeRingtone?.stop()
            activeRingtone = null

            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            vibrator.cancel()
        }
    }

    private fun configureLockScreenAndImmersiveWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        // Cleared so the screen cannot lock while FLAG_KEEP_SCREEN_ON holds it awake.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        // The legacy flags are added on every API level alongside the newer setShowWhenLocked and
        // setTurnScreenOn calls.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        // Draws edge to edge, then hides the system bars; a swipe shows them only briefly, and
        // onResume and onNewIntent call this method again to restore the immersive state.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * AUTO maps to FULL_USER, which follows the sensor within the user's rotation setting; the
     * locked modes still allow both landscape or both portrait directions.
     */
    fun applyOrientationPreference(mode: OrientationLockMode) {
        val requestedMode = when (mode) {
            OrientationLockMode.AUTO -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            OrientationLockMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            OrientationLockMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Skips the assignment when the mode already matches, avoiding a redundant orientation
        // request on each call.
        if (requestedOrientation != requestedMode) {
            requestedOrientation = requestedMode
        }
    }
}
