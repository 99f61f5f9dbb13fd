/*
 * Builds the settings screen, where most controls write straight to ClockPreferences and the clock
 * screen picks up the changes on its next resume. Alarm changes go through updateAlarms, which
 * saves, reschedules and reloads the list from prefs; a single editingAlarm state opens the
 * editor, whose save either replaces the alarm with the same id or appends a new one. Themes live
 * in ThemeSection's own state, which is reloaded from prefs after each add or delete. On first
 * composition it also asks for any missing location and notification permissions.
 */
package com.sytenia.deskclock

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.data.ClockDesignMode
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.data.ClockThemePreset
import com.sytenia.deskclock.data.OrientationLockMode
import com.sytenia.deskclock.service.ChargingMonitorService
import com.sytenia.deskclock.ui.components.AlarmSkipBadgesContent
import com.sytenia.deskclock.ui.components.SmartTagBadge
import com.sytenia.deskclock.ui.components.VerticalWheelPicker
import com.sytenia.deskclock.util.AlarmScheduler
import java.time.LocalDate
import java.util.Locale

/**
 * These colors are shared by the cards, switches and dialogs in this file.
 */
private val Accent = Color(0xFFFFB74D)
private val CardColor = Color(0xFF151822)
private val SubText = Color(0xFF9EA4B4)
/**
 * Days are numbered 1 for Monday through 7 for Sunday, the same numbering as java.time.DayOfWeek
 * values; these numbers are what go into repeatDays.
 */
private val DayNames = listOf(1 to "월", 2 to "화", 3 to "수", 4 to "목", 5 to "금", 6 to "토", 7 to "일")
/**
 * These ARGB values are the only accent colors a custom theme can take, and the first one is
 * preselected in the add dialog.
 */
private val AccentSwatches = listOf(0xFFFFB74DL, 0xFFFFFFFFL, 0xFF00E676L, 0xFF00E5FFL, 0xFFFF5252L, 0xFFB388FFL)

/**
 * 설정 화면: 시계 열기, 자동 실행·표시·밝기·화면 방향 설정, 시계 테마, 알람 관리.
 */
@Composable
fun MainSettingsScreen(onOpenClock: () -> Unit) {
    val context = LocalContext.current
    // One ClockPreferences instance is used for the whole screen and is also passed down to
    // ThemeSection.
    val prefs = remember { ClockPreferences(context) }

    // 위치(도시 이름)와 알림(충전 감지 알림) 권한을 한 번 요청
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    // This runs once per entry into composition. Permissions that are already granted are filtered
    // out, so the launcher opens only when something is still missing, and the empty result
    // callback means a denial changes nothing here.
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS only exists from API 33, so on older devices only location is
        // requested.
        val wanted = listOfNotNull(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.POST_NOTIFICATIONS else null
        ).filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (wanted.isNotEmpty()) permissionLauncher.launch(wanted.toTypedArray())
    }

    // The list starts from prefs and is only replaced after a reload or an edit made through
    // updateAlarms.
    var alarms by remember { mutableStateOf(prefs.loadAlarms()) }
    // The clock screen can change alarms meanwhile, so the list is read again on every resume.
    LifecycleResumeEffect(Unit) {
        // onPauseOrDispose is empty because nothing is held while the screen is paused.
        alarms = prefs.loadAlarms()
        onPauseOrDispose { }
    }
    // null means no dialog is open. A non-null value opens the editor, either for an existing
    // alarm or for a new one that is not yet in the list.
    var editingAlarm by remember { mutableStateOf<AlarmItem?>(null) }

    // The list shown is read back from prefs after saving rather than taken from updated, so the
    // screen reflects what was actually stored.
    fun updateAlarms(updated: List<AlarmItem>) {
        prefs.saveAlarms(updated)
        AlarmScheduler.syncAllAlarms(context, updated)
        alarms = prefs.loadAlarms()
    }

    // The dark scheme with the accent as primary colors the buttons, switches and sliders on this
    // screen.
    MaterialTheme(colorScheme = darkColorScheme(primary = Accent, onPrimary = Color(0xFF121318))) {
        // LocalContentColor gives text without an explicit color its light default.
        CompositionLocalProvider(LocalContentColor provides Color(0xFFEAECEF)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("탁상시계 설정", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                    Button(onClick = onOpenClock) { Text("시계 열기", fontWeight = FontWeight.ExtraBold) }
                }

                // Each switch saves as soon as it is toggled; there is no separate apply step.
                SettingsCard("자동 실행") {
                    SettingSwitch("충전 시 시계 자동 실행", prefs.isAutoLaunchOnCharge()) {
                        prefs.setAutoLaunchOnCharge(it)
                        // After the flag is saved, the charging monitor service is started or
                        // updated so that it acts on the new setting.
                        ChargingMonitorService.startOrUpdate(context, false)
                    }
                    // This flag is only stored here; the code that acts on it is not in this file.
                    SettingSwitch("충전 해제 시 시계 닫기", prefs.isAutoCloseOnUnplug()) { prefs.setAutoCloseOnUnplug(it) }
                }

                // The clock screen reads these values again on its next resume.
                SettingsCard("표시") {
                    SettingSwitch("24시간 형식", prefs.getUse24HourFormat()) { prefs.setUse24HourFormat(it) }
                    SettingSwitch("부드러운 초침", prefs.getSmoothSecondHand()) { prefs.setSmoothSecondHand(it) }
                    // The badge selection is local state seeded once from prefs, so only the
                    // tapped badge lights up, and each tap saves immediately.
                    var orientation by remember { mutableStateOf(prefs.getOrientationLockMode()) }
                    Text("화면 방향", color = SubText, fontSize = 13.sp)
                    FlowRow {
                        listOf(
                            OrientationLockMode.AUTO to "자동 회전",
                            OrientationLockMode.LANDSCAPE to "가로 고정",
                            OrientationLockMode.PORTRAIT to "세로 고정"
                        ).forEach { (mode, label) ->
                            SmartTagBadge(text = label, isActive = orientation == mode, onClick = {
                                orientation = mode
                                prefs.setOrientationLockMode(mode)
                            })
                        }
                    }
                }

                // Brightness settings take effect on the clock screen's next resume.
                SettingsCard("밝기") {
                    SettingSwitch("자동 밝기 (조도 센서)", prefs.isAutoBrightnessEnabled()) { prefs.setAutoBrightnessEnabled(it) }
                    var level by remember { mutableFloatStateOf(prefs.getManualBrightnessLevel()) }
                    // The percentage truncates, so a level of 0.379 shows as 37%.
                    Text("수동 밝기 ${(level * 100).toInt()}%", color = SubText, fontSize = 13.sp)
                    // The range starts at 0.05, so the manual level can never be 0. Every drag
                    // step writes prefs.
                    Slider(
                        value = level,
                        onValueChange = {
                            level = it
                            prefs.setManualBrightnessLevel(it)
                        },
                        valueRange = 0.05f..1f
                    )
                    SettingSwitch("야간 감광 모드", prefs.isNightDimMode()) { prefs.setNightDimMode(it) }
                }

                // ThemeSection keeps its own theme list and selection state, separate from the
                // alarms above.
                ThemeSection(prefs)

                SettingsCard("알람") {
                    // Updates replace the alarm with the same id. Deleting first cancels that
                    // alarm's schedule and then saves and resyncs the remaining list.
                    alarms.forEach { alarm ->
                        AlarmCard(
                            alarm = alarm,
                            onUpdate = { updated -> updateAlarms(alarms.map { if (it.id == updated.id) updated else it }) },
                            onEdit = { editingAlarm = alarm },
                            onDelete = {
                                AlarmScheduler.cancelAlarm(context, alarm.id)
                                updateAlarms(alarms.filter { it.id != alarm.id })
                            }
                        )
                    }
                    // New ids fill the smallest gap: with ids 1, 2 and 4 in use, the new alarm
                    // gets 3. The draft is not added to the list until it is saved in the dialog,
                    // so cancelling leaves nothing behind.
                    TextButton(onClick = {
                        // New alarms take the smallest id no other alarm uses.
                        var newId = 1
                        while (alarms.any { it.id == newId }) newId++
                        editingAlarm = AlarmItem(id = newId, hour = 7, minute = 0, label = "알람")
                    }) { Text("+ 알람 추가", color = Accent, fontWeight = FontWeight.ExtraBold) }
                }
            }

            // On save, an alarm whose id already exists is replaced in place; otherwise the alarm
            // is appended. Either way the dialog closes by clearing editingAlarm.
            editingAlarm?.let { initial ->
                AlarmEditorDialog(
                    initial = initial,
                    onSave = { saved ->
                        val exists = alarms.any { it.id == saved.id }
                        updateAlarms(if (exists) alarms.map { if (it.id == saved.id) saved else it } else alarms + saved)
                        editingAlarm = null
                    },
                    onDismiss = { editingAlarm = null }
                )
            }
        }
    }
}

/**
 * Every section of this screen uses this card: a titled, rounded container that stacks its content
 * with 6 dp gaps.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(CardColor)
            .border(1.dp, Color(0xFF282D3E), RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(title, color = Accent, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        content()
    }
}

/**
 * The checked state is seeded once from initial and then owned here. A later change to initial is
 * not shown, because the remember has no key.
 */
@Composable
private fun SettingSwitch(title: String, initial: Boolean, onChange: (Boolean) -> Unit) {
    var checked by remember { mutableStateOf(initial) }
    // The whole row toggles, so the title and the switch are one control.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = {
                checked = it
                onChange(it)
            }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // With onCheckedChange set to null, the Switch takes no input of its own, and the row's
        // toggleable handles every tap.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Selecting a theme saves its id and its base design. Only custom themes can be deleted, and
 * deleting the selected theme leaves its id in prefs, so the clock screen then falls back to the
 * first theme.
 */
@Composable
private fun ThemeSection(prefs: ClockPreferences) {
    var themes by remember { mutableStateOf(prefs.loadAllClockThemes()) }
    var selectedId by remember { mutableStateOf(prefs.getSelectedThemeId()) }
    var showAddDialog by remember { mutableStateOf(false) }

    SettingsCard("시계 테마") {
        themes.forEach { theme ->
            val isSelected = theme.id == selectedId
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) Color(0xFF222738) else Color.Transparent)
                    .clickable {
                        // The theme's base design becomes the clock's design mode.
                        prefs.setSelectedThemeId(theme.id)
                        // Saving the design mode here is what makes the clock screen switch faces
                        // on its next resume.
                        prefs.setClockDesignMode(theme.baseMode)
                        selectedId = theme.id
                    }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The dot previews the theme's accent color.
                Box(modifier = Modifier.size(16.dp).clip(CircleShape).background(Color(theme.accentColorHex)))
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(theme.name, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(theme.baseMode.displayName, color = SubText, fontSize = 11.sp)
                }
                if (isSelected) Text("✓ 사용 중", color = Accent, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                // Deletion rewrites only the custom list in prefs and then reloads the combined
                // list, so built-in themes are never touched.
                if (!theme.isBuiltIn) {
                    IconButton(onClick = {
                        prefs.saveCustomClockThemes(prefs.loadCustomClockThemes().filter { it.id != theme.id })
                        themes = prefs.loadAllClockThemes()
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = "${theme.name} 삭제", tint = SubText)
                    }
                }
            }
        }
        TextButton(onClick = { showAddDialog = true }) {
            Text("+ 테마 추가", color = Accent, fontWeight = FontWeight.ExtraBold)
        }
    }

    // The dialog's fields are remembered inside this if, so closing the dialog drops them and
    // reopening it starts fresh with the defaults.
    if (showAddDialog) {
        var name by remember { mutableStateOf("") }
        var baseMode by remember { mutableStateOf(ClockDesignMode.RETRO_FLIP_DIGITAL) }
        var accent by remember { mutableStateOf(AccentSwatches.first()) }
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("테마 추가") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The add button stays disabled while the name is blank. The saved name is
                    // trimmed, and the new id is built from the current time with a custom_
                    // prefix.
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("테마 이름") }, singleLine = true)
                    Text("기본 디자인", color = SubText, fontSize = 13.sp)
                    FlowRow {
                        ClockDesignMode.entries.forEach { mode ->
                            SmartTagBadge(text = mode.displayName, isActive = baseMode == mode, onClick = { baseMode = mode })
                        }
                    }
                    Text("강조 색상", color = SubText, fontSize = 13.sp)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AccentSwatches.forEach { swatch ->
                            Box(
                                modifier = Modifier
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .background(Color(swatch))
                                    .border(3.dp, if (accent == swatch) Color.White else Color.Transparent, CircleShape)
                                    .clickable { accent = swatch }
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(enabled = name.isNotBlank(), onClick = {
                    val theme = ClockThemePreset("custom_${System.currentTimeMillis()}", name.trim(), baseMode, accent)
                    prefs.saveCustomClockThemes(prefs.loadCustomClockThemes() + theme)
                    themes = prefs.loadAllClockThemes()
                    showAddDialog = false
                }) { Text("추가") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("취소") } }
        )
    }
}

/**
 * The card shows an alarm's time, label, repeat summary and ringtone, with edit, delete and enable
 * controls. Every change goes back through onUpdate as a copy of the alarm.
 */
@Composable
private fun AlarmCard(
    alarm: AlarmItem,
    onUpdate: (AlarmItem) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1C202E))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The time is drawn in the accent color only while the alarm is enabled.
                Text(
                    alarm.formattedTime(),
                    color = if (alarm.isEnabled) Accent else SubText,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.Monospace
                )
                Text(alarm.label, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("${alarm.repeatDaysSummary()} · ${alarm.ringtoneTitle}", color = SubText, fontSize = 12.sp)
            }
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "${alarm.label} 편집", tint = SubText) }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "${alarm.label} 삭제", tint = SubText) }
            Switch(
                checked = alarm.isEnabled,
                onCheckedChange = { onUpdate(alarm.copy(isEnabled = it)) },
                modifier = Modifier.semantics { contentDescription = "${alarm.label} 사용" }
            )
        }
        // Content() is called with the badges object as its receiver. todayStr is LocalDate's ISO
        // text and is recomputed on every recomposition.
        FlowRow {
            with(
                AlarmSkipBadgesContent(
                    alarm = alarm,
                    onUpdateAlarm = onUpdate,
                    isSkippedToday = alarm.isTemporarilySkippedToday(),
                    todayStr = LocalDate.now().toString()
                )
            ) { Content() }
        }
    }
}

/**
 * The dialog edits a private draft copy and hands it back only through onSave, so cancelling
 * discards every change.
 */
@Composable
private fun AlarmEditorDialog(
    initial: AlarmItem,
    onSave: (AlarmItem) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    var draft by remember { mutableStateOf(initial) }
    // The lists run from 0, so a list index equals the hour or minute itself, which is why
    // draft.hour and draft.minute can be used directly as selected indexes.
    val hourItems = remember { (0..23).map { String.format(Locale.KOREAN, "%02d시", it) } }
    val minuteItems = remember { (0..59).map { String.format(Locale.KOREAN, "%02d분", it) } }

    // A cancelled picker returns no data, or no picked uri, and the draft then stays as it was.
    val ringtonePicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.let { IntentCompat.getParcelableExtra(it, RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java) }
        if (uri != null) {
            // The title is looked up right away, so the editor and the alarm cards can show it
            // without querying the ringtone again.
            draft = draft.copy(ringtoneUri = uri.toString(), ringtoneTitle = ringtoneTitle(context, uri))
        }
    }

    // When the label is left blank, the alarm is saved with the label 알람.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("알람 설정") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    VerticalWheelPicker(
                        options = hourItems,
                        selectedIndex = draft.hour,
                        onSelectedIndexChange = { draft = draft.copy(hour = it) },
                        modifier = Modifier.weight(1f),
                        itemHeight = 34.dp,
                        selectedTextSize = 19.sp,
                        unselectedTextSize = 13.sp
                    )
                    Text(":", color = Accent, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    VerticalWheelPicker(
                        options = minuteItems,
                        selectedIndex = draft.minute,
                        onSelectedIndexChange = { draft = draft.copy(minute = it) },
                        modifier = Modifier.weight(1f),
                        itemHeight = 34.dp,
                        selectedTextSize = 19.sp,
                        unselectedTextSize = 13.sp
                    )
                }
                OutlinedTextField(
                    value = draft.label,
                    onValueChange = { draft = draft.copy(label = it) },
                    label = { Text("알람 이름") },
                    singleLine = true
                )
                Text("반복 요일", color = SubText, fontSize = 13.sp)
                FlowRow {
                    // Tapping a day adds it to repeatDays if it is absent and removes it if it is
                    // present.
                    DayNames.forEach { (day, name) ->
                        SmartTagBadge(text = name, isActive = day in draft.repeatDays, onClick = {
                            draft = draft.copy(repeatDays = if (day in draft.repeatDays) draft.repeatDays - day else draft.repeatDays + day)
                        })
                    }
                }
                // These switches start from the draft passed to the dialog and write only to the
                // draft.
                SettingSwitch("공휴일에는 울리지 않음", draft.skipHolidays) { draft = draft.copy(skipHolidays = it) }
                SettingSwitch("자정에 자동 복원", draft.autoRestoreAtMidnight) { draft = draft.copy(autoRestoreAtMidnight = it) }
                Text(
                    if (draft.snoozeMinutes > 0) "다시 알림 간격 ${draft.snoozeMinutes}분" else "다시 알림 꺼짐",
                    color = SubText,
                    fontSize = 13.sp
                )
                // steps = 59 gives 61 stops, so the slider moves in whole minutes from 0 to 60. A
                // value of 0 turns snooze off, which also hides the snooze button on the ringing
                // overlay.
                Slider(
                    value = draft.snoozeMinutes.toFloat(),
                    onValueChange = { draft = draft.copy(snoozeMinutes = it.toInt().coerceIn(0, 60)) },
                    valueRange = 0f..60f,
                    steps = 59
                )
                Text("알람음: ${draft.ringtoneTitle}", color = SubText, fontSize = 13.sp)
                FlowRow {
                    // A null uri stands for the default alarm sound, and "SILENT" for the silent
                    // option; any other value is a picked ringtone.
                    SmartTagBadge(text = "기본 알람음", isActive = draft.ringtoneUri == null, onClick = {
                        draft = draft.copy(ringtoneUri = null, ringtoneTitle = "기본 알람음")
                    })
                    // "SILENT" plays no sound; the clock screen still vibrates.
                    SmartTagBadge(text = "무음 (진동만)", isActive = draft.ringtoneUri == "SILENT", onClick = {
                        draft = draft.copy(ringtoneUri = "SILENT", ringtoneTitle = "무음 (진동만)")
                    })
                    // The picker is opened at the current ringtone. When the alarm uses the
                    // default or is silent, no existing uri is passed.
                    SmartTagBadge(
                        text = "벨소리 선택…",
                        isActive = draft.ringtoneUri != null && draft.ringtoneUri != "SILENT",
                        onClick = {
                            ringtonePicker.launch(
                                Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "알람음 선택")
                                    .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                                    .putExtra(
                                        RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                        draft.ringtoneUri?.takeIf { it != "SILENT" }?.let { Uri.parse(it) }
                                    )
                            )
                        }
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(draft.copy(label = draft.label.ifBlank { "알람" })) }) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } }
    )
}

/**
 * Any exception from the ringtone lookup, or a missing ringtone or title, falls back to a generic
 * label.
 */
private fun ringtoneTitle(context: Context, uri: Uri): String =
    runCatching { RingtoneManager.getRingtone(context, uri)?.getTitle(context) }.getOrNull() ?: "선택한 벨소리"
