/*
 * Draws a three-card clock for hours, minutes and seconds, each card a two-digit number with a
 * unit label below it. RetroFlipClock turns the given time into the hour to show, measures the
 * available space, and works out one shared set of card and font sizes. It passes those sizes to
 * MinimalFlipCardColumn three times. Each card keeps its own last value and plays a short tilt
 * animation when that value changes. Neon style swaps the white digits for the accent colour and
 * drops the tilt and the split-flap details.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.ZonedDateTime
import java.util.Locale

/**
 * Recomposes from whatever currentTime the caller passes; nothing here ticks on its own, so the
 * seconds card only changes when the caller supplies a new time.
 */
@Composable
fun RetroFlipClock(
    currentTime: ZonedDateTime,
    use24Hour: Boolean,
    isLandscape: Boolean,
    accentColor: Color = Color.White,
    isNeonStyle: Boolean = false,
    modifier: Modifier = Modifier
) {
    val rawHour = currentTime.hour
    // In 12-hour mode, midnight (0) shows as 12 and 13..23 become 1..11, while 12 stays 12, so the
    // card always reads 1..12.
    val displayHour = if (!use24Hour) {
        when {
            rawHour == 0 -> 12
            rawHour > 12 -> rawHour - 12
            else -> rawHour
        }
    } else {
        rawHour
    }
    // The first label is used for hours 0..11 and the second for 12..23; it is only displayed when
    // use24Hour is false.
    val amPm = if (rawHour < 12) "오전" else "오후"
    val minute = currentTime.minute
    val second = currentTime.second

    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        val availWidth = maxWidth
        val availHeight = maxHeight

        // Gap between cards is 3% of the width, kept within 8..26dp; for example, 400dp wide gives
        // 12dp.
        val spacing = (availWidth * 0.03f).coerceIn(8.dp, 26.dp)
        val reservedHeight = 34.dp

        // Three cards share the width left after two gaps and a 4dp margin; at 400dp wide that is
        // (400 - 24 - 4) / 3 = 124dp.
        val cardSizeFromWidth = ((availWidth - spacing * 2 - 4.dp) / 3f).coerceAtLeast(64.dp)
        // Keeps 34dp of height for the unit label and spacer under each card; at 300dp tall this
        // leaves 266dp.
        val cardSizeFromHeight = (availHeight - reservedHeight).coerceAtLeast(80.dp)

        // The width is the smaller of the width share and the height share divided by the 1.2
        // aspect ratio; with the numbers above, min(124, 221.7) = 124dp, which fits within
        // 72..340dp.
        val cardWidth = minOf(
            cardSizeFromWidth,
            cardSizeFromHeight / 1.2f
        ).coerceIn(72.dp, 340.dp)

        // Cards are 1.2 times as tall as they are wide, so a 124dp card is 148.8dp tall.
        val cardHeight = (cardWidth * 1.20f).coerceIn(86.dp, 408.dp)
        // Digit size follows the card width: 124dp gives 74.4sp, kept within 42..200sp; the label
        // uses 10.5%, so about 13sp.
        val digitFontSize = (cardWidth.value * 0.60f).coerceIn(42f, 200f).sp
        val smallLabelFontSize = (cardWidth.value * 0.105f).coerceIn(11f, 22f).sp
        // Cards at least 150dp wide get a thicker border, split line and feet and a larger spacer;
        // 124dp counts as small.
        val isLargeCard = cardWidth >= 150.dp

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MinimalFlipCardColumn(
                value = displayHour,
                topLeftLabel = if (use24Hour) null else amPm,
                bottomUnitLabel = "시",
                digitColor = if (isNeonStyle) accentColor else Color.White,
                isNeonStyle = isNeonStyle,
                cardWidth = cardWidth,
                cardHeight = cardHeight,
                fontSize = digitFontSize,
                labelFontSize = smallLabelFontSize,
                isLargeCard = isLargeCard
            )
            MinimalFlipCardColumn(
                value = minute,
                topLeftLabel = null,
                bottomUnitLabel = "분",
                digitColor = if (isNeonStyle) accentColor else Color.White,
                isNeonStyle = isNeonStyle,
                cardWidth = cardWidth,
                cardHeight = cardHeight,
                fontSize = digitFontSize,
                labelFontSize = smallLabelFontSize,
                isLargeCard = isLargeCard
            )
            MinimalFlipCardColumn(
                value = second,
                topLeftLabel = null,
                bottomUnitLabel = "초",
                digitColor = if (isNeonStyle) accentColor else Color.White,
                isNeonStyle = isNeonStyle,
                cardWidth = cardWidth,
                cardHeight = cardHeight,
                fontSize = digitFontSize,
                labelFontSize = smallLabelFontSize,
                isLargeCard = isLargeCard
            )
        }
    }
}

/**
 * Draws one rounded card with the zero-padded value centred on it, an optional corner label, the
 * split-flap details when not in neon style, and a unit label underneath.
 */
@Composable
private fun MinimalFlipCardColumn(
    value: Int,
    topLeftLabel: String?,
    bottomUnitLabel: String,
    digitColor: Color,
    isNeonStyle: Boolean,
    cardWidth: Dp,
    cardHeight: Dp,
    fontSize: androidx.compose.ui.unit.TextUnit,
    labelFontSize: androidx.compose.ui.unit.TextUnit,
    isLargeCard: Boolean
) {
    // Starts equal to the first value, so the first composition does not animate; later it records
    // the last value that was animated.
    var previousValue by remember { mutableIntStateOf(value) }
    val flipRotation = remember { Animatable(0f) }

    // Restarts each time value changes and cancels any flip still running; the comparison skips
    // the initial launch, where both values are the same.
    LaunchedEffect(value) {
        if (value != previousValue) {
            previousValue = value
            // Jumps the card to a -25 degree tilt and eases it back to flat over 260 ms, which
            // gives the flip effect.
            flipRotation.snapTo(-25f)
            flipRotation.animateTo(
                0f,
                animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing)
            )
        }
    }

    // Corners are 11% of the card width, kept within 12..24dp, so a 124dp card gets about 13.6dp.
    val cornerRadius = (cardWidth * 0.11f).coerceIn(12.dp, 24.dp)
    val cardShape = RoundedCornerShape(cornerRadius)
    val cardGradient = Brush.verticalGradient(
        listOf(
            Color(0xFF1C1C1F),
            Color(0xFF161618),
            Color(0xFF121214),
            Color(0xFF18181B)
        )
    )

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The rotation is applied in graphicsLayer before clipping, so the whole clipped card,
        // including its border and children, tilts as one piece.
        Box(
            modifier = Modifier
                .size(cardWidth, cardHeight)
                .graphicsLayer {
                    // In neon style the card stays flat, although the animation still runs
                    // underneath.
                    rotationX = if (isNeonStyle) 0f else flipRotation.value
                    // cameraDistance is measured in pixels, so scaling it by density keeps the
                    // perspective of the tilt the same on every screen density.
                    cameraDistance = 14f * density
                }
                .clip(cardShape)
                .background(cardGradient)
                .border(
                    width = if (isLargeCard) 1.5.dp else 1.dp,
                    color = if (isNeonStyle) digitColor.copy(alpha = 0.5f) else Color(0xFF2C2C30),
                    shape = cardShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the hour card passes a label here, and only in 12-hour mode.
            if (topLeftLabel != null) {
                Text(
                    text = topLeftLabel,
                    color = Color(0xFFE4E4E7),
                    fontSize = labelFontSize,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(
                            start = (cardWidth * 0.10f).coerceIn(10.dp, 20.dp),
                            top = (cardHeight * 0.07f).coerceIn(8.dp, 18.dp)
                        )
                )
            }

            // Pads the value to two digits, so 5 shows as "05"; values of 100 or more would show
            // in full.
            Text(
                text = String.format(Locale.KOREAN, "%02d", value),
                color = digitColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.Center)
            )

            // Neon cards leave out the centre split and the side clamps, so only the coloured
            // border and the digits remain.
            if (!isNeonStyle) {
                // Horizontal center split between top and bottom paddles
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (isLargeCard) 3.dp else 2.dp)
                        .align(Alignment.Center)
                        .background(Color(0xFF070708))
                )

                // === VERTICAL FEET / CLAMPS (LEFT AND RIGHT SIDES) ===
                // Left Foot
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(width = if (isLargeCard) 6.dp else 4.dp, height = if (isLargeCard) 20.dp else 14.dp)
                        .background(
                            Color(0xFF09090B),
                            androidx.compose.foundation.shape.RoundedCornerShape(
                                topStart = 0.dp,
                                bottomStart = 0.dp,
                                topEnd = 3.dp,
                                bottomEnd = 3.dp
                            )
                        )
                )
                // Right Foot
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(width = if (isLargeCard) 6.dp else 4.dp, height = if (isLargeCard) 20.dp else 14.dp)
                        .background(
                            Color(0xFF09090B),
                            androidx.compose.foundation.shape.RoundedCornerShape(
                                topStart = 3.dp,
                                bottomStart = 3.dp,
                                topEnd = 0.dp,
                                bottomEnd = 0.dp
                            )
                        )
                )
            }
        }

        // ==================== 하단 단위 텍스트 ====================
        Spacer(modifier = Modifier.height(if (isLargeCard) 10.dp else 6.dp))
        // The unit label sits under the card rather than inside it, which is why reservedHeight is
        // taken out of the height before the cards are sized.
        Text(
            text = bottomUnitLabel,
            color = Color(0xFF8E8E93),
            fontSize = labelFontSize,
            fontWeight = FontWeight.Medium
        )
    }
}
