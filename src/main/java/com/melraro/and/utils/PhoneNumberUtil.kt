/*
 * Formats a phone number for display: a Korean locale goes through a digit-based dash inserter
 * that rewrites an Editable in place, and other countries use the platform formatter.
 */
package com.melraro.and.utils

import android.telephony.PhoneNumberUtils
import android.text.Editable
import java.util.Locale

fun formatPhoneNumber(number: String, locale: Locale = Locale.getDefault()): String {
    return if (locale.country == Locale.KOREA.country) {
        val editable = Editable.Factory.getInstance().newEditable(number)
        formatPhoneNumberForKorea(editable)
        editable.toString()
    } else {
        // The platform gives null for a number it cannot format; the number is then kept as typed.
        PhoneNumberUtils.formatNumber(number, locale.country) ?: number
    }
}


fun formatPhoneNumberForKorea(number: Editable) {
    val numberBuffer: StringBuilder = StringBuilder()
    // Keeps only digits, so existing dashes are dropped and placed again.
    numberBuffer.append(number.toString().replace("""[^\d]""".toRegex(), ""))

    if (numberBuffer.length > 3) {
        numberBuffer.insert(3, '-')
    }

    // Runs after the first dash, so 0311234567 becomes 031-123-4567 and 01012345678 becomes
    // 010-1234-5678.
    if (numberBuffer.length == 11) {
        numberBuffer.insert(7, '-')
    } else if (numberBuffer.length > 8) {
        numberBuffer.insert(8, '-')
    }

    // Caps the result at 13 characters.
    if (numberBuffer.length > 13) {
        numberBuffer.delete(13, numberBuffer.length)
    }

    number.replace(0, number.length, numberBuffer.toString())
}
