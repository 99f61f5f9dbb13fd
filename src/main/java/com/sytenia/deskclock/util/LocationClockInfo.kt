/*
 * Holds the resolved clock location details that LocationTimezoneHelper produces for display.
 */
package com.sytenia.deskclock.util

data class LocationClockInfo(
    val cityDisplayName: String,
    val timeZoneId: String,
    val timeZoneShortName: String,
    val utcOffsetText: String,
    val isGpsResolved: Boolean,
    val seoulReferenceTime: String?
)
