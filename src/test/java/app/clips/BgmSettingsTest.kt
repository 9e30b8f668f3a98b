/*
 * Checks that BgmSettings keeps every value it is given: one instance writes the values, and a
 * second instance on the same context reads them back.
 */
package app.clips

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A plain Application keeps the app's own start-up out of this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BgmSettingsTest {
    @Test
    fun settingsLastAcrossInstances() {
        val context = RuntimeEnvironment.getApplication()
        BgmSettings(context).apply {
            // A fresh store has no subscription and needs a fetch.
            assertFalse(isSubscribing)
            assertTrue(needToFetch)
            userId = 42L
            userName = "name"
            bgmId = 3
            bgmVolume = 40
            transitDelayIndex = 2
            transitDelayTime = 5
            readNoticeId = 7
            lastPageIndex = 1
            isPushEnabled = false
            setAlertFullAdGuide(true)
            // Setting a SKU is what makes isSubscribing true below, and setting the fetch time to
            // now makes needToFetch false.
            setSubscribingSku("no_ad_weekly")
            setFetchedTime(System.currentTimeMillis())
            increaseRunCount()
        }
        BgmSettings(context).apply {
            assertEquals(42L, userId)
            assertEquals("name", userName)
            assertEquals(3, bgmId)
            assertEquals(40, bgmVolume)
            assertEquals(2, transitDelayIndex)
            assertEquals(5, transitDelayTime)
            assertEquals(7, readNoticeId)
            assertEquals(1, lastPageIndex)
            assertFalse(isPushEnabled)
            assertTrue(isAlertFullAdGuide)
            assertTrue(isSubscribing)
            assertFalse(needToFetch)
            // The first instance's increaseRunCount left 1, so this call answers 2.
            assertEquals(2, increaseRunCount())
        }
    }
}
