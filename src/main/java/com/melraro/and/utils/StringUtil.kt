/*
 * String helpers for key names and random text.
 */
package com.melraro.and.utils

import kotlin.random.Random

object StringUtil {

    /**
     * The key for an extra, an argument or a fragment tag, as written.
     */
    fun constant(name: String): String = name

    private const val ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /**
     * Picks each character from the 62 letters and digits; a length of zero or less gives an empty
     * string.
     */
    fun randomAlphaNumeric(length: Int): String =
        (1..length).map { ALPHA_NUMERIC[Random.nextInt(ALPHA_NUMERIC.length)] }.joinToString("")
}
