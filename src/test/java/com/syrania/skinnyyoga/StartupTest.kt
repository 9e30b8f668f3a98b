/*
 * Checks that app start-up finishes and that initialization, subscribed only after it finished,
 * still delivers true, as does its current value.
 */
package com.syrania.skinnyyoga

import app.component.AppComponent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun startUpCompletesAndALateSubscriberStillGetsIt() {
        val component = AppComponent.shared
        waitUntil { component.isInitialized() }
        component.initialization.test().assertValue(true)
        assertTrue(component.initialization.value!!)
    }
}
