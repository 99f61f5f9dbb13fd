/*
 * Renders an analog clock face for a given ZonedDateTime, sized to the space its parent offers,
 * with a digital HH:mm:ss readout set into the lower half of the dial. The composable first turns
 * the time into fractional hour, minute and second positions. It then builds one draw lambda that
 * paints, in order, the gradient face, the rim, the tick marks, the quarter numerals, the digital
 * panel and its text, the three hands and the center hub. Each draw call paints over the earlier
 * ones, so the hands sit above the digital panel and the hub sits above the hands. The
 * modern-minimal flag drops the minute ticks and numerals, and it tints the rim with the accent
 * color.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.ZonedDateTime
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun AnalogClockView(
    currentTime: ZonedDateTime,
    smoothSecondHand: Boolean,
    accentColor: Color = Color(0xFFFF9800),
    isModernMinimal: Boolean = false,
    dialSize: Dp = 270.dp,
    modifier: Modifier = Modifier,
) {
    // In Android Canvas: 0° = Right (3 o'clock), -90° = Top (12 o'clock),
    // so every hand angle is shifted by -90°.
    val hour = currentTime.hour % 12
    val minute = currentTime.minute
    val second = currentTime.second
    // The nano value runs from 0 to 999,999,999 within the current second. It is used only when
    // smoothSecondHand is set.
    val nanosecond = currentTime.nano

    // Calculate precision fractional hand tracking
    val smoothSecondFraction = if (smoothSecondHand) (second + nanosecond / 1_000_000_000f) else second.toFloat()
    // Each coarser unit carries the finer one as a fraction, so the hands move continuously. At
    // 10:30:30.5 with smooth mode on, the second value is 30.5, minuteFraction = 30 + 30.5/60 ≈
    // 30.508 and hourFraction ≈ 10.508. With smooth mode off the second value stays whole (30), so
    // the second hand jumps once per second.
    val minuteFraction = minute + smoothSecondFraction / 60f
    // Because hour was taken modulo 12, hourFraction stays in [0, 12). At 30° per hour this covers
    // one full turn. For example, 15:00 gives 3, then 90°, then 0° after the -90° shift, which
    // points at 3 o'clock.
    val hourFraction = hour + minuteFraction / 60f

    // The accent color is packed once into an ARGB Int. The android.graphics.Paint objects used
    // for the numerals and the digital text take an Int color, not a Compose Color.
    val paintTextColorArgb = accentColor.toArgb()

    // BoxWithConstraints exposes the incoming maxWidth and maxHeight so the dial can size itself
    // from them. The box itself fills all the space and centers the dial.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The dial side is the smaller available dimension, clamped to 160–640 dp. A 400×900 dp
        // box gives 400 dp, and a 1000×1000 dp box is capped at 640 dp. A box only 120 dp wide
        // still gets a 160 dp dial, which is larger than the box.
        val dynamicDialSize =
            minOf(maxWidth, maxHeight)
                .coerceIn(160.dp, 640.dp)
        // aspectRatio(1f) after size keeps the canvas square, so the draw code treats the dial as
        // a circle centered in it.
        val dialModifier =
            Modifier
                .size(dynamicDialSize)
                .aspectRatio(1f)

        // Cache the draw lambda for the current inputs
        val drawOperations: DrawScope.() -> Unit =
            remember(isModernMinimal, accentColor, paintTextColorArgb, currentTime, hourFraction, minuteFraction, smoothSecondFraction) {
                {
                    // The remember keys include currentTime, so a new lambda is built whenever the
                    // time value changes. The center is taken from the DrawScope size when the
                    // lambda runs, not from dynamicDialSize.
                    val centerOffset = Offset(size.width / 2f, size.height / 2f)
                    // The radius is 95% of half the smaller side, which leaves room for the rim
                    // stroke centered on the circle edge. For example, a 300 px canvas gives a
                    // radius of 142.5 px.
                    val radius = minOf(size.width, size.height) / 2f * 0.95f // 5% margin for border ring

                    // Draw Outer Circular Face Background / Frame
                    drawCircle(
                        brush =
                            Brush.radialGradient(
                                colors =
                                    if (isModernMinimal) {
                                        // The radial gradient runs from the first color at the
                                        // center to the second at the radius, so the face darkens
                                        // toward its edge. Each style uses its own pair.
                                        listOf(
                                            Color(0xFF141824),
                                            Color(0xFF0B0D14),
                                        )
                                    } else {
                                        listOf(
                                            Color(0xFF1F232F),
                                            Color(0xFF101218),
                                        )
                                    },
                                center = centerOffset,
                                radius = radius,
                            ),
                        radius = radius,
                        center = centerOffset,
                    )

                    // Outer Ring Trim
                    drawCircle(
                        color = if (isModernMinimal) accentColor.copy(alpha = 0.45f) else Color(0xFF33394B),
                        radius = radius,
                        center = centerOffset,
                        style =
                            Stroke(
                                width = maxOf(radius * 0.028f, 3.dp.toPx()),
                            ),
                    )

                    // Render all 60 minute and hour marker ticks
                    val tickCount = 60
                    // There are 60 ticks at 6° each, and index i is the minute position. After the
                    // -90° shift, i=0 lands at 12 o'clock and i=15 lands at 0°, which is 3
                    // o'clock.
                    for (i in 0 until tickCount) {
                        val angleRad = Math.toRadians((i * 6 - 90.0)) // -90 degrees starts top
                        // Every fifth tick is an hour tick and every fifteenth is a quarter tick,
                        // so each quarter tick is also an hour tick. The when blocks below test
                        // isQuarterTick first so the quarter styling wins.
                        val isHourTick = (i % 5 == 0)
                        val isQuarterTick = (i % 15 == 0)

                        // Minimal mode keeps only the 12 hour ticks, and 4 of them still get the
                        // quarter styling.
                        if (isModernMinimal && !isHourTick) continue

                        // Inner and outer boundaries for ticks
                        val outerTickRadius = radius * 0.91f
                        // Every tick ends at 91% of the radius and reaches further inward by
                        // category. Quarter ticks span 0.76–0.91, hour ticks 0.81–0.91, and minute
                        // ticks 0.87–0.91.
                        val innerTickRadius =
                            if (isQuarterTick) {
                                radius * 0.76f
                            } else if (isHourTick) {
                                radius * 0.81f
                            } else {
                                radius * 0.87f // Minute ticks
                            }

                        // Polar to Cartesian: x = cx + r·cosθ and y = cy + r·sinθ. Canvas y grows
                        // downward, so increasing angles run clockwise.
                        val start =
                            Offset(
                                centerOffset.x + (innerTickRadius * cos(angleRad)).toFloat(),
                                centerOffset.y + (innerTickRadius * sin(angleRad)).toFloat(),
                            )
                        val end =
                            Offset(
                                centerOffset.x + (outerTickRadius * cos(angleRad)).toFloat(),
                                centerOffset.y + (outerTickRadius * sin(angleRad)).toFloat(),
                            )

                        val tickColor =
                            when {
                                isQuarterTick -> accentColor
                                isHourTick -> Color(0xFFE0E4EE) // Bright white
                                else -> Color(0xFF52586A) // Grey for minute ticks
                            }

                        // Widths scale with the radius but have dp floors, so small dials still
                        // show visible marks. With a radius of 100 px at density 2, a quarter tick
                        // is max(2.5, 6) = 6 px wide.
                        val tickWidth =
                            when {
                                isQuarterTick -> maxOf(radius * 0.025f, 3.dp.toPx())
                                isHourTick -> maxOf(radius * 0.017f, 2.dp.toPx())
                                else -> maxOf(radius * 0.008f, 1.dp.toPx())
                            }

                        // Round caps extend each tick by half its stroke width past both ends.
                        drawLine(
                            color = tickColor,
                            start = start,
                            end = end,
                            strokeWidth = tickWidth,
                            cap = StrokeCap.Round,
                        )
                    }

                    // Numbers for 3, 6, 9, 12
                    if (!isModernMinimal) {
                        // A native Paint is needed because the text is drawn through nativeCanvas.
                        // This Paint is created each time the lambda runs.
                        val paint = android.graphics.Paint()
                        paint.isAntiAlias = true
                        paint.color = paintTextColorArgb
                        paint.textSize = radius * 0.14f
                        paint.textAlign = android.graphics.Paint.Align.CENTER
                        paint.typeface = android.graphics.Typeface.create(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD)

                        // Each entry pairs a numeral with its canvas angle, and the angle already
                        // includes the -90° shift, so 12 sits at -90°, which is the top.
                        val quarterLabels =
                            listOf(
                                Pair(12, -90.0),
                                Pair(3, 0.0),
                                Pair(6, 90.0),
                                Pair(9, 180.0),
                            )

                        for ((label, angleDegree) in quarterLabels) {
                            val angleRad = Math.toRadians(angleDegree)
                            // The numerals sit at 64% of the radius, inside the quarter ticks,
                            // which start at 76%.
                            val labelRadius = radius * 0.64f
                            val xPos = centerOffset.x + (labelRadius * cos(angleRad)).toFloat()
                            // Paint ascent is negative and descent is positive, so subtracting
                            // half their sum moves the baseline down by half the glyph height and
                            // centers the text vertically on the point. For example, an ascent of
                            // -28 and a descent of 7 shift the baseline by +10.5.
                            val yPos =
                                centerOffset.y + (labelRadius * sin(angleRad)).toFloat() -
                                    (paint.descent() + paint.ascent()) / 2f

                            // With Align.CENTER, xPos is the horizontal center of the text rather
                            // than its left edge.
                            drawContext.canvas.nativeCanvas.drawText(
                                label.toString(),
                                xPos,
                                yPos,
                                paint,
                            )
                        }
                    }

                    // Draw embedded digital clock screen
                    val displayWidth = radius * 0.74f
                    // displayRect is the top-left Offset of the panel, not a rectangle. The panel
                    // is 74% × 20% of the radius, centered horizontally, with its top 25% of the
                    // radius below the center. With a radius of 100, it spans cx-37 to cx+37 and
                    // cy+25 to cy+45.
                    val displayHeight = radius * 0.2f
                    val displayRect =
                        Offset(
                            centerOffset.x - displayWidth / 2f,
                            centerOffset.y + radius * 0.25f,
                        )

                    // The fill is drawn first and then a stroke with the same geometry, so the
                    // accent outline sits on the panel edge.
                    drawRoundRect(
                        color = Color(0xFF0B0D12),
                        topLeft = displayRect,
                        size = Size(displayWidth, displayHeight),
                        cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                    )

                    // Glow stroke around digital display matching accent
                    drawRoundRect(
                        color = accentColor.copy(alpha = 0.4f),
                        topLeft = displayRect,
                        size = Size(displayWidth, displayHeight),
                        cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx()),
                    )

                    // Draw actual digital text
                    val digitalPaint = android.graphics.Paint()
                    digitalPaint.isAntiAlias = true
                    digitalPaint.color = paintTextColorArgb
                    digitalPaint.textSize = radius * 0.11f
                    digitalPaint.textAlign = android.graphics.Paint.Align.CENTER
                    digitalPaint.typeface = android.graphics.Typeface.create(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD)

                    // Locale.US keeps ASCII digits whatever the device locale is. The readout uses
                    // the 24-hour currentTime.hour, not the modulo-12 hour used for the hand. It
                    // always shows whole seconds, even when the second hand sweeps.
                    val digitalTimeStr =
                        String.format(
                            Locale.US,
                            "%02d:%02d:%02d",
                            currentTime.hour,
                            currentTime.minute,
                            currentTime.second,
                        )

                    val textX = centerOffset.x
                    // The same ascent/descent correction centers the text vertically at the
                    // panel's middle, which is displayRect.y + displayHeight/2.
                    val textY =
                        displayRect.y + displayHeight / 2f -
                            (digitalPaint.descent() + digitalPaint.ascent()) / 2f

                    // The text is drawn before the hands, so the hands pass over the digital
                    // panel.
                    drawContext.canvas.nativeCanvas.drawText(
                        digitalTimeStr,
                        textX,
                        textY,
                        digitalPaint,
                    )

                    // Hour Hand
                    val hourAngleRad = Math.toRadians(((hourFraction * 30f) - 90f).toDouble())
                    // The hour hand turns 30° per hour, so hourFraction 10.508 gives 315.25° - 90°
                    // = 225.25°. Each hand runs from a tail point behind the center to a tip point
                    // ahead of it; the tail point comes from subtracting the tail vector from the
                    // center.
                    val hourHandLength = radius * 0.50f
                    val hourHandTail = radius * 0.10f // backward tail
                    drawLine(
                        color = Color(0xFFF5F6FA), // Off-white
                        start =
                            Offset(
                                centerOffset.x - (hourHandTail * cos(hourAngleRad)).toFloat(),
                                centerOffset.y - (hourHandTail * sin(hourAngleRad)).toFloat(),
                            ),
                        end =
                            Offset(
                                centerOffset.x + (hourHandLength * cos(hourAngleRad)).toFloat(),
                                centerOffset.y + (hourHandLength * sin(hourAngleRad)).toFloat(),
                            ),
                        strokeWidth = maxOf(radius * 0.042f, 5.dp.toPx()),
                        cap = StrokeCap.Round,
                    )

                    // Minute Hand
                    val minuteAngleRad = Math.toRadians(((minuteFraction * 6f) - 90f).toDouble())
                    // The minute hand turns 6° per minute, so minuteFraction 30.508 gives about
                    // 183.05° - 90° = 93.05°, just past 6 o'clock.
                    val minuteHandLength = radius * 0.72f
                    val minuteHandTail = radius * 0.12f // backward tail
                    drawLine(
                        color = Color(0xFFD6DCE8),
                        start =
                            Offset(
                                centerOffset.x - (minuteHandTail * cos(minuteAngleRad)).toFloat(),
                                centerOffset.y - (minuteHandTail * sin(minuteAngleRad)).toFloat(),
                            ),
                        end =
                            Offset(
                                centerOffset.x + (minuteHandLength * cos(minuteAngleRad)).toFloat(),
                                centerOffset.y + (minuteHandLength * sin(minuteAngleRad)).toFloat(),
                            ),
                        strokeWidth = maxOf(radius * 0.030f, 3.5.dp.toPx()),
                        cap = StrokeCap.Round,
                    )

                    // Second Hand (Accent + Tail)
                    val secondAngleRad = Math.toRadians(((smoothSecondFraction * 6f) - 90f).toDouble())
                    // The second hand is the longest, at 82% of the radius, and has the longest
                    // tail. In smooth mode it sweeps continuously; otherwise it steps 6° per
                    // second.
                    val secondHandLength = radius * 0.82f
                    val secondHandTail = radius * 0.18f // backward tail counterweight
                    // The second hand is drawn after the hour and minute hands, so it lies on top
                    // of them. The two hub circles that follow cover the point where all three
                    // hands and their tails cross. The accent cap uses the same size rule as the
                    // hour hand width, max(0.042·radius, 5 dp).
                    drawLine(
                        color = accentColor,
                        start =
                            Offset(
                                centerOffset.x - (secondHandTail * cos(secondAngleRad)).toFloat(),
                                centerOffset.y - (secondHandTail * sin(secondAngleRad)).toFloat(),
                            ),
                        end =
                            Offset(
                                centerOffset.x + (secondHandLength * cos(secondAngleRad)).toFloat(),
                                centerOffset.y + (secondHandLength * sin(secondAngleRad)).toFloat(),
                            ),
                        strokeWidth = maxOf(radius * 0.016f, 2.dp.toPx()),
                        cap = StrokeCap.Round,
                    )

                    // Center Hub (accent cap & dark center nut)
                    drawCircle(
                        color = accentColor,
                        radius = maxOf(radius * 0.042f, 5.dp.toPx()),
                        center = centerOffset,
                    )

                    // Draw Center Screw Nut
                    drawCircle(
                        color = Color(0xFF101218),
                        radius = maxOf(radius * 0.018f, 2.dp.toPx()),
                        center = centerOffset,
                    )
                }
            }

        // Draw the analog dial
        Canvas(
            modifier = dialModifier,
            onDraw = drawOperations,
        )
    }
}
