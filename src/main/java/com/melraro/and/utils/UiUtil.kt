/*
 * Small UI helpers: short toasts that the caller shows, a dp to pixel conversion and hiding the
 * soft keyboard. dp2px adds 0.5 before truncating, so 10 dp at density 2.625 is 26.25 + 0.5 =
 * 26.75, which becomes 26.
 */
package com.melraro.and.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes

object UiUtil {

    /**
     * Makes a short toast; the caller shows it.
     */
    fun toast(context: Context, message: String): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

    fun toast(context: Context, @StringRes messageId: Int): Toast = Toast.makeText(context, messageId, Toast.LENGTH_SHORT)

    /**
     * Uses the system display density, so it needs no context.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun hideKeyboard(activity: Activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still found.
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
}
