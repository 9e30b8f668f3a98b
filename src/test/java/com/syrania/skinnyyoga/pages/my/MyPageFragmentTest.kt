/*
 * Covers the My Page tab: sign-in, sign-out and account deletion; the exercise graph and its
 * averages; the push switch and pause-time sheet; the new-notice mark; and the rows that start
 * other screens. open() starts home on MY_PAGE and keeps the fragment's view in page, which every
 * other helper reads, so it must run first in each test. Sign-in goes through a started-for-result
 * intent, which authenticate() answers by running LocalSignInActivity and handing its result back
 * to home. Play time is written through the repository and awaited before checks, and dialogs are
 * answered through ShadowDialog's latest dialog.
 */
package com.syrania.skinnyyoga.pages.my

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.bgm.DelayTimeBottomSheet
import app.component.AppComponent
import app.component.Page
import com.firebase.ui.auth.LocalSignInActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.melraro.and.base.TypedCallback
import com.melraro.and.utils.TimeUtil
import com.melraro.and.widget.MessageProgressDialog
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Notice
import com.syrania.skinnyyoga.pages.bgm.BgmSettingActivity
import com.syrania.skinnyyoga.pages.help.NoticeActivity
import com.syrania.skinnyyoga.pages.home.HomeActivity
import com.syrania.skinnyyoga.pages.home.startHome
import com.syrania.skinnyyoga.pages.home.tab
import com.syrania.skinnyyoga.pages.own.OwnActivity
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.syrania.skinnyyoga.pages.subs.SubsActivity
import com.syrania.skinnyyoga.view.MountainChart
import com.syrania.skinnyyoga.view.SimpleItemView
import com.syrania.skinnyyoga.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MyPageFragmentTest {
    private lateinit var home: HomeActivity
    private lateinit var page: View

    private fun open() {
        home = startHome(Page.MY_PAGE)
        page = home.tab<MyPageFragment>().requireView()
    }

    /**
     * isShown also requires every ancestor to be visible, so a row inside a hidden section counts
     * as not shown.
     */
    private fun shown(id: Int) = page.findViewById<View>(id).isShown

    /**
     * Reads the accessory text inside a row; a null text comes back as null, not as an empty
     * string.
     */
    private fun accessory(id: Int) = page.findViewById<View>(id).findViewById<TextView>(R.id.accessory).text?.toString()

    /** Hands the sign-in request to the sign-in stand-in and its answer back. */
    private fun authenticate() {
        var request: ShadowActivity.IntentForResult? = null
        // The block re-reads the next started-for-result intent until one exists, since the
        // fragment starts sign-in asynchronously.
        waitUntil { request = shadowOf(home).nextStartedActivityForResult; request != null }
        // The same intent is passed on so LocalSignInActivity sees the request, and its result
        // code and data after setup() are delivered to home with receiveResult.
        val signIn = Robolectric.buildActivity(LocalSignInActivity::class.java, request!!.intent).setup().get()
        shadowOf(home).receiveResult(request!!.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    }

    private fun signIn() {
        page.findViewById<View>(R.id.btn_login).performClick()
        authenticate()
        // Waits for the logged-in header together with the profile name the sign-in reports.
        waitUntil { shown(R.id.item_logged_in) && page.findViewById<TextView>(R.id.user_name).text == "Facebook user" }
    }

    /** Stores play time and waits until it is stored, so the graph reads it. */
    private fun play(seconds: Int) {
        var stored = false
        // The callback sets stored once the repository has written the time, so the wait ends only
        // after the write.
        AppComponent.shared.repository().increaseMyPlayTime(seconds, object : TypedCallback<Int> {
            override fun call(value: Int) { stored = true }
        })
        waitUntil { stored }
    }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun signingInShowsTheProfileHeader() {
        open()
        assertTrue(shown(R.id.item_login))
        assertFalse(shown(R.id.item_logged_in))
        signIn()
        assertFalse(shown(R.id.item_login))
        assertTrue(shown(R.id.fb_icon))
        assertFalse(shown(R.id.gg_icon))
    }

    @Test
    fun signingOutAsksFirst() {
        open()
        signIn()
        page.findViewById<View>(R.id.btn_sign_out).performClick()
        // Negative first, so the user stays signed in; only the positive answer signs out and
        // brings back the login row.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shown(R.id.item_logged_in))
        page.findViewById<View>(R.id.btn_sign_out).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { shown(R.id.item_login) }
        assertFalse(AppComponent.shared.user().isLogined)
    }

    @Test
    fun deletingTheAccountAsksAndSignsInAgainFirst() {
        open()
        signIn()
        page.findViewById<View>(R.id.btn_expire).performClick()
        // Confirming deletion starts a fresh sign-in before the account goes; afterwards the login
        // row returns and the delete button is hidden.
        answer(DialogInterface.BUTTON_POSITIVE)
        authenticate()
        waitUntil { shown(R.id.item_login) }
        assertFalse(shown(R.id.btn_expire))
    }

    @Test
    fun theExerciseGraphSwitchesBetweenWeekMonthAndYear() {
        open()
        // 90 seconds shows as "01:30" for today whichever range is picked, and each click must
        // leave only the chosen button checked.
        play(90)
        val buttons = listOf(R.id.btn_week, R.id.btn_month, R.id.btn_year).map { page.findViewById<MaterialButton>(it) }
        val today = page.findViewById<TextView>(R.id.today_exercise_time)
        for (chosen in buttons) {
            chosen.performClick()
            waitUntil { buttons.all { it.isChecked == (it == chosen) } && today.text == "01:30" }
        }
    }

    @Test
    fun theMonthAverageCountsOnlyTheDaysSinceTheSameDateLastMonth() {
        open()
        play(3600)
        val today = Calendar.getInstance()
        val monthAgo = (today.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        // Days between today and the same date last month, rounded so an hour gained or lost to
        // daylight saving inside the span does not change the count. With 31 days, 3600 / 31 is
        // 116 in Long division, so the expected text is getTimeDiffFormat(116000).
        val days = Math.round((today.timeInMillis - monthAgo.timeInMillis) / 86400000.0)
        page.findViewById<View>(R.id.btn_month).performClick()
        val average = page.findViewById<TextView>(R.id.average_time)
        waitUntil { average.text == TimeUtil.getTimeDiffFormat(3600 / days * 1000L) }
    }

    @Test
    fun aSyncThatFailsAfterSignInHidesItsProgress() {
        open()
        page.findViewById<View>(R.id.btn_login).performClick()
        authenticate()
        // Signed out again before the sync runs, so the sync finds no user and fails.
        FirebaseAuth.getInstance().signOut()
        var progress: Dialog? = null
        // The progress dialog is caught while it is the latest dialog, then must close when the
        // sync fails.
        waitUntil { progress = ShadowDialog.getLatestDialog(); progress is MessageProgressDialog }
        waitUntil { !progress!!.isShowing }
    }

    @Test
    fun aGraphOfOnePeakPlacesIt() {
        open()
        val chart = page.findViewById<MountainChart>(R.id.chart)
        // One peak with value 30; as the only point, its x must equal the chart's graphPadding.
        val peak = MountainChart.Peak("1", 30f)
        // Clearing first drops whatever the page had added, so the single peak is all
        // dataChanged() lays out.
        chart.clearAllPeaks()
        chart.addItems(listOf(peak))
        chart.dataChanged()
        assertEquals(chart.graphPadding, peak.x)
    }

    @Test
    fun thePushSwitchAndThePauseTimeSheetKeepTheirSettings() {
        open()
        val preference = AppComponent.shared.preference()
        val push = page.findViewById<SimpleItemView>(R.id.item_push)
        // Push starts enabled; one click must turn both the preference and the check box off.
        waitUntil { push.checkBox.isChecked }
        push.performClick()
        assertFalse(preference.isPushEnabled)
        assertFalse(push.checkBox.isChecked)

        page.findViewById<View>(R.id.item_delay_time).performClick()
        var sheet: DelayTimeBottomSheet? = null
        // Waits until the sheet tagged "time-sheet" has a view, since the list inside it is read
        // next.
        waitUntil { sheet = home.supportFragmentManager.findFragmentByTag("time-sheet") as DelayTimeBottomSheet?; sheet?.view != null }
        val list = sheet!!.requireView().findViewById<RecyclerView>(R.id.delay_time_list_view)
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        // The third entry sets index 2, which the row and the preference read as 5 seconds.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitUntil { accessory(R.id.item_delay_time) == "5 seconds" }
        assertEquals(2, preference.transitDelayIndex)
        assertEquals(5, preference.transitDelayTime)
    }

    @Test
    fun aNewNoticeIsMarkedUntilRead() {
        val notices = FirebaseDatabase.getInstance().reference.child("notices")
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Dated today, published and non-test, so it qualifies as a listed notice.
        fun notice(id: Int) = Notice().apply { this.id = id; time = today; published = true; test = false }
        notices.child("n3").setValue(notice(3))
        open()
        // With notice 3 present and not yet read, the row shows "NEW".
        waitUntil { accessory(R.id.item_notice) == "NEW" }
        AppComponent.shared.preference().readNoticeId = 3
        // Marking 3 read and then writing notice 2 changes the list; the newest id no longer
        // exceeds the marker, so the mark clears to null or empty.
        notices.child("n2").setValue(notice(2))
        waitUntil { accessory(R.id.item_notice).isNullOrEmpty() }
    }

    @Test
    fun theRowsOpenTheirScreensAndIntentsAndTheVersionShows() {
        open()
        // Clicks a row and returns the intent it started; nextStartedActivity consumes it, so each
        // call sees only its own intent.
        fun opens(id: Int): Intent {
            page.findViewById<View>(id).performClick()
            return shadowOf(home).nextStartedActivity
        }
        assertEquals(NoticeActivity::class.java.name, opens(R.id.item_notice).component!!.className)
        assertEquals(BgmSettingActivity::class.java.name, opens(R.id.item_setting_bgm).component!!.className)
        assertEquals(OwnActivity::class.java.name, opens(R.id.item_my_yoga).component!!.className)
        assertEquals(SubsActivity::class.java.name, opens(R.id.item_subs).component!!.className)
        val clips = opens(R.id.item_all_clips)
        assertEquals(PlayActivity::class.java.name, clips.component!!.className)
        // The all-clips row opens the player with pid -1 instead of a program id.
        assertEquals(-1L, clips.getLongExtra("pid", 0))

        val share = opens(R.id.item_sns_share)
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text must end with the market link, and the feedback row opens the appstore
        // link as its data.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(home.getString(R.string.market_link)))
        assertEquals(home.getString(R.string.appstore_link), opens(R.id.item_feedback).dataString)
        assertEquals("https://app-host.example/privacy.html", opens(R.id.item_privacy).dataString)
        // The version row shows versionName from the package's own PackageInfo.
        assertEquals(home.packageManager.getPackageInfo(home.packageName, 0).versionName,
            page.findViewById<TextView>(R.id.version_tv).text.toString())
    }
}
