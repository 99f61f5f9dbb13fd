/*
 * Draws one alarm as a rounded dark card. A column holds the time and label on one row, then the
 * repeat-days text and a meta line, and a scaled Switch sits beside it. Every size, spacing, the
 * accent colour, the pulse value and the stroke width come from the caller. The alarm's isEnabled
 * flag picks the text colours, the time colour and the switch state. The row never changes the
 * alarm itself; toggling only calls onToggle with the new checked value.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.sytenia.deskclock.data.AlarmItem

/**
 * 알람 한 건을 시각·이름·반복 요일·부가 정보와 켜짐 스위치로 보여 주는 행입니다.
 * 크기와 간격은 모두 호출하는 패널이 정합니다.
 */
@Composable
fun AlarmListItem(
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    isCompact: Boolean,
    metaTextLine2: String,
    accentColor: Color,
    alarm: AlarmItem,
    nameFontSize: TextUnit,
    scheduleFontSize: TextUnit,
    metaFontSize: TextUnit,
    toggleScale: Float,
    boxMinHeight: Dp,
    boxPadding: Dp,
    horizontalSpacing: Dp,
    verticalSpacing: Dp,
    repeatDaysShortText: String,
    useFlexArrangementForLabel: Boolean,
    pulseAnim: Float,
    strokeWidth: Float
) {
    // A disabled alarm keeps its row but is drawn in muted colours.
    val primaryText = if (alarm.isEnabled) Color.White else Color(0xFF6B7183)
    // The repeat-days line and the meta line use this colour, so they dim together with the rest
    // of the row when the alarm is off.
    val secondaryText = if (alarm.isEnabled) Color(0xFF9EA4B4) else Color(0xFF555B6E)
    // Clipping and the border share one shape, so the outline follows the clipped rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // With strokeWidth 0 no border is drawn; pulseAnim scales the border's opacity.
    val borderModifier = if (strokeWidth > 0f) {
        // The alpha is 0.35 times pulseAnim, clamped to 0..1. pulseAnim 1 gives 0.35, 0.5 gives
        // 0.175, and values above about 2.86 saturate at 1.
        Modifier.border(strokeWidth.dp, accentColor.copy(alpha = (0.35f * pulseAnim).coerceIn(0f, 1f)), shape)
    } else {
        Modifier
    }

    // The modifier order matters. Clip comes before background, so the fill gets the rounded
    // corners. The border is drawn over the fill, and padding comes last, so it insets only the
    // content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = boxMinHeight)
            .clip(shape)
            .background(Color(0xFF1C202E))
            .then(borderModifier)
            .padding(boxPadding),
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight(1f) the column takes all the width the switch leaves, which pushes the
        // switch to the trailing edge. Without it the column wraps its text, and the switch
        // follows at horizontalSpacing.
        Column(
            modifier = if (useFlexArrangementForLabel) Modifier.weight(1f) else Modifier,
            verticalArrangement = Arrangement.spacedBy(verticalSpacing)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The time is 25% larger than nameFontSize in compact mode and 10% larger
                // otherwise, so 16.sp gives 20.sp or 17.6.sp. Only an enabled alarm shows it in
                // the accent colour.
                Text(
                    text = alarm.formattedTime(),
                    color = if (alarm.isEnabled) accentColor else primaryText,
                    fontSize = if (isCompact) nameFontSize * 1.25f else nameFontSize * 1.1f,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
                // The label ellipsizes when space runs out. The time beside it has no overflow
                // setting, so it clips.
                Text(
                    text = alarm.label,
                    color = primaryText,
                    fontSize = nameFontSize,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The caller passes this text already formatted; alarm.repeatDays is not read here.
            Text(
                text = repeatDaysShortText,
                color = secondaryText,
                fontSize = scheduleFontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = metaTextLine2,
                color = secondaryText,
                fontSize = metaFontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // checked mirrors alarm.isEnabled, so the switch only moves after the caller passes an
        // updated alarm. scale changes only how large the switch is drawn, not the layout space it
        // takes.
        Switch(
            checked = alarm.isEnabled,
            onCheckedChange = onToggle,
            modifier = Modifier.scale(toggleScale),
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color(0xFF121318),
                checkedTrackColor = accentColor,
                uncheckedThumbColor = Color(0xFF8E95A5),
                uncheckedTrackColor = Color(0xFF232736)
            )
        )
    }
}
