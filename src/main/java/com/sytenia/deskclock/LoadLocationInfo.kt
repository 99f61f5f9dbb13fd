/*
 * Runs the same location lookup the receiver uses and stores the result in the given state; it
 * suspends, so callers need a coroutine.
 */
package com.sytenia.deskclock

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sytenia.deskclock.util.LocationClockInfo
import com.sytenia.deskclock.util.LocationTimezoneHelper

suspend fun loadLocationInfo(
    context: Context,
    locationInfo: MutableState<LocationClockInfo?>,
) {
    locationInfo.value = LocationTimezoneHelper.resolveCurrentLocationClockInfo(context)
}
