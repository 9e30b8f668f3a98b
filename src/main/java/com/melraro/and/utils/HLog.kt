/*
 * Five level functions all route to one private log, which builds the text and writes it with
 * Log.println.
 */
package com.melraro.and.utils

import android.util.Log

/**
 * Logs through android.util.Log under the tag prefix + tag. Extra values follow the message, and a
 * Throwable message is logged with its stack trace.
 */
object HLog {

    fun v(prefix: String, tag: String, msg: Any?, vararg extra: Any?) = log(Log.VERBOSE, prefix, tag, msg, extra)

    fun d(prefix: String, tag: String, msg: Any?, vararg extra: Any?) = log(Log.DEBUG, prefix, tag, msg, extra)

    fun i(prefix: String, tag: String, msg: Any?, vararg extra: Any?) = log(Log.INFO, prefix, tag, msg, extra)

    fun w(prefix: String, tag: String, msg: Any?, vararg extra: Any?) = log(Log.WARN, prefix, tag, msg, extra)

    fun e(prefix: String, tag: String, msg: Any?, vararg extra: Any?) = log(Log.ERROR, prefix, tag, msg, extra)

    private fun log(priority: Int, prefix: String, tag: String, msg: Any?, extra: Array<out Any?>) {
        // With no extras, msg is printed alone, null as "null"; otherwise the extras are
        // comma-joined after a space, so msg "loaded" with 3 and true gives "loaded 3, true".
        var text = if (extra.isEmpty()) msg.toString() else "$msg ${extra.joinToString()}"
        if (msg is Throwable) {
            text += "\n" + Log.getStackTraceString(msg)
        }
        Log.println(priority, prefix + tag, text)
    }
}
