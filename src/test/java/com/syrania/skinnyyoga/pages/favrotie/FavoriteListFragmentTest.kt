/*
 * Checks the favourites tab of the home screen. With no hearts it must show the empty text and a
 * banner in the ad container. Hearting a program through AppComponent must fill the feed, refresh
 * on a pull and open the player for a tapped card. Both tests start home on Page.FAVORITE and wait
 * on views, because list updates arrive asynchronously.
 */
package com.syrania.skinnyyoga.pages.favrotie

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.FeedAdapter
import app.component.AppComponent
import app.component.Page
import com.kakao.adfit.ads.ba.BannerAdView
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.home.pull
import com.syrania.skinnyyoga.pages.home.startHome
import com.syrania.skinnyyoga.pages.home.tab
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoriteListFragmentTest {

    @Test
    fun withoutHeartsTheEmptyMessageAndAPlaceholderBannerShow() {
        val view = startHome(Page.FAVORITE).tab<FavoriteListFragment>().requireView()
        waitUntil { view.findViewById<View>(R.id.empty_text).isShown }
        // The first child of the ad container is the banner view, and the test expects that
        // banner's own first child to be a label reading "Ad".
        val banner = view.findViewById<ViewGroup>(R.id.ad_container).getChildAt(0) as BannerAdView
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun heartedProgramsShowRefreshAndOpenThePlayer() {
        val home = startHome(Page.FAVORITE)
        val view = home.tab<FavoriteListFragment>().requireView()
        val recycler = view.findViewById<RecyclerView>(R.id.favorite_recycler)
        val empty = view.findViewById<View>(R.id.empty_text)
        waitUntil { empty.isShown }
        // The hearted list passes one change a second.
        Thread.sleep(1100)
        // Program 3 becomes the only hearted entry, so the adapter's cards must map to exactly
        // [3].
        AppComponent.shared.toggleMyHeart(3L)
        waitUntil { (recycler.adapter as FeedAdapter).cards.map { it.id } == listOf(3L) }
        assertFalse(empty.isShown)

        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refresh.pull()
        // pull() calls the listener directly, so isRefreshing being true right after shows the
        // fragment's own listener turned the spinner on; the next wait shows it turns off when the
        // reload ends.
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }

        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        // The tapped card's id travels to the player as the "pid" long extra.
        assertEquals(3L, play.getLongExtra("pid", 0))
    }
}
