/*
 * Renders a toggle-style tag. isActive selects the fill and border colours together with a
 * contrasting text colour. A tap only calls onClick, so the badge changes appearance only when the
 * caller passes a new isActive value.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 알람 옵션을 켜고 끄는 작은 태그 버튼입니다. 켜짐은 주황 바탕, 꺼짐은 어두운 바탕입니다.
 */
@Composable
fun SmartTagBadge(
    text: String,
    isActive: Boolean,
    onClick: () -> Unit
) {
    // The first padding comes before clip and clickable, so it is a gap after and below each badge
    // that taps do not reach. The padding after clickable lies inside the tappable area.
    Box(
        modifier = Modifier
            .padding(end = 6.dp, bottom = 6.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isActive) Color(0xFFFFB74D) else Color(0xFF232736))
            .border(1.dp, if (isActive) Color(0xFFFFB74D) else Color(0xFF3E4456), RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(horizontal = 9.dp, vertical = 5.dp)
    ) {
        Text(
            text = text,
            color = if (isActive) Color(0xFF121318) else Color(0xFFB0B7C6),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
