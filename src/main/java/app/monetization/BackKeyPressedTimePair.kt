/*
 * Holds two Long values, prev and curr, with data-class value equality.
 */
package app.monetization

data class BackKeyPressedTimePair(val prev: Long, val curr: Long)
