/*
 * Formats durations and dates for display.
 */
package com.melraro.and.utils

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /**
     * A duration as "mm:ss", or "h:mm:ss" from one hour on: 90000 gives "01:30".
     */
    fun getTimeDiffFormat(millis: Long): String {
        // The sub-second remainder is dropped, and minutes and seconds are taken within the hour,
        // so 3725000 gives h=1, m=2, s=5 and "1:02:05".
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    fun getTimeDiffFormat(millis: Int): String = getTimeDiffFormat(millis.toLong())

    /**
     * A duration in Korean units, leaving out the zero ones: 90000 gives "1분 30초".
     */
    fun getTimeDiffFormatKor(millis: Long): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        val parts = ArrayList<String>()
        if (h > 0) parts.add("${h}시간")
        if (m > 0) parts.add("${m}분")
        // Seconds are shown when non-zero or when nothing else was, so 3605000 gives "1시간 5초" and
        // anything under 1000 gives "0초".
        if (s > 0 || parts.isEmpty()) parts.add("${s}초")
        return parts.joinToString(" ")
    }

    /**
     * Uses the default locale's short date and time styles.
     */
    fun localizedShortDateTime(date: Date): String =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date)
}
