package com.sytenia.deskclock.ui.components

object AlarmItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") p1: Any?): Nothing? = null
}
