/*
 * Exercises the home activity through four features. These are tab switching through the bottom
 * navigation with the tab remembered in preferences, and the start-up notice pop-up chosen from
 * database notices. They also include the plus button's round trip through program creation, and
 * the double back press that exits. Each test opens home through startHome, which waits for the
 * app component and can fix the starting tab. It then waits on fragments, dialogs or toasts that
 * appear asynchronously.
 */
package com.syrania.skinnyyoga.pages.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.ads.MessageDialogFragment
import app.component.AppComponent
import app.component.Page
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Notice
import com.syrania.skinnyyoga.pages.create.CreateProgramActivity
import com.syrania.skinnyyoga.pages.create.storeProgram
import com.syrania.skinnyyoga.pages.favrotie.FavoriteListFragment
import com.syrania.skinnyyoga.pages.my.MyPageFragment
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun theBottomNavigationSwitchesTabsAndTheLastTabIsRemembered() {
        val home = startHome(Page.MAIN)
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Setting selectedItemId fires the navigation listener as a tap would; tab<>() then waits
        // for the matching fragment to resume.
        navigation.selectedItemId = R.id.tab_favorite
        home.tab<FavoriteListFragment>()
        navigation.selectedItemId = R.id.tab_my_page
        home.tab<MyPageFragment>()

        // No page is given, so the second home opens on the tab the first one stored, MY_PAGE, and
        // the pager and the navigation must agree.
        val again = startHome()
        assertEquals(Page.MY_PAGE.value, again.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(R.id.tab_my_page, again.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        again.tab<MyPageFragment>()
    }

    @Test
    fun theNewestPublishedStartNoticePopsUp() {
        val notices = FirebaseDatabase.getInstance().reference.child("notices")
        fun notice(id: Int, message: String, change: Notice.() -> Unit = {}) = Notice().apply {
            this.id = id; this.message = message; published = true; startPopup = true; test = false; change()
        }
        // Only notices 1 and 2 are published, non-test and flagged for the pop-up, and id 2 is
        // expected as the newest; notices 3, 4 and 5 each fail one flag.
        notices.child("a").setValue(notice(1, "older"))
        notices.child("b").setValue(notice(2, "newest"))
        notices.child("c").setValue(notice(3, "no pop-up") { startPopup = false })
        notices.child("d").setValue(notice(4, "a test") { test = true })
        notices.child("e").setValue(notice(5, "unpublished") { published = false })

        val home = startHome()
        var dialog: MessageDialogFragment? = null
        waitUntil {
            dialog = home.supportFragmentManager.findFragmentByTag("notice-dialog") as MessageDialogFragment?
            dialog != null
        }
        // The dialog carries the notice text in its arguments under "message".
        assertEquals("newest", dialog!!.requireArguments().getString("message"))
    }

    @Test
    fun aProgramMadeThroughThePlusButtonShowsTheFavouritesAndCountsOnMyPage() {
        val home = startHome(Page.MY_PAGE)
        val count = home.tab<MyPageFragment>().requireView().findViewById<View>(R.id.item_my_yoga)
            .findViewById<TextView>(R.id.accessory)
        // The my-yoga row's count starts at zero programs before anything is made.
        waitUntil { count.text == "0 개" }

        home.findViewById<View>(R.id.btn_appbar_add).performClick()
        val maker = shadowOf(home).nextStartedActivityForResult
        assertEquals(CreateProgramActivity::class.java.name, maker.intent.component!!.className)
        // Stores the program as the creation screen would before returning, then delivers
        // RESULT_OK to home.
        storeProgram(500L, "Mine", listOf(AppComponent.shared.repository().getAllClips().first().id))
        shadowOf(home).receiveResult(maker.intent, Activity.RESULT_OK, null)

        // A successful result moves the pager to favourites at once, and the count on My Page then
        // rises from zero to one.
        assertEquals(Page.FAVORITE.value, home.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        waitUntil { count.text == "1 개" }
    }

    @Test
    fun backOnceShowsAToastAndTwiceInTimeExits() {
        val home = startHome()
        val toasts = ShadowToast.shownToastCount()
        // The first press only shows the double-tap toast and keeps the screen.
        home.onBackPressed()
        waitUntil { ShadowToast.shownToastCount() == toasts + 1 }
        assertEquals(home.getString(R.string.double_tap_back_key_to_finish), ShadowToast.getTextOfLatestToast())
        // A second press more than a second later only shows the toast again.
        Thread.sleep(1100)
        home.onBackPressed()
        waitUntil { ShadowToast.shownToastCount() == toasts + 2 }
        assertFalse(home.isFinishing)
        // The third press comes 200 ms after the second, inside the one-second window, so it
        // finishes the activity.
        Thread.sleep(200)
        home.onBackPressed()
        waitUntil { home.isFinishing }
    }
}
