package com.sytenia.deskclock.util

object AlarmUtils {

    /**
     * 18 gives "18초", 75 gives "1분 15초" and 120 gives "2분".
     */
    fun formatDurationSeconds(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return when {
            minutes == 0 -> "${seconds}초"
            seconds == 0 -> "${minutes}분"
            else -> "${minutes}분 ${seconds}초"
        }
    }
}
