/*
 * Renders a rounded dark panel with two swipeable pages, an alarm list and a month calendar, held
 * in a HorizontalPager. A header row of two tab buttons and two indicator dots both reads and
 * drives the same pager state. The top-level composable measures the panel with
 * BoxWithConstraints. It passes the outer width and height, plus a tablet flag taken from the
 * configuration, down to the pages, which pick font sizes, paddings and cell heights from fixed
 * thresholds. Alarm toggles, row taps and date taps are not handled here; they go out through the
 * callbacks passed in, and the calendar shows excluded dates only from the alarms it receives.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytenia.deskclock.data.AlarmItem
import com.sytenia.deskclock.util.KoreanHolidayHelper
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch

/**
 * 알람 목록과 월간 달력을 스와이프/수평 탭으로 전환하는 패널 컴포넌트입니다.
 * 패널의 가용 폭과 높이에 따라 여백, 글자 크기 등을 조정합니다.
 */
@Composable
fun AlarmAndCalendarSwipePanel(
    alarms: List<AlarmItem>,
    accentColor: Color,
    onToggleAlarm: (AlarmItem, Boolean) -> Unit,
    onToggleExcludedDateForAlarms: (String) -> Unit,
    onOpenSeparateMenu: () -> Unit,
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // The tablet flag depends on the device's smallest screen width, not on the panel size. A
    // tablet in any orientation keeps the larger sizes even when the panel itself is narrow.
    val isTablet = configuration.smallestScreenWidthDp >= 600

    // Exactly two pages. The tab buttons, the indicator dots and the pager all read this one
    // state, so changing the count would need matching changes in each of them.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // Scope for the tab clicks, because animateScrollToPage is a suspend function and cannot be
    // called directly from an onClick lambda.
    val coroutineScope = rememberCoroutineScope()

    BoxWithConstraints(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(if (isTablet) 22.dp else 16.dp))
            .background(Color(0xFF141720)) // r:20, g:23, b:32
            .border(1.dp, Color(0xFF282D3E), RoundedCornerShape(if (isTablet) 22.dp else 16.dp)) // r:40, g:45, b:62
    ) {
        // These are the constraints of the whole panel, taken before the Column padding is
        // applied. Every threshold below, including those in AlarmListPage, compares the outer
        // panel size rather than the page area.
        val panelWidth = maxWidth
        val panelHeight = maxHeight

        // A 235dp cut-off switches both tab buttons to compact sizing and shortens the alarm tab
        // label to "알람(n)".
        val isNarrowPanel = panelWidth < 235.dp
        // The sub-185dp case wins over the tablet choice. For example, a 180dp-wide panel gets
        // 8dp, while a 200dp panel gets 14dp on a tablet and 10dp otherwise.
        val panelPadding = if (panelWidth < 185.dp) 8.dp else (if (isTablet) 14.dp else 10.dp)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(panelPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 1. 수평 탭 스위처 헤더 구간
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(if (isNarrowPanel) 4.dp else 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Selection is derived from pagerState.currentPage, so a swipe also moves the
                    // highlight, with no separate selected-tab state to keep in sync.
                    SwipeTabButton(
                        icon = Icons.Default.Alarm,
                        title = if (isNarrowPanel) "알람(${alarms.size})" else "알람 목록 (${alarms.size})",
                        selected = pagerState.currentPage == 0,
                        accentColor = accentColor,
                        isTablet = isTablet,
                        isCompact = isNarrowPanel,
                        onClick = { coroutineScope.launch { pagerState.animateScrollToPage(0) } }
                    )
                    
                    Text(
                        "|", 
                        color = Color(0xFF454B5E), 
                        fontSize = if (isTablet) 14.sp else 11.sp
                    )
                    
                    SwipeTabButton(
                        icon = Icons.Default.CalendarMonth,
                        title = "달력",
                        selected = pagerState.currentPage == 1,
                        accentColor = accentColor,
                        isTablet = isTablet,
                        isCompact = isNarrowPanel,
                        onClick = { coroutineScope.launch { pagerState.animateScrollToPage(1) } }
                    )
                }

                // 페이지 인디케이터
                Row(
                    horizontalArrangement = Arrangement.spacedBy(if (isTablet) 7.dp else 5.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per page. The active dot is drawn larger and in the accent colour,
                    // and its size depends only on the tablet flag, not on the panel width.
                    for (dotIndex in 0 until 2) {
                        val isActive = pagerState.currentPage == dotIndex
                        val dotSize = if (isTablet) {
                            if (isActive) 9.dp else 6.dp
                        } else {
                            if (isActive) 7.dp else 5.dp
                        }

                        Box(
                            modifier = Modifier
                                .size(dotSize)
                                .clip(CircleShape)
                                .background(if (isActive) accentColor else Color(0xFF3E4456))
                        )
                    }
                }
            }

            // Panels shorter than 170dp get a 4dp gap instead of 8dp, which leaves more height for
            // the pager that takes the remaining weight.
            Spacer(modifier = Modifier.height(if (panelHeight < 170.dp) 4.dp else 8.dp))

            // 2. 두 페이지를 전환하는 스와이프 Pager View
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalAlignment = Alignment.Top
            ) { page ->
                when (page) {
                    // Page 0 is the alarm list. Every other index, which with a page count of two
                    // is only page 1, shows the calendar.
                    0 -> {
                        // -- 알람 목록 표시 구역 --
                        AlarmListPage(
                            alarms = alarms,
                            accentColor = accentColor,
                            isTablet = isTablet,
                            panelWidth = panelWidth,
                            panelHeight = panelHeight,
                            onToggleAlarm = onToggleAlarm,
                            onOpenSeparateMenu = onOpenSeparateMenu
                        )
                    }
                    else -> {
                        // -- 월간 달력 및 예외 날짜 구역 --
                        MonthlyCalendarPage(
                            alarms = alarms,
                            accentColor = accentColor,
                            isTablet = isTablet,
                            onToggleExcludedDate = onToggleExcludedDateForAlarms
                        )
                    }
                }
            }
        }
    }
}

/**
 * 상단 수평 탭 스위처 버튼 유틸리티
 */
@Composable
private fun SwipeTabButton(
    icon: ImageVector,
    title: String,
    selected: Boolean,
    accentColor: Color,
    isTablet: Boolean,
    isCompact: Boolean,
    onClick: () -> Unit
) {
    // All sizes come from two flags, and isCompact takes precedence over isTablet for padding,
    // icon size and font size.
    val buttonRounding = if (isTablet) 10.dp else 8.dp
    val paddingHorizontal = if (isCompact) 6.dp else (if (!isTablet) 8.dp else 10.dp)
    val paddingVertical = if (isTablet) 5.dp else 4.dp

    // The clip comes before background so the selected fill is rounded. The clickable comes before
    // padding so the padded area is also part of the tap target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(buttonRounding))
            .background(if (selected) Color(0xFF222738) else Color.Transparent) // r:34, g:39, b:56
            .clickable { onClick() }
            .padding(horizontal = paddingHorizontal, vertical = paddingVertical),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val iconSize = if (isCompact) 13.dp else (if (!isTablet) 14.dp else 17.dp)
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = if (selected) accentColor else Color(0xFF8E95A5)
        )
        Spacer(modifier = Modifier.width(3.dp))
        // One line with an ellipsis, so a long alarm-count label is truncated rather than wrapping
        // and pushing the indicator dots.
        Text(
            text = title,
            color = if (selected) accentColor else Color(0xFF8E95A5),
            fontSize = if (isCompact) 11.sp else (if (isTablet) 14.sp else 12.sp),
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * 알람 반복 요일 Set 을 패널 좁은 폭에 맞게 축약된 라벨로 변환합니다.
 *   - {1,2,3,4,5} → "평일",  {6,7} → "주말",  {1,2,3,4,5,6,7} → "매일"
 *   - 빈 set → "1회",  그 외엔 한국어 한 글자 변환 후 "·" 로 이어 붙임.
 *   - 예: {1,5,6} → "월·금·토"
 */
internal fun compactRepeatSummary(repeatDays: Set<Int>): String = when {
    // Each comparison is an exact set equality. {1,2,3,4,5,6} matches none of the named cases and
    // falls through to the joined form "월·화·수·목·금·토".
    repeatDays == setOf(1, 2, 3, 4, 5) -> "평일"
    repeatDays == setOf(6, 7) -> "주말"
    repeatDays == setOf(1, 2, 3, 4, 5, 6, 7) -> "매일"
    // Checked after the named sets. An empty set cannot equal any of them, so the order only
    // matters for readability.
    repeatDays.isEmpty() -> "1회"
    else -> {
        val korean = mapOf(1 to "월", 2 to "화", 3 to "수", 4 to "목", 5 to "금", 6 to "토", 7 to "일")
        // Sorting makes the output independent of set iteration order, and mapNotNull silently
        // drops any value outside 1..7. For example, {7,2,9} becomes "화·일".
        repeatDays.sorted().mapNotNull { korean[it] }.joinToString("·")
    }
}

/**
 * Shows either an empty-state message or a lazy list of alarm rows. Typography, toggle scale and
 * spacing are chosen from three width/height flags and the tablet flag.
 */
@Composable
private fun AlarmListPage(
    alarms: List<AlarmItem>,
    accentColor: Color,
    isTablet: Boolean,
    panelWidth: Dp,
    panelHeight: Dp,
    onToggleAlarm: (AlarmItem, Boolean) -> Unit,
    onOpenSeparateMenu: () -> Unit
) {
    if (alarms.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "등록된 알람이 없습니다.\n상단 [메뉴]에서 추가하세요.",
                color = Color(0xFF8E95A5),
                fontSize = if (isTablet) 14.sp else 12.sp,
                textAlign = TextAlign.Center
            )
        }
    } else {
        // These thresholds (230, 185, 165) differ from the header's 235dp cut-off. A panel between
        // 230dp and 235dp wide therefore has compact tabs but non-narrow alarm rows.
        val isNarrow = panelWidth < 230.dp
        val isSuperNarrow = panelWidth < 185.dp
        val isShort = panelHeight < 165.dp

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(if (isShort) 5.dp else (if (!isTablet) 6.dp else 8.dp))
        ) {
            // Keys come from alarm ids, so ids must be unique within the list, because LazyColumn
            // rejects duplicate keys. The audio file count splits ringtoneUri on commas and
            // ignores empty pieces: a null URI gives 0, and "a,,b" gives 2.
            items(alarms, key = { it.id }) { alarm ->
                val audioFilesCount = alarm.ringtoneUri.orEmpty().split(",").filter { it.isNotEmpty() }.size
                // For example, 2 audio files with playCount 3 give 2 × 3 × 3 = 18 seconds, which
                // is then formatted for the second meta line.
                val totalSeconds = audioFilesCount * alarm.playCount * 3
                val estimatedDurationStr = com.sytenia.deskclock.util.AlarmUtils.formatDurationSeconds(totalSeconds)

                // A tap on any row calls the same onOpenSeparateMenu with no alarm passed. Only
                // the toggle callback carries the specific alarm.
                AlarmListItem(
                    onToggle = { isChecked -> onToggleAlarm(alarm, isChecked) },
                    modifier = Modifier.combinedClickable(
                        onClick = { onOpenSeparateMenu() }
                    ),
                    isCompact = isTablet,
                    metaTextLine2 = "${alarm.playCount}회 | $estimatedDurationStr",
                    accentColor = accentColor,
                    alarm = alarm,
                    
                    // 패널 전용 콤팩트 다이내믹 타이포그래피 수치 전달
                    nameFontSize = if (isTablet) 13.sp else if (isSuperNarrow || isShort) 10.sp else if (isNarrow) 11.sp else 12.sp,
                    scheduleFontSize = if (isTablet) 10.sp else if (isSuperNarrow || isShort) 8.sp else if (isNarrow) 9.sp else 9.sp,
                    metaFontSize = 9.sp,
                    toggleScale = if (isTablet) 0.95f else if (isSuperNarrow || isShort) 0.55f else if (isNarrow) 0.71f else 0.72f,
                    boxMinHeight = if (isTablet) 70.dp else if (isSuperNarrow || isShort) 45.dp else if (isNarrow) 55.dp else 62.dp,
                    boxPadding = if (isShort) 5.dp else (if (isSuperNarrow) 7.dp else if (isNarrow) 9.dp else 10.dp),
                    horizontalSpacing = if (isShort) 2.dp else (if (isSuperNarrow) 3.dp else if (isNarrow) 5.dp else 8.dp),
                    verticalSpacing = if (isShort) 1.dp else (if (isSuperNarrow || isNarrow) 1.dp else 2.dp),
                    repeatDaysShortText = if (isTablet) {
                        // The tablet flag alone picks the summary. Tablets use the alarm's own
                        // repeatDaysSummary, and all other devices use compactRepeatSummary
                        // regardless of actual panel width.
                        alarm.repeatDaysSummary()
                    } else {
                        // 좁은 패널에서는 "월·화·수·금·토·일" 같이 긴 요일 요약 대신
                        // "평일"·"주말"·"매일"·"1회" 또는 축약된 요일만 표시
                        compactRepeatSummary(alarm.repeatDays)
                    },
                    
                    // 패널 전용 정밀 분배 지시 전달
                    useFlexArrangementForLabel = true,
                    pulseAnim = 1f,
                    strokeWidth = 0f
                )
            }
        }
    }
}

/**
 * A month grid with previous/next navigation. Each day cell marks today, holidays and weekends,
 * shows dates excluded by any alarm, and reports taps as ISO date strings.
 */
@Composable
private fun MonthlyCalendarPage(
    alarms: List<AlarmItem>,
    accentColor: Color,
    isTablet: Boolean,
    onToggleExcludedDate: (String) -> Unit
) {
    // The displayed month is local UI state that starts at the current month. Navigation changes
    // only this value; the alarms and the excluded dates are not touched.
    var currentMonth by remember { mutableStateOf(YearMonth.now()) }
    // Captured once, when the page first composes. The today highlight keeps comparing against
    // that value for as long as this page stays in composition.
    val today = remember { LocalDate.now() }

    // Recomputed only when the alarms list changes. It is the union over all alarms, so a date
    // excluded by any single alarm shows as excluded.
    val excludedDatesSet = remember(alarms) {
        alarms.flatMap { it.excludedDates }.toSet()
    }

    val firstDayOfMonth = currentMonth.atDay(1)
    val firstDayOfWeekIndex = firstDayOfMonth.dayOfWeek.value % 7 // Sunday=0, Monday=1... Saturday=6
    val daysInMonth = currentMonth.lengthOfMonth()
    
    // For example, a 31-day month that starts on a Saturday (index 6) needs 37 cells, so (37 + 6)
    // / 7 = 6 week rows. A 28-day month starting on Sunday needs 4 rows and is raised to 5.
    val totalCells = firstDayOfWeekIndex + daysInMonth
    val weeksCount = ((totalCells + 6) / 7).coerceAtLeast(5)

    // 가용 높이에 맞춰 셀 높이를 계산하는 레이아웃
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // This height includes the month header, the weekday bar and the hint line. The
        // subtraction below uses a fixed estimate for them, not their measured size.
        val availableHeight = maxHeight
        
        // 머리글 및 타이틀 높이 배제
        val occupiedHeight = if (isTablet) 76.dp else 56.dp
        
        // 남은 공간을 주차 수로 균등 분할한 뒤 범위를 제한
        val calculatedCellHeight = (availableHeight - occupiedHeight) / weeksCount
        // For example, 300dp available on a phone with 6 weeks gives (300 - 56) / 6 ≈ 40.7dp,
        // which stays as is. At 100dp with 5 weeks, 8.8dp is raised to the 18dp floor.
        val rowHeight = calculatedCellHeight.coerceIn(18.dp, 54.dp)

        // SpaceBetween spreads any height left over after the clamped rows evenly between the
        // header, the weekday bar, the week rows and the hint.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // 달력 헤더 (이전/다음 달 이동)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // YearMonth arithmetic rolls over year boundaries, so stepping back from the first
                // month lands on the last month of the previous year.
                IconButton(
                    onClick = { currentMonth = currentMonth.minusMonths(1) },
                    modifier = Modifier.size(if (isTablet) 32.dp else 24.dp)
                ) {
                    PreviousMonthIcon()
                }
                
                Text(
                    text = "${currentMonth.year}년 ${currentMonth.monthValue}월",
                    color = Color.White,
                    fontSize = if (isTablet) 16.sp else 13.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                IconButton(
                    onClick = { currentMonth = currentMonth.plusMonths(1) },
                    modifier = Modifier.size(if (isTablet) 32.dp else 24.dp)
                ) {
                    NextMonthIcon()
                }
            }

            // 요일 제목 바 (고르게 분배된 7열)
            val daysOfWeek = listOf("일", "월", "화", "수", "목", "금", "토")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Index 0 is Sunday and index 6 is Saturday, matching the dow values used for the
                // grid below, so header colours line up with day-cell colours.
                daysOfWeek.forEachIndexed { index, day ->
                    val dayNameColor = when (index) {
                        0 -> Color(0xFFFF6B6B)
                        6 -> Color(0xFF64B5F6)
                        else -> Color(0xFF9EA4B4)
                    }
                    Text(
                        text = day,
                        modifier = Modifier.weight(1f),
                        color = dayNameColor,
                        fontSize = if (isTablet) 13.sp else 10.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // 날짜 그리드 배치
            for (week in 0 until weeksCount) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every row always emits seven weighted children, a day Box or a Spacer, so
                    // columns stay aligned even in partially filled first and last weeks.
                    for (dow in 0 until 7) {
                        val cellIndex = week * 7 + dow
                        // With firstDayOfWeekIndex 6, cell (week 0, dow 0) gives 0 - 6 + 1 = -5
                        // and becomes a spacer, while cell (0, 6) gives day 1.
                        val dayOfMonth = cellIndex - firstDayOfWeekIndex + 1

                        if (dayOfMonth in 1..daysInMonth) {
                            val date = currentMonth.atDay(dayOfMonth)
                            // LocalDate.toString yields the ISO yyyy-MM-dd form. Excluded-date
                            // entries on alarms must use that exact form for contains to match,
                            // and the same string is sent on tap.
                            val dateStr = date.toString()
                            val holidayName = KoreanHolidayHelper.getHolidayName(date)
                            val isHoliday = holidayName != null
                            val isToday = date == today
                            val isExcluded = excludedDatesSet.contains(dateStr)

                            // 스타일 등급 설정
                            val backgroundColor = when {
                                // An exclusion overrides the today highlight, so an excluded today
                                // shows only the accent fill.
                                isExcluded -> accentColor
                                isToday -> Color(0xFF283044)
                                else -> Color.Transparent
                            }
                            
                            // The priority order is: exclusion, then holiday or Sunday, then
                            // Saturday, then plain. A holiday that falls on a Saturday is drawn in
                            // the holiday colour.
                            val textColor = when {
                                isExcluded -> Color(0xFF121318)
                                isHoliday || dow == 0 -> Color(0xFFFF6B6B)
                                dow == 6 -> Color(0xFF64B5F6)
                                else -> Color(0xFFEAECEF)
                            }

                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(rowHeight)
                                    .padding(horizontal = 2.dp, vertical = 0.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(backgroundColor)
                                    .clickable {
                                        // The panel does not change exclusion state itself. The
                                        // caller updates the alarms, and the new list recomputes
                                        // excludedDatesSet on the next composition.
                                        onToggleExcludedDate(dateStr)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // Excluded days get a ✕ suffix and a smaller font so the wider
                                // text still fits on one line in the same cell width.
                                Text(
                                    text = if (isExcluded) "${dayOfMonth}✕" else dayOfMonth.toString(),
                                    color = textColor,
                                    fontSize = if(isTablet) (if(isExcluded) 11.sp else 14.sp) else (if(isExcluded) 9.sp else 11.sp),
                                    fontWeight = if (isToday || isHoliday || isExcluded) FontWeight.ExtraBold else FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1
                                )
                            }
                        } else {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // 하단 안내 문구 (높이가 충분할 때만 표시)
            if (availableHeight >= 150.dp) {
                // Shown only when the whole calendar area is at least 150dp tall, so short panels
                // spend all their height on the grid.
                Text(
                    text = "💡 날짜 터치: 해당일 알람 꺼짐/켜짐",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFFB74D),
                    fontSize = if(isTablet) 11.sp else 9.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
