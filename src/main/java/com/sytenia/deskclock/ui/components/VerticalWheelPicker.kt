package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.flow.filter

/**
 * 세 칸 높이의 세로 휠입니다. 가운데 칸이 선택 항목이며, 스크롤이 멈춘 칸의 인덱스를 알립니다.
 */
@Composable
fun VerticalWheelPicker(
    options: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemHeight: Dp,
    selectedTextSize: TextUnit,
    unselectedTextSize: TextUnit
) {
    // One item of padding above and below lets the first and last option reach the centre row.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val centredIndex by remember { derivedStateOf { listState.centredIndex() } }
    val currentSelected by rememberUpdatedState(selectedIndex)
    val currentOnChange by rememberUpdatedState(onSelectedIndexChange)

    // Reports the row the wheel settles on, once each scroll ends.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .filter { !it }
            .collect {
                val settled = listState.centredIndex().coerceIn(0, options.lastIndex)
                if (settled != currentSelected) currentOnChange(settled)
            }
    }

    // A selection made elsewhere, such as a preset chip, turns the wheel to it.
    LaunchedEffect(selectedIndex) {
        if (!listState.isScrollInProgress && listState.centredIndex() != selectedIndex) {
            listState.scrollToItem(selectedIndex)
        }
    }

    LazyColumn(
        state = listState,
        modifier = modifier.height(itemHeight * 3),
        contentPadding = PaddingValues(vertical = itemHeight),
        flingBehavior = rememberSnapFlingBehavior(listState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        itemsIndexed(options) { index, option ->
            val isSelected = index == centredIndex
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight)
                    .clickable { currentOnChange(index) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = option,
                    color = if (isSelected) Color(0xFFFFB74D) else Color(0xFF6B7183),
                    fontSize = if (isSelected) selectedTextSize else unselectedTextSize,
                    fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.Medium,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * The item nearest the centre row: the first visible one, or the next once it is more than half
 * scrolled out.
 */
private fun LazyListState.centredIndex(): Int {
    val firstSize = layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: return firstVisibleItemIndex
    return if (firstVisibleItemScrollOffset > firstSize / 2) firstVisibleItemIndex + 1 else firstVisibleItemIndex
}
