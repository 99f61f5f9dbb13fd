package com.sytenia.deskclock.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds twelve captured values and forwards them with the two call arguments to
 * `$r8$lambda$vLnAy9qtBqH_gaJnSf_Uj4CX2Wc`.
 */
class TimeAttackPanelKtExternalSyntheticLambda5(
    @JvmField val `f$0`: Int,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Boolean,
    @JvmField val `f$3`: List<*>,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Function0<*>,
    @JvmField val `f$6`: Function0<*>,
    @JvmField val `f$7`: Function1<*, *>,
    @JvmField val `f$8`: Modifier,
    @JvmField val `f$9`: Boolean,
    @JvmField val `f$10`: Int,
    @JvmField val `f$11`: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument must be a Composer and the second an Int, or the casts throw
     * ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return `$r8$lambda$vLnAy9qtBqH_gaJnSf_Uj4CX2Wc`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`,
            o as Composer, o1 as Int
        )
    }
}
