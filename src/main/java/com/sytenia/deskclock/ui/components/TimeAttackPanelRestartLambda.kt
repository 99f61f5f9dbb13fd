/*
 * Packs a call to restartTimeAttackPanel into a two-argument function object that keeps the
 * panel's inputs and replays them each time it is invoked.
 */
package com.sytenia.deskclock.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds twelve captured values and forwards them with the two call arguments to
 * `restartTimeAttackPanel`.
 */
class TimeAttackPanelRestartLambda(
    @JvmField val targetTimeSeconds: Int,
    @JvmField val elapsedMillis: Long,
    @JvmField val isRunning: Boolean,
    @JvmField val records: List<*>,
    @JvmField val onToggleStartStop: Function0<*>,
    @JvmField val onRecordLap: Function0<*>,
    @JvmField val onReset: Function0<*>,
    @JvmField val onUpdateTargetSeconds: Function1<*, *>,
    @JvmField val modifier: Modifier,
    @JvmField val isLandscape: Boolean,
    @JvmField val changed: Int,
    @JvmField val default: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Both arguments arrive untyped, so composer must be a Composer and force an Int, or a cast
     * throws ClassCastException before the call is made.
     */
    override fun invoke(composer: Any?, force: Any?): Any? {
        // The twelve fields go through in declaration order, followed by the composer and force
        // from this invocation, and the result is returned unchanged.
        return restartTimeAttackPanel(
            targetTimeSeconds, elapsedMillis, isRunning, records, onToggleStartStop, onRecordLap, onReset,
            onUpdateTargetSeconds, modifier, isLandscape, changed, default,
            composer as Composer, force as Int
        )
    }
}
