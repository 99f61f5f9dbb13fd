/*
 * Draws a time-attack stopwatch panel from state the caller owns, and holds nothing of its own
 * beyond a few remembered label lists. TimeAttackPanel passes the same values and callbacks to two
 * cards, placing them side by side or stacked. The control card works out progress, the
 * over-target state and the next checkpoint slot from elapsed and target time. It sends every user
 * action back through the callbacks. The comparison card shows the records by slot 1 to 3, and two
 * formatting helpers turn milliseconds and seconds into mm:ss text. restartTimeAttackPanel
 * rebuilds a TimeAttackPanel call from untyped arguments and a default-bit mask, then runs it
 * against a given Composer.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytenia.deskclock.data.TimeAttackRecord
import java.util.Locale
import kotlin.math.abs

/**
 * Stateless entry point: elapsed time, running flag, target and records all come from the caller,
 * and it draws new values only after the caller recomposes it. Both layout branches pass the same
 * arguments to the two cards, so only size and placement differ. records.size becomes the control
 * card's recordsCount, which gates the lap button at three records.
 */
@Composable
fun TimeAttackPanel(
    targetTimeSeconds: Int,
    elapsedMillis: Long,
    isRunning: Boolean,
    records: List<TimeAttackRecord>,
    onToggleStartStop: () -> Unit,
    onRecordLap: () -> Unit,
    onReset: () -> Unit,
    onUpdateTargetSeconds: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isLandscape: Boolean = true
) {
    if (isLandscape) {
        // The weights 1.05 and 0.95 share the row width left after the 14.dp gap. The control card
        // gets slightly more than half and the records card slightly less.
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // [Left, weighted] Timer controller and interactive time dial
            TimeAttackControlAndWheelCard(
                targetTimeSeconds = targetTimeSeconds,
                elapsedMillis = elapsedMillis,
                isRunning = isRunning,
                recordsCount = records.size,
                onToggleStartStop = onToggleStartStop,
                onRecordLap = onRecordLap,
                onReset = onReset,
                onUpdateTargetSeconds = onUpdateTargetSeconds,
                modifier = Modifier.weight(1.05f)
            )

            // [Right, weighted] Detailed comparison of 1st, 2nd, 3rd checkpoints
            TimeAttackRecordsComparisonCard(
                targetTimeSeconds = targetTimeSeconds,
                records = records,
                modifier = Modifier.weight(0.95f)
            )
        }
    } else {
        // Portrait stacked vertical column
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // In portrait each card fills the width instead of taking a weight, because weights
            // only apply inside a Row.
            TimeAttackControlAndWheelCard(
                targetTimeSeconds = targetTimeSeconds,
                elapsedMillis = elapsedMillis,
                isRunning = isRunning,
                recordsCount = records.size,
                onToggleStartStop = onToggleStartStop,
                onRecordLap = onRecordLap,
                onReset = onReset,
                onUpdateTargetSeconds = onUpdateTargetSeconds,
                modifier = Modifier.fillMaxWidth()
            )

            TimeAttackRecordsComparisonCard(
                targetTimeSeconds = targetTimeSeconds,
                records = records,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Works everything from targetTimeSeconds and elapsedMillis on each recomposition. Nothing here
 * changes the target or the timer directly; the presets, wheels and buttons only call back into
 * the caller.
 */
@Composable
private fun TimeAttackControlAndWheelCard(
    targetTimeSeconds: Int,
    elapsedMillis: Long,
    isRunning: Boolean,
    recordsCount: Int,
    onToggleStartStop: () -> Unit,
    onRecordLap: () -> Unit,
    onReset: () -> Unit,
    onUpdateTargetSeconds: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Seconds are widened to Long before multiplying, so large targets cannot overflow Int. For
    // example 300 s gives 300000 ms.
    val targetMillis = targetTimeSeconds * 1000L
    // Goes negative once the target is passed. For example target 300000 and elapsed 312340 gives
    // -12340, which later drives the over-target text.
    val remainingMillis = targetMillis - elapsedMillis
    // Clamped to 0..1 so the bar stays full after the target. A zero target would divide by zero,
    // so it shows 0 instead. For example 240000 / 300000 = 0.8, which is exactly where the bar
    // turns amber.
    val progress = if (targetMillis > 0L) {
        (elapsedMillis.toFloat() / targetMillis.toFloat()).coerceIn(0f, 1f)
    } else 0f

    // Strictly greater: at exactly the target time the display is still not red.
    val isOverTarget = elapsedMillis > targetMillis
    // The slot number the next lap would fill, capped at 3 for the label. 0 records gives 1 and 2
    // gives 3; 3 records would give 4 but is held at 3, though the label then shows the finished
    // text instead.
    val nextSlot = (recordsCount + 1).coerceAtMost(3)
    // The lap button is enabled only with fewer than three records and a timer that is running or
    // paused with time on it. A fresh, stopped stopwatch at 0 ms cannot record.
    val canRecordMore = recordsCount < 3 && (isRunning || elapsedMillis > 0L)

    // Decompose target seconds for Vertical Wheel Picker options
    val currentMinIndex = (targetTimeSeconds / 60).coerceIn(0, 99)
    // The wheels can show at most 99 minutes. A target of 6030 s gives minute index 100, clamped
    // to 99, with second index 30. The modulo keeps seconds in 0..59, so that clamp never changes
    // a non-negative value.
    val currentSecIndex = (targetTimeSeconds % 60).coerceIn(0, 59)

    // The list index equals the minute value, so the index the minute wheel reports is used
    // directly as minutes. Its callback rebuilds the target as newMin * 60 + currentSecIndex,
    // keeping the seconds now shown. remember without keys builds the labels once for as long as
    // this card stays in the composition.
    val minuteWheelItems = remember { (0..99).map { String.format(Locale.KOREAN, "%02d분", it) } }
    // Index equals the second value. The seconds callback rebuilds currentMinIndex * 60 + newSec.
    // Both wheels raise any result below 5 to 5, so choosing 00 min and 03 s sends 5, and 00:00
    // can never be sent from the wheels.
    val secondWheelItems = remember { (0..59).map { String.format(Locale.KOREAN, "%02d초", it) } }

    // Quick presets for the target time
    val quickPresets = remember {
        // Pairs of target seconds and chip label. A chip shows as selected only when the target
        // equals its seconds exactly, so a wheel value such as 90 s highlights no chip.
        listOf(
            60 to "1분",
            180 to "3분",
            300 to "5분",
            600 to "10분",
            900 to "15분",
            1800 to "30분"
        )
    }

    // The outer card is clipped before the background is drawn, so the fill follows the rounded
    // corners; the border is then drawn over it using the same 18.dp shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF151822))
            .border(1.dp, Color(0xFF282D3E), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Timer,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFFFB74D)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "타임어택 스톱워치 & 목표 설정",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            // The current target is shown through formatMinutesSeconds, so it follows whatever the
            // caller last stored, including values set by chips or wheels.
            Text(
                text = "목표 ${formatMinutesSeconds(targetTimeSeconds)}",
                color = Color(0xFFFFB74D),
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.ExtraBold
            )
        }

        // Large Stopwatch Card Display
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF0D0F16))
                .border(
                    width = 1.dp,
                    color = if (isOverTarget) Color(0xFFFF5252) else Color(0xFF262C3E),
                    shape = RoundedCornerShape(14.dp)
                )
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Elapsed time turns red together with the frame border once isOverTarget is true.
            Text(
                text = formatStopwatchMillis(elapsedMillis),
                color = if (isOverTarget) Color(0xFFFF5252) else Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = FontFamily.Monospace
            )
            Spacer(modifier = Modifier.height(4.dp))

            // Delta comparison with target time goal
            val diffPrefix = if (remainingMillis >= 0L) "목표까지 남은 시간 -" else "목표 시간 초과 +"
            // A zero or positive remainder gets the remaining-time prefix, and a negative one the
            // overrun prefix. The value is formatted from its absolute size, so -12340 ms prints
            // as 00:12.34 after the overrun prefix. At exactly the target this reads remaining
            // 00:00.00.
            val diffTextVal = diffPrefix + formatStopwatchMillis(abs(remainingMillis))

            // Colour follows isOverTarget, not the sign used for the prefix. The two agree because
            // both switch between zero and one millisecond past the target.
            Text(
                text = diffTextVal,
                color = if (isOverTarget) Color(0xFFFF5252) else Color(0xFF00E676),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Progress bar mapping running duration versus target threshold
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(7.dp)
                    .clip(RoundedCornerShape(4.dp)),
                color = if (isOverTarget) Color(0xFFFF5252) else if (progress >= 0.8f) Color(0xFFFFB74D) else Color(0xFF00E676),
                trackColor = Color(0xFF232736)
            )
        }

        // Target Time Quick Presets selection bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The right side of this row holds the preset chips; each tap sends that preset's
            // seconds straight to onUpdateTargetSeconds.
            Text(
                text = "목표 시간 (위아래 스크롤)",
                color = Color(0xFFD5D9E2),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // One chip per preset pair, destructured into seconds and label; the selected chip
                // swaps to the amber fill and dark text.
                quickPresets.forEach { (sec, label) ->
                    val isSelected = targetTimeSeconds == sec
                    // clickable sits after clip and background but before padding, so the whole
                    // rounded chip, padding included, takes taps.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(if (isSelected) Color(0xFFFFB74D) else Color(0xFF232736))
                            .clickable { onUpdateTargetSeconds(sec) }
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = label,
                            color = if (isSelected) Color(0xFF121318) else Color(0xFFB0B7C6),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // Wheel pickers to adjust minutes and seconds directly
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0E1017))
                .border(1.dp, Color(0xFF242938), RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Minute Wheel Scroller
            VerticalWheelPicker(
                options = minuteWheelItems,
                selectedIndex = currentMinIndex,
                onSelectedIndexChange = { newMin ->
                    val updated = newMin * 60 + currentSecIndex
                    onUpdateTargetSeconds(updated.coerceAtLeast(5))
                },
                modifier = Modifier.weight(1f),
                itemHeight = 36.dp,
                selectedTextSize = 19.sp,
                unselectedTextSize = 13.sp
            )

            // A fixed separator between the two weighted wheels. It takes only its own width, and
            // the wheels share what is left equally.
            Text(
                text = ":",
                color = Color(0xFFFFB74D),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )

            // Second Wheel Scroller
            VerticalWheelPicker(
                options = secondWheelItems,
                selectedIndex = currentSecIndex,
                onSelectedIndexChange = { newSec ->
                    val updated = currentMinIndex * 60 + newSec
                    onUpdateTargetSeconds(updated.coerceAtLeast(5))
                },
                modifier = Modifier.weight(1f),
                itemHeight = 36.dp,
                selectedTextSize = 19.sp,
                unselectedTextSize = 13.sp
            )
        }

        // Action Buttons Panel
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Start/Pause Timer Button
            Button(
                onClick = onToggleStartStop,
                modifier = Modifier
                    .weight(1.1f)
                    .height(44.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isRunning) Color(0xFFE65100) else Color(0xFF00C853),
                    contentColor = Color.White
                )
            ) {
                Icon(
                    imageVector = if (isRunning) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                // Three states: running shows pause, and paused with time on it shows resume. At 0
                // ms and not running it shows start, which uses the same elapsedMillis > 0 test as
                // canRecordMore.
                Text(
                    text = if (isRunning) "일시정지" else if (elapsedMillis > 0L) "계속 측정" else "측정 시작",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // Record Next Checkpoint (1st, 2nd, 3rd) Button
            Button(
                onClick = onRecordLap,
                modifier = Modifier
                    .weight(1.1f)
                    .height(44.dp),
                enabled = canRecordMore,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFFB74D),
                    contentColor = Color(0xFF121318),
                    disabledContainerColor = Color(0xFF252836),
                    disabledContentColor = Color(0xFF686E82)
                )
            ) {
                Icon(
                    imageVector = Icons.Default.Flag,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                // At three or more records it shows the finished text, even though the button is
                // already disabled by canRecordMore. Otherwise it shows nextSlot, for example the
                // slot-2 label when one record exists.
                Text(
                    text = if (recordsCount >= 3) "3차 측정 완료" else "${nextSlot}차 기록 저장",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // Reset Action
            OutlinedButton(
                onClick = onReset,
                modifier = Modifier.height(44.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.RestartAlt,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                // Reset is never disabled here, and what it clears is up to the caller's onReset.
                Text(
                    text = "리셋",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Always draws three slot cards in order 1, 2, 3 whatever the list holds. Records are matched by
 * slotNumber, not by their place in the list.
 */
@Composable
private fun TimeAttackRecordsComparisonCard(
    targetTimeSeconds: Int,
    records: List<TimeAttackRecord>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF151822))
            .border(1.dp, Color(0xFF282D3E), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Records Panel Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Flag,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = Color(0xFFFFB74D)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "1차 · 2차 · 3차 측정 기록 비교",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            // The count is the list size, not the number of slots matched. A record with a slot
            // number outside 1..3 still counts here but shows in no card.
            Text(
                text = "${records.size} / 3 완료",
                color = Color(0xFF8E95A5),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Iterate to generate 1st, 2nd, and 3rd checkpoint containers
        for (slot in 1..3) {
            // find returns the first match, so if two records share a slot number only the earlier
            // one in the list is shown. A slot with no match gets null and the waiting layout.
            val record = records.find { it.slotNumber == slot }
            TimeAttackSlotDetailCard(
                slotNumber = slot,
                record = record,
                targetTimeSeconds = targetTimeSeconds
            )
        }
    }
}

/**
 * A null record draws the waiting state; a present record sets the fill, the border colour and
 * every detail line from its own fields.
 */
@Composable
private fun TimeAttackSlotDetailCard(
    slotNumber: Int,
    record: TimeAttackRecord?,
    targetTimeSeconds: Int
) {
    val bgColor = if (record != null) Color(0xFF1C202E) else Color(0xFF10121A)
    // Once filled, the border shows pass or fail from record.isSuccess, not from comparing times
    // here.
    val borderColor = if (record != null) {
        if (record.isSuccess) Color(0xFF1B5E20) else Color(0xFF7F1D1D)
    } else {
        Color(0xFF232734)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Slot banner
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (record != null) Color(0xFFFFB74D) else Color(0xFF282C3A))
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text(
                        text = "${slotNumber}차 측정",
                        color = if (record != null) Color(0xFF121318) else Color(0xFF8C93A4),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The elapsed time at the checkpoint takes the place of the placeholder text and
                // is formatted the same way as the live stopwatch.
                if (record != null) {
                    Text(
                        text = formatStopwatchMillis(record.elapsedMillis),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Monospace
                    )
                } else {
                    Text(
                        text = "--:--.-- (측정 대기 중)",
                        color = Color(0xFF5D6374),
                        fontSize = 13.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            if (record != null) {
                val diff = record.diffFromTargetMillis
                // Zero or negative counts as on or under target and gets a minus sign, so a
                // checkpoint landing exactly on the target prints -00:00.00.
                val sign = if (diff <= 0L) "-" else "+"
                // Label and colour come from isSuccess while the sign comes from
                // diffFromTargetMillis; this code draws both as stored and does not reconcile
                // them.
                val statusLabel = if (record.isSuccess) "목표 달성" else "목표 초과"
                val badgeColor = if (record.isSuccess) Color(0xFF00E676) else Color(0xFFFF5252)
                Text(
                    text = sign + formatStopwatchMillis(abs(diff)) + " (" + statusLabel + ")",
                    color = badgeColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // A filled slot shows its split time and the target saved with the record, which can
        // differ from the panel's current target. A target of 305999 ms is cut down by integer
        // division to 305 s and shows as 05 min 05 s.
        if (record != null) {
            // Display segment difference split detail
            Text(
                text = "구간 소요 시간: +${formatStopwatchMillis(record.splitMillis)}  ·  기준 목표: ${formatMinutesSeconds((record.targetMillis / 1000L).toInt())}",
                color = Color(0xFF9EA4B4),
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
        } else {
            // An empty slot states its own slot number and the panel's current target, so this
            // text changes when the target is changed.
            Text(
                text = "스톱워치 시작 후 [${slotNumber}차 기록 저장] 버튼을 누르면 기록됩니다. (목표 ${formatMinutesSeconds(targetTimeSeconds)})",
                color = Color(0xFF555B6E),
                fontSize = 10.sp,
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Format stopwatch milliseconds as mm:ss.cc (centiseconds).
 */
fun formatStopwatchMillis(millis: Long): String {
    // Works in whole centiseconds; the last millisecond digit is dropped, not rounded. For example
    // 83456 ms gives 8345.
    val totalCentiseconds = millis / 10L
    // 8345 % 100 = 45 centiseconds.
    val centiseconds = totalCentiseconds % 100L
    // 8345 / 100 = 83 whole seconds.
    val totalSeconds = totalCentiseconds / 100L
    // 83 % 60 = 23 seconds.
    val seconds = totalSeconds % 60L
    // 83 / 60 = 1 minute. Minutes are not wrapped into hours, so 6000000 ms gives 100 and prints
    // three digits, because %02d only sets a minimum width.
    val minutes = totalSeconds / 60L
    // The first example gives 01:23.45. Callers in this file pass elapsed times or absolute
    // differences, so the input is not negative there.
    return String.format(Locale.KOREAN, "%02d:%02d.%02d", minutes, seconds, centiseconds)
}

/**
 * Format total seconds as minutes and seconds text.
 */
fun formatMinutesSeconds(totalSeconds: Int): String {
    // For example 125 s gives 2 minutes and 5 seconds, printed with two digits each and the minute
    // and second suffixes as 02 and 05. Minutes are not capped, so 6030 s prints 100 minutes even
    // though the wheel stops at 99.
    val min = totalSeconds / 60
    val sec = totalSeconds % 60
    return String.format(Locale.KOREAN, "%02d분 %02d초", min, sec)
}

/**
 * Restarts [TimeAttackPanel] with its twelve captured values for [TimeAttackPanelRestartLambda].
 * Bits 8 and 9 of the default mask stand for a modifier and an isLandscape left at their defaults.
 */
@Suppress("UNCHECKED_CAST")
internal fun restartTimeAttackPanel(
    targetTimeSeconds: Int,
    elapsedMillis: Long,
    isRunning: Boolean,
    records: List<*>,
    onToggleStartStop: Function0<*>,
    onRecordLap: Function0<*>,
    onReset: Function0<*>,
    onUpdateTargetSeconds: Function1<*, *>,
    modifier: Modifier,
    isLandscape: Boolean,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    default: Int,
    composer: Composer,
    @Suppress("UNUSED_PARAMETER") force: Int
): Any? {
    // Each argument is cast back to the type TimeAttackPanel expects. Because of generic erasure,
    // the List cast does not check its elements, so a wrong element type shows up only when a
    // record is read. Bit 8 (value 256) in default replaces the given modifier with a plain
    // Modifier, and bit 9 (value 512) forces isLandscape to true. A default of 768 applies both.
    val content: @Composable () -> Unit = {
        TimeAttackPanel(
            targetTimeSeconds = targetTimeSeconds,
            elapsedMillis = elapsedMillis,
            isRunning = isRunning,
            records = records as List<TimeAttackRecord>,
            onToggleStartStop = onToggleStartStop as () -> Unit,
            onRecordLap = onRecordLap as () -> Unit,
            onReset = onReset as () -> Unit,
            onUpdateTargetSeconds = onUpdateTargetSeconds as (Int) -> Unit,
            modifier = if (default and (1 shl 8) != 0) Modifier else modifier,
            isLandscape = if (default and (1 shl 9) != 0) true else isLandscape
        )
    }
    // A composable lambda is compiled to a (Composer, Int) function; 1 forces it to run.
    (content as (Composer, Int) -> Unit)(composer, 1)
    // The panel draws through the composer passed in, so the result carries nothing and is always
    // Unit.
    return Unit
}
