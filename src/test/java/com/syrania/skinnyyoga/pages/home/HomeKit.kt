/*
 * Shared helpers for the home-screen tests. They open HomeActivity after app start-up with a
 * chosen starting tab, wait for a tab fragment to resume, and trigger a SwipeRefreshLayout refresh
 * without a touch gesture.
 */
package com.syrania.skinnyyoga.pages.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.component.AppComponent
import app.component.Page
import com.syrania.skinnyyoga.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Starts the home screen once start-up is done, on the given tab or else on the remembered one.
 */
fun startHome(page: Page? = null): HomeActivity {
    waitUntil { AppComponent.shared.isInitialized() }
    // The tab index is written before the activity is built, so its creation reads the chosen
    // page.
    page?.let { AppComponent.shared.preference().lastPageIndex = it.value }
    val intent = HomeActivity.createIntent(RuntimeEnvironment.getApplication(), Bundle())
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
}

/**
 * The resumed tab of the given type.
 */
inline fun <reified F : Fragment> HomeActivity.tab(): F {
    var tab: F? = null
    waitUntil {
        // Fragments of the same type may exist without being resumed, so only a resumed one
        // counts; the block reassigns tab on each check.
        tab = supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }
        tab != null
    }
    return tab!!
}

/**
 * What a pull on the list does: SwipeRefreshLayout hands it to its listener.
 */
fun SwipeRefreshLayout.pull() {
    // mListener is private in SwipeRefreshLayout, so reflection opens it; calling onRefresh this
    // way skips the layout's own spinner handling, leaving any spinner change to the listener.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
