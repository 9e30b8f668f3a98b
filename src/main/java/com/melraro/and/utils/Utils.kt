/*
 * Top-level helpers for log tags, activity and fragment liveness, toasts, view visibility, the
 * app's version name and network state.
 */
package com.melraro.and.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * The simple class name and the identity hash, e.g. "HomeActivity@1b2c3d", used as a log tag.
 */
fun getClassInstanceName(obj: Any): String =
    obj.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(obj))

/**
 * Renamed for Java because this and the function above would both compile to a static
 * getClassInstanceName(Object).
 */
@JvmName("classInstanceNameOf")
fun Any.getClassInstanceName(): String = getClassInstanceName(this)

/**
 * Neither finishing nor destroyed.
 */
fun isLive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

@JvmName("isActivityLive")
fun Activity.isLive(): Boolean = isLive(this)

/**
 * Added to a live activity.
 */
fun isLive(fragment: Fragment): Boolean {
    val activity = fragment.activity
    // QuickFragment.isLive goes through this check, so its progress dialog follows the same rule.
    return fragment.isAdded && activity != null && isLive(activity)
}

fun Context.toast(message: String): Toast = UiUtil.toast(this, message)

fun Context.toast(@StringRes messageId: Int): Toast = UiUtil.toast(this, messageId)

/**
 * VISIBLE or GONE.
 */
fun View.setVisible(visible: Boolean) {
    // Uses GONE, not INVISIBLE, so a hidden view also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Without the renames, the setter would clash on the JVM with setVisible above; reading gives
 * false for both INVISIBLE and GONE.
 */
@get:JvmName("isViewVisible")
@set:JvmName("setViewVisible")
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)

fun versionName(context: Context): String? =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName

@JvmName("versionNameOf")
fun Context.versionName(): String? = versionName(this)

/**
 * No active network reads as not connected, so the result is false.
 */
@Suppress("DEPRECATION")
fun Context.isInternetAvailable(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
