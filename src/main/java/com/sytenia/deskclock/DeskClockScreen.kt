/*
 * Composes the desk clock screen around a set of remembered state holders (time, zone, alarms,
 * location info, battery) that the tick loop, a system broadcast receiver and the header all
 * share. The tick effect rewrites currentTime, which drives the clock faces, the header and a
 * once-per-minute reload of location info. Settings are cached in values keyed on resumeCount, so
 * each resume bumps the counter and every such value is read from prefs again. The layout splits
 * into a clock area and an alarm/calendar panel at a draggable ratio that is saved separately for
 * each orientation. A ringing alarm is drawn over everything else.
 */
package com.sytenia.deskclock

import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockDesignMode
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.data.OrientationLockMode
import com.sytenia.deskclock.data.TimeAttackRecord
import com.sytenia.deskclock.ui.components.AlarmAndCalendarSwipePanel
import com.sytenia.deskclock.ui.components.AnalogClockView
import com.sytenia.deskclock.ui.components.RetroFlipClock
import com.sytenia.deskclock.ui.components.TimeAttackPanel
import com.sytenia.deskclock.util.AlarmScheduler
import com.sytenia.deskclock.util.KoreanHolidayHelper
import com.sytenia.deskclock.util.LocationClockInfo
import com.sytenia.deskclock.util.rememberAmbientBrightnessState
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * 탁상시계 화면: 시계, 날짜·위치·배터리, 알람/달력 패널, 타임어택, 밝기, 화면 방향과 울리는 알람.
 */
@Composable
fun DeskClockScreen(
    activity: ComponentActivity,
    ringingAlarm: RingingAlarmInfo?,
    onSnooze: () -> Unit,
    onDismiss: () -> Unit,
    onOrientationChanged: (OrientationLockMode) -> Unit,
    onCloseRequested: () -> Unit
) {
    // A single ClockPreferences instance is kept for the life of the composition, and every read
    // and write below goes through it.
    val prefs = remember { ClockPreferences(activity) }
    val coroutineScope = rememberCoroutineScope()

    // The zone is held in state rather than read once, because the tick loop reads it on every
    // pass and the receiver below is handed this same holder.
    val currentZoneId = remember { mutableStateOf(ZoneId.systemDefault()) }
    // This is only the first value; the tick loop overwrites it right away and then keeps it
    // current.
    val currentTime = remember { mutableStateOf(ZonedDateTime.now(currentZoneId.value)) }
    // The alarm list is loaded once here, reloaded on every resume, and replaced by updateAlarms
    // whenever the side panel edits it.
    val alarms = remember { mutableStateOf(prefs.loadAlarms()) }
    val locationInfo = remember { mutableStateOf<LocationClockInfo?>(null) }
    // -1 means no battery reading yet, and ClockHeader hides the battery line while the value is
    // negative.
    val batteryPct = remember { mutableIntStateOf(-1) }
    val isCharging = remember { mutableStateOf(false) }

    // Settings are read again on every resume, so changes made on the settings screen show up.
    var resumeCount by remember { mutableIntStateOf(0) }
    // The orientation starts from prefs, is reloaded on each resume, and is changed locally by the
    // header's rotate button.
    var orientationMode by remember { mutableStateOf(prefs.getOrientationLockMode()) }
    // Keyed on Unit, this runs on every ON_RESUME and not just the first one. Incrementing
    // resumeCount invalidates every remember(resumeCount) below, so all of them read prefs again.
    LifecycleResumeEffect(Unit) {
        resumeCount++
        alarms.value = prefs.loadAlarms()
        orientationMode = prefs.getOrientationLockMode()
        // The stored orientation is pushed to the caller on each resume, so a mode chosen on the
        // settings screen takes effect as soon as the clock comes back.
        onOrientationChanged(orientationMode)
        // Nothing needs to be undone on pause.
        onPauseOrDispose { }
    }
    // Keying on resumeCount means prefs are read once per resume rather than on every
    // recomposition, which happens up to 20 times a second.
    val designMode = remember(resumeCount) { prefs.getClockDesignMode() }
    val accentColor = remember(resumeCount) {
        val themes = prefs.loadAllClockThemes()
        // If the saved theme id matches no theme, the first theme is used instead. first() needs
        // loadAllClockThemes to return at least one theme.
        val selected = themes.find { it.id == prefs.getSelectedThemeId() } ?: themes.first()
        Color(selected.accentColorHex)
    }
    val use24Hour = remember(resumeCount) { prefs.getUse24HourFormat() }
    val smoothSecondHand = remember(resumeCount) { prefs.getSmoothSecondHand() }
    val autoBrightness = remember(resumeCount) { prefs.isAutoBrightnessEnabled() }
    val manualBrightness = remember(resumeCount) { prefs.getManualBrightnessLevel() }
    val nightDim = remember(resumeCount) { prefs.isNightDimMode() }

    // 시각 갱신: 부드러운 초침은 자주, 아니면 다음 초 경계에 맞춰 갱신
    LaunchedEffect(smoothSecondHand) {
        while (true) {
            currentTime.value = ZonedDateTime.now(currentZoneId.value)
            // Smooth mode ticks every 50 ms. Otherwise the loop sleeps until the next whole
            // second: with nano at 250_000_000, the sleep is 1000 - 250 = 750 ms.
            delay(if (smoothSecondHand) 50L else 1000L - currentTime.value.nano / 1_000_000)
        }
    }

    // 위치 줄의 한국시간이 시계를 따라가도록 표시된 분이 바뀔 때마다 다시 읽음
    LaunchedEffect(Unit) {
        // snapshotFlow only emits when the truncated value changes, so locations load once at
        // start and then once per minute. ZonedDateTime equality includes the zone, so a zone
        // change also triggers a reload.
        snapshotFlow { currentTime.value.truncatedTo(ChronoUnit.MINUTES) }
            .collect { loadLocationInfo(activity, locationInfo) }
    }

    // 시간·시간대·날짜·배터리 변경 수신 (화면에 있는 동안만 등록)
    DisposableEffect(activity) {
        // The receiver is handed the same state holders the screen reads, so its updates show up
        // here without any further wiring.
        val sysReceiver = DeskClockSysReceiver(
            prefs, coroutineScope, currentZoneId, currentTime, alarms, locationInfo, batteryPct, isCharging
        )
        // These four actions are the only broadcasts the receiver is registered for.
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver. The system battery
        // broadcast is sticky, so the current battery state is delivered soon after registration.
        ContextCompat.registerReceiver(activity, sysReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The last expression of a DisposableEffect must be its DisposableEffectResult. This
        // object, built from the effect scope, the activity and the receiver, runs when the effect
        // leaves composition or the activity changes.
        SysReceiverDisposable(this, activity, sysReceiver)
    }

    // 밝기: 자동이면 조도 센서(없으면 시간대), 아니면 수동 값. 야간 감광은 더 어둡게
    val ambient by rememberAmbientBrightnessState(activity, autoBrightness)
    // Night dim scales brightness to 40%. For example, a manual level of 0.5 with night dim on
    // gives 0.5 × 0.4 = 0.2.
    val screenBrightness = (if (autoBrightness) ambient.recommendedScreenBrightness else manualBrightness) *
        (if (nightDim) 0.4f else 1f)
    // UI alpha follows the ambient suggestion only in auto mode, and night dim multiplies it by
    // 0.6. Auto off with night dim on gives 1 × 0.6 = 0.6.
    val uiAlpha = (if (autoBrightness) ambient.recommendedUiAlpha else 1f) * (if (nightDim) 0.6f else 1f)
    // Keyed on the computed value, the window is touched only when brightness actually changes.
    // Assigning window.attributes back is what makes the window apply the new value.
    LaunchedEffect(screenBrightness) {
        val window = activity.window
        // The lower clamp keeps the override positive. A product of 0.005 becomes 0.01; a negative
        // value would hand brightness back to the system setting.
        window.attributes = window.attributes.apply { this.screenBrightness = screenBrightness.coerceIn(0.01f, 1f) }
    }

    // 타임어택: 목표와 기록은 설정에 저장하고 시작 시 다시 읽음
    var targetSeconds by remember { mutableIntStateOf(prefs.getTargetTimeSeconds()) }
    var records by remember { mutableStateOf(prefs.loadTimeAttackRecords()) }
    var isRunning by remember { mutableStateOf(false) }
    // accumulatedMillis holds the time from finished runs, and startedAt holds elapsedRealtime at
    // the last start.
    var accumulatedMillis by remember { mutableLongStateOf(0L) }
    var startedAt by remember { mutableLongStateOf(0L) }
    var elapsedMillis by remember { mutableLongStateOf(0L) }
    var showTimeAttack by remember { mutableStateOf(false) }
    // elapsedRealtime is monotonic, so changing the wall clock never moves the stopwatch. With
    // 5000 ms accumulated and a run started 2000 ms ago, this returns 7000.
    fun currentElapsed() = accumulatedMillis + if (isRunning) SystemClock.elapsedRealtime() - startedAt else 0L
    // Setting isRunning to false restarts this effect, and the loop then exits at once.
    // elapsedMillis is refreshed about every 31 ms only while running.
    LaunchedEffect(isRunning) {
        while (isRunning) {
            elapsedMillis = currentElapsed()
            delay(31L)
        }
    }

    // The list is saved first, then rescheduled with AlarmScheduler, and only then shown, so the
    // screen never displays an alarm list that has not been stored.
    fun updateAlarms(updated: List<AlarmItem>) {
        prefs.saveAlarms(updated)
        AlarmScheduler.syncAllAlarms(activity, updated)
        alarms.value = updated
    }

    // BoxWithConstraints supplies maxWidth and maxHeight, which decide both the layout direction
    // and the drag scale.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF090A0F))
    ) {
        // Orientation is judged from the box's own shape, not the device configuration. A square
        // box counts as portrait.
        val isLandscape = maxWidth > maxHeight
        // totalPx is the length along the split axis, in pixels, used to turn a drag delta into a
        // change of ratio.
        val totalPx = with(LocalDensity.current) {
            (if (isLandscape) maxWidth else maxHeight).toPx()
        }
        // The clock area may take between 32% and maxRatio of the length, so the side panel always
        // keeps at least 16% in landscape and 22% in portrait.
        val maxRatio = if (isLandscape) 0.84f else 0.78f
        // Keyed on isLandscape, so rotating reloads the ratio saved for the new orientation
        // instead of carrying over the old one.
        var splitRatio by remember(isLandscape) {
            mutableFloatStateOf(if (isLandscape) prefs.getClockSplitRatioLandscape() else prefs.getClockSplitRatioPortrait())
        }
        // For example, with totalPx at 2000, a 100 px drag adds 0.05 to the ratio before clamping.
        val dragState = rememberDraggableState { delta ->
            splitRatio = (splitRatio + delta / totalPx).coerceIn(0.32f, maxRatio)
        }
        // The ratio is saved only when the drag stops, not on every delta, and it goes to the key
        // for the current orientation.
        val divider = Modifier
            .draggable(
                state = dragState,
                orientation = if (isLandscape) Orientation.Horizontal else Orientation.Vertical,
                onDragStopped = {
                    if (isLandscape) prefs.setClockSplitRatioLandscape(splitRatio) else prefs.setClockSplitRatioPortrait(splitRatio)
                }
            )
            .background(Color(0xFF1C202E))

        // The clock content is a lambda that takes a modifier, so the same content can be placed
        // with weights in either the Row or the Column below.
        val clockArea: @Composable (Modifier) -> Unit = { areaModifier ->
            Column(modifier = areaModifier.padding(12.dp)) {
                // The header's rotate button steps through OrientationLockMode entries in
                // declaration order and wraps from the last back to the first.
                ClockHeader(
                    currentTime = currentTime.value,
                    locationInfo = locationInfo.value,
                    batteryPct = batteryPct.intValue,
                    isCharging = isCharging.value,
                    orientationMode = orientationMode,
                    showTimeAttack = showTimeAttack,
                    onToggleTimeAttack = { showTimeAttack = !showTimeAttack },
                    onCycleOrientation = {
                        val next = OrientationLockMode.entries[(orientationMode.ordinal + 1) % OrientationLockMode.entries.size]
                        orientationMode = next
                        onOrientationChanged(next)
                    },
                    onCloseRequested = onCloseRequested
                )
                // weight(1f) gives the clock face whatever height the header and the brightness
                // label leave free.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The time attack panel takes priority over any clock design. Reset clears the
                    // run, the accumulated time and the saved records; a new target is saved first
                    // and then read back from prefs, so the panel shows what prefs hold.
                    if (showTimeAttack) BoxWithConstraints {
                        // The two cards stand side by side only where the clock area is wide enough.
                        TimeAttackPanel(
                            targetTimeSeconds = targetSeconds,
                            elapsedMillis = elapsedMillis,
                            isRunning = isRunning,
                            records = records,
                            onToggleStartStop = {
                                if (isRunning) {
                                    // The running span must be folded into accumulatedMillis
                                    // before isRunning turns false, because currentElapsed only
                                    // adds the live span while isRunning is true.
                                    accumulatedMillis = currentElapsed()
                                    isRunning = false
                                } else {
                                    // startedAt is set before isRunning so that currentElapsed
                                    // never pairs a running state with a stale start time.
                                    startedAt = SystemClock.elapsedRealtime()
                                    isRunning = true
                                }
                                elapsedMillis = currentElapsed()
                            },
                            onRecordLap = {
                                if (records.size < 3) {
                                    // At most three laps are kept. Each split is measured from the
                                    // previous lap: laps at 12000 and then 20000 ms give splits of
                                    // 12000 and 8000. The target is stored in milliseconds.
                                    val elapsed = currentElapsed()
                                    val split = elapsed - (records.lastOrNull()?.elapsedMillis ?: 0L)
                                    records = records + TimeAttackRecord(records.size + 1, elapsed, split, targetSeconds * 1000L)
                                    prefs.saveTimeAttackRecords(records)
                                }
                            },
                            onReset = {
                                isRunning = false
                                accumulatedMillis = 0L
                                elapsedMillis = 0L
                                records = emptyList()
                                prefs.saveTimeAttackRecords(records)
                            },
                            onUpdateTargetSeconds = { seconds ->
                                prefs.setTargetTimeSeconds(seconds)
                                targetSeconds = prefs.getTargetTimeSeconds()
                            },
                            modifier = Modifier.verticalScroll(rememberScrollState()),
                            isLandscape = maxWidth >= 720.dp
                        )
                    } else if (designMode.isAnalog) {
                        // Only MODERN_ANALOG gets the minimal style; any other analog mode uses
                        // the default face.
                        AnalogClockView(
                            currentTime = currentTime.value,
                            smoothSecondHand = smoothSecondHand,
                            accentColor = accentColor,
                            isModernMinimal = designMode == ClockDesignMode.MODERN_ANALOG
                        )
                    } else {
                        // Every non-analog design falls through to the flip clock, and only
                        // NEON_CYBER_DIGITAL turns on the neon style.
                        RetroFlipClock(
                            currentTime = currentTime.value,
                            use24Hour = use24Hour,
                            isLandscape = isLandscape,
                            accentColor = accentColor,
                            isNeonStyle = designMode == ClockDesignMode.NEON_CYBER_DIGITAL
                        )
                    }
                }
                // The label is shown only in auto mode, the only mode that uses the ambient
                // reading.
                if (autoBrightness) {
                    Text(
                        text = "☀ ${ambient.environmentLabel}",
                        color = Color(0xFF8E95A5),
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
            }
        }
        // The panel edits alarms through updateAlarms, so each toggle is saved and rescheduled at
        // once. Alarms are matched by id.
        val sidePanel: @Composable (Modifier) -> Unit = { panelModifier ->
            AlarmAndCalendarSwipePanel(
                alarms = alarms.value,
                accentColor = accentColor,
                onToggleAlarm = { alarm, enabled ->
                    updateAlarms(alarms.value.map { if (it.id == alarm.id) it.copy(isEnabled = enabled) else it })
                },
                onToggleExcludedDateForAlarms = { dateStr ->
                    // The calendar marks a date excluded when any alarm has it, so a tap clears it
                    // from all of them, or else adds it to all of them.
                    val isExcluded = alarms.value.any { dateStr in it.excludedDates }
                    updateAlarms(alarms.value.map {
                        it.copy(excludedDates = if (isExcluded) it.excludedDates - dateStr else it.excludedDates + dateStr)
                    })
                },
                onOpenSeparateMenu = { activity.startActivity(Intent(activity, MainActivity::class.java)) },
                modifier = panelModifier.padding(8.dp)
            )
        }

        // Dimming applies to the clock and the panel only. The ringing overlay sits outside this
        // Box and stays at full opacity.
        Box(modifier = Modifier.fillMaxSize().alpha(uiAlpha)) {
            if (isLandscape) {
                Row(modifier = Modifier.fillMaxSize()) {
                    // Weights share the space left after the 10 dp divider. A ratio of 0.6 gives
                    // the clock 60% of that space and the panel 40%.
                    clockArea(Modifier.weight(splitRatio).fillMaxHeight())
                    Box(modifier = divider.width(10.dp).fillMaxHeight())
                    sidePanel(Modifier.weight(1f - splitRatio).fillMaxHeight())
                }
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    clockArea(Modifier.weight(splitRatio).fillMaxWidth())
                    Box(modifier = divider.height(10.dp).fillMaxWidth())
                    sidePanel(Modifier.weight(1f - splitRatio).fillMaxWidth())
                }
            }
        }

        // Drawn last inside the outer box, the overlay sits above the whole layout for as long as
        // an alarm is ringing.
        if (ringingAlarm != null) {
            RingingAlarmOverlay(ringingAlarm, onSnooze, onDismiss)
        }
    }
}

/**
 * The header shows the date (in red, with the holiday's name, on holidays), an optional location
 * line and a battery line, followed by three icon buttons whose actions all belong to the caller.
 */
@Composable
private fun ClockHeader(
    currentTime: ZonedDateTime,
    locationInfo: LocationClockInfo?,
    batteryPct: Int,
    isCharging: Boolean,
    orientationMode: OrientationLockMode,
    showTimeAttack: Boolean,
    onToggleTimeAttack: () -> Unit,
    onCycleOrientation: () -> Unit,
    onCloseRequested: () -> Unit
) {
    val today = currentTime.toLocalDate()
    // A null result is treated as an ordinary day: no suffix and a white date.
    val holidayName = KoreanHolidayHelper.getHolidayName(today)
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            // The pattern uses the Korean locale, so E prints the short Korean weekday name.
            Text(
                text = today.format(DateTimeFormatter.ofPattern("yyyy년 M월 d일 (E)", Locale.KOREAN)) +
                    (holidayName?.let { " · $it" } ?: ""),
                color = if (holidayName != null) Color(0xFFFF6B6B) else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // The line is skipped entirely until location info has loaded, and null fields are
            // dropped along with their separators.
            locationInfo?.let { info ->
                Text(
                    text = listOfNotNull(
                        info.cityDisplayName, info.timeZoneShortName, info.utcOffsetText, info.seoulReferenceTime
                    ).joinToString(" · "),
                    color = Color(0xFF9EA4B4),
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
            // The line stays hidden until the first battery reading replaces -1.
            if (batteryPct >= 0) {
                Text(
                    text = if (isCharging) "🔌 배터리 $batteryPct% 충전 중" else "🔋 배터리 $batteryPct%",
                    color = if (isCharging) Color(0xFF00E676) else Color(0xFF9EA4B4),
                    fontSize = 11.sp
                )
            }
        }
        // The same button switches the clock to time attack and back. The tint and the description
        // reflect which view is showing.
        IconButton(onClick = onToggleTimeAttack) {
            Icon(
                Icons.Default.Timer,
                contentDescription = if (showTimeAttack) "시계 보기" else "타임어택",
                tint = if (showTimeAttack) Color(0xFFFFB74D) else Color(0xFFB0B7C6)
            )
        }
        // The when that builds the description covers each OrientationLockMode, so adding a new
        // mode needs a branch here.
        IconButton(onClick = onCycleOrientation) {
            Icon(
                Icons.Default.ScreenRotation,
                contentDescription = when (orientationMode) {
                    OrientationLockMode.AUTO -> "화면 방향: 자동"
                    OrientationLockMode.LANDSCAPE -> "화면 방향: 가로"
                    OrientationLockMode.PORTRAIT -> "화면 방향: 세로"
                },
                tint = Color(0xFFB0B7C6)
            )
        }
        IconButton(onClick = onCloseRequested) {
            Icon(Icons.Default.Close, contentDescription = "닫기", tint = Color(0xFFB0B7C6))
        }
    }
}

/**
 * The overlay blocks the screen beneath it until the caller clears ringingAlarm. Snooze is offered
 * only when the alarm has a positive snooze interval.
 */
@Composable
private fun RingingAlarmOverlay(
    alarm: RingingAlarmInfo,
    onSnooze: () -> Unit,
    onDismiss: () -> Unit
) {
    // The fill covers the whole screen, so the card floats over a darkened clock.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6090A0F))
            // 울리는 동안 아래 화면의 버튼에 터치가 가지 않도록 덮개가 받음
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF151822))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("⏰ ${alarm.label}", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            Text(alarm.timeText, color = Color(0xFFFFB74D), fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
            // The count line appears only after at least one snooze.
            if (alarm.snoozeCount > 0) {
                Text("다시 알림 ${alarm.snoozeCount}회째", color = Color(0xFF9EA4B4), fontSize = 13.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A snoozeMinutes of 0 means snooze is off, so only the dismiss button is shown.
                if (alarm.snoozeMinutes > 0) {
                    OutlinedButton(onClick = onSnooze) {
                        Text("${alarm.snoozeMinutes}분 뒤 다시 알림", color = Color.White, textAlign = TextAlign.Center)
                    }
                }
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFB74D), contentColor = Color(0xFF121318))
                ) {
                    Text("알람 끄기", fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
