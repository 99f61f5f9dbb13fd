/*
 * Provides the previous-month and next-month chevron icons with Korean content descriptions and
 * one shared tint. Neither icon handles clicks, so the caller must wrap it in its own button.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun PreviousMonthIcon() {
    Icon(
        imageVector = Icons.Default.ChevronLeft,
        contentDescription = "이전 달",
        tint = Color(0xFFD5D9E2)
    )
}

@Composable
fun NextMonthIcon() {
    Icon(
        imageVector = Icons.Default.ChevronRight,
        contentDescription = "다음 달",
        tint = Color(0xFFD5D9E2)
    )
}
