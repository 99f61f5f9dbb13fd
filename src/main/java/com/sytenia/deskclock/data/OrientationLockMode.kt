/*
 * Lists the three orientation settings: automatic, fixed landscape, or fixed portrait.
 */
package com.sytenia.deskclock.data

enum class OrientationLockMode { AUTO, LANDSCAPE, PORTRAIT }
