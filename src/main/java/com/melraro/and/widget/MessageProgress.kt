/*
 * Contract for showing a progress indicator, optionally with message and title, then hiding it.
 */
package com.melraro.and.widget

interface MessageProgress {

    fun showMessageProgress()

    fun showMessageProgress(message: String?)

    fun showMessageProgress(message: String?, title: String?)

    fun hideMessageProgress()
}
