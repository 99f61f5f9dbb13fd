/*
 * Unregisters the receiver when the Compose effect is disposed; runCatching swallows the error
 * unregisterReceiver throws if it is not registered.
 */
package com.sytenia.deskclock

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class SysReceiverDisposable(
    private val effectScope: DisposableEffectScope,
    private val context: Context,
    private val sysReceiver: DeskClockSysReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { context.unregisterReceiver(sysReceiver) }
    }
}
