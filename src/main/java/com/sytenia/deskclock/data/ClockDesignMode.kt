/*
 * Clock face styles, each with a shown name and a flag for analog rendering.
 */
package com.sytenia.deskclock.data

enum class ClockDesignMode(val displayName: String, val isAnalog: Boolean) {
    RETRO_FLIP_DIGITAL("레트로 플립 디지털", false),
    NEON_CYBER_DIGITAL("네온 LED 디지털", false),
    ANALOG_WATCHFACE("클래식 아날로그", true),
    MODERN_ANALOG("모던 바우하우스 아날로그", true)
}
