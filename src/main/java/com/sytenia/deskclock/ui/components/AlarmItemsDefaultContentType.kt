package com.sytenia.deskclock.ui.components

object AlarmItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
