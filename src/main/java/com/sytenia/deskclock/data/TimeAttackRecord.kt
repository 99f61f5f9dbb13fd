/*
 * Stores one slot's timed run and derives success and overshoot against its target.
 */
package com.sytenia.deskclock.data

data class TimeAttackRecord(
    val slotNumber: Int,
    val elapsedMillis: Long,
    val splitMillis: Long,
    val targetMillis: Long
) {
    /**
     * Finishing exactly on target counts as success.
     */
    val isSuccess: Boolean get() = elapsedMillis <= targetMillis
    /**
     * Positive when over target, e.g. 10500 minus 10000 gives 500.
     */
    val diffFromTargetMillis: Long get() = elapsedMillis - targetMillis
}
