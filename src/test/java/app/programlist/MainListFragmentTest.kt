/*
 * Drives the home feed through Robolectric: each test starts the home screen, takes its list tab
 * and waits until the feed holds a given program title before acting on it. Programs reach the
 * feed either from the local repository through storeProgram or from the cloud database written
 * through FirebaseDatabase. The tests read results back through the adapter's cards rather than
 * the laid-out rows, except where a view holder must be bound. waitUntil pumps the main looper
 * between checks, so every assertion that depends on background loading sits behind one.
 */
package app.programlist

import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.FeedAdapter
import app.ads.NativeAdViewHolder
import app.component.AppComponent
import com.google.firebase.database.FirebaseDatabase
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.LinkInfo
import com.syrania.skinnyyoga.model.Program
import com.syrania.skinnyyoga.pages.create.idle
import com.syrania.skinnyyoga.pages.create.storeProgram
import com.syrania.skinnyyoga.pages.home.HomeActivity
import com.syrania.skinnyyoga.pages.home.pull
import com.syrania.skinnyyoga.pages.home.startHome
import com.syrania.skinnyyoga.pages.home.tab
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.syrania.skinnyyoga.readDatabase
import com.syrania.skinnyyoga.waitUntil
import app.feed.CardType
import app.feed.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainListFragmentTest {
    private lateinit var home: HomeActivity
    private lateinit var feed: MainListFragment
    /**
     * Re-resolved on every access, so it always reads the current fragment view after open has
     * replaced feed.
     */
    private val recycler get() = feed.requireView().findViewById<RecyclerView>(R.id.main_recycler)
    /**
     * Only program cards count: ad slots and other card types are filtered out, so positions in
     * this list need not match adapter positions.
     */
    private val titles get() = (recycler.adapter as FeedAdapter).cards.filterIsInstance<FeedItem.ProgramCard>().map { it.program.title }

    /**
     * The default title shows that the first load finished; tests that wait for a stored program
     * pass that program's title instead.
     */
    private fun open(loaded: String = "Default program 1") {
        home = startHome()
        feed = home.tab()
        waitUntil { loaded in titles }
    }

    /**
     * Builds a program with the single clip s1_1 for the given owner and cloud flag, with the
     * other fields fixed.
     */
    private fun program(title: String, pid: Long, userId: Long, inCloud: Boolean) =
        Program(title, pid, userId, 0L, arrayListOf("s1_1"), null, inCloud, 0, 0, HashMap(), 60)

    /**
     * Searches the view tree depth-first for the first Button whose label equals text, ignoring
     * case, and gives null when none matches.
     */
    private fun View.button(text: String): Button? = when (this) {
        is Button -> takeIf { it.text.toString().equals(text, ignoreCase = true) }
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).button(text) }
        else -> null
    }

    @Test
    fun theFeedShowsTheDefaultAndTheSharedProgramsAsCards() {
        waitUntil { AppComponent.shared.isInitialized() }
        val me = AppComponent.shared.user().me().userId
        // Both programs belong to the signed-in user, but only the first is marked as in the
        // cloud, so only it should be shown.
        storeProgram(600L, "Mine, shared", listOf("s1_1"), me, inCloud = true)
        storeProgram(601L, "Mine, private", listOf("s1_1"), me)
        // Waiting for the shared title rather than the default one proves the stored programs have
        // loaded before the negative check on the private one.
        open(loaded = "Mine, shared")
        assertTrue("Default program 1" in titles)
        assertFalse("Mine, private" in titles)
    }

    @Test
    fun pullToRefreshFetchesTheSharedPrograms() {
        waitUntil { AppComponent.shared.isInitialized() }
        // Records a fetch at the current time before the screen opens, so the cloud program
        // written next is left for the pull to bring in.
        AppComponent.shared.preference().setFetchedTime(System.currentTimeMillis())
        FirebaseDatabase.getInstance().reference.child("programs").child("900")
            .setValue(program("From the cloud", 900L, 42L, true))
        open()
        // The local list passes one change a second.
        Thread.sleep(1100)
        // Baseline count, so the wait below needs a toast shown after the pull and not one left
        // over from opening.
        val toasts = ShadowToast.shownToastCount()
        feed.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).pull()
        waitUntil { "From the cloud" in titles && ShadowToast.shownToastCount() > toasts }
        // The latest toast must be exactly this text, which carries the count of one program
        // loaded.
        assertEquals("1 개를 불러왔습니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aProgramListFollowedAtOnceByAnotherCardTypeIsStillShown() {
        open()
        val adapter = recycler.adapter as FeedAdapter
        // Two updates for different card types are handed over back to back, with no looper turn
        // between them.
        adapter.setData(CardType.Program, listOf(FeedItem.ProgramCard(program("Only one", 800L, 42L, true))))
        adapter.setData(CardType.GgAd, emptyList())
        // The list must end as just this card, and titles compares the whole list, so a second
        // update that dropped the program cards would time out here.
        waitUntil { titles == listOf("Only one") }
    }

    @Test
    fun aRowReboundBeforeItsOwnerIsFoundShowsTheNewOwner() {
        open()
        // Author 77 is written to the database so that the first bind's owner lookup can find a
        // name.
        FirebaseDatabase.getInstance().reference.child("users/77").setValue(mapOf("userId" to 77L, "name" to "Author"))
        val me = AppComponent.shared.user().me()
        val row = ProgramItemViewHolder.create(LayoutInflater.from(home), recycler)
        // The row is bound to author 77's program and at once rebound to the current user's. After
        // idle the row must show the current user's name, so a lookup answered for the earlier
        // bind must not overwrite it.
        row.bind(FeedItem.ProgramCard(program("Theirs", 700L, 77L, true)))
        row.bind(FeedItem.ProgramCard(program("Mine", 701L, me.userId, true)))
        idle()
        // A user without a name is expected to show an empty label.
        assertEquals(me.name ?: "", row.itemView.findViewById<TextView>(R.id.name_tv).text.toString())
    }

    @Test
    fun searchByTitleShowsTheSearchBarAndClearBringsAllBack() {
        open()
        val all = titles.size
        feed.requireView().findViewById<View>(R.id.btn_search).performClick()
        var dialog: DialogFragment? = null
        // The assignment inside the lambda keeps the dialog found on the latest round, and the
        // wait ends only once that dialog's view exists.
        waitUntil { dialog = feed.childFragmentManager.findFragmentByTag("search") as DialogFragment?; dialog?.view != null }
        // "program 10" is not contained in "Default program 1", so the only default title expected
        // to match is "Default program 10".
        dialog!!.requireView().findViewById<EditText>(R.id.text_input).setText("program 10")
        // The confirming button is found by its label, the search string.
        dialog!!.requireView().button(feed.getString(R.string.search))!!.performClick()
        waitUntil { titles == listOf("Default program 10") }
        val bar = feed.requireView().findViewById<View>(R.id.search_text_wrap)
        assertTrue(bar.isShown)
        assertEquals("program 10", feed.requireView().findViewById<TextView>(R.id.search_text_tv).text.toString())

        feed.requireView().findViewById<View>(R.id.btn_clear_search).performClick()
        // Clearing must restore as many program cards as were shown before searching.
        waitUntil { titles.size == all }
        assertFalse(bar.isShown)
    }

    @Test
    fun aCardsHeartTogglesAndTheCardOpensThePlayer() {
        open()
        val row = recycler.findViewHolderForAdapterPosition(0) as ProgramItemViewHolder
        // The id of the first card is taken as the program id that the heart and the player use.
        val pid = (recycler.adapter as FeedAdapter).cards[0].id
        val repository = AppComponent.shared.repository()
        row.itemView.findViewById<View>(R.id.favorite_bt).performClick()
        // Each click flips the heart, so two clicks must end where the test started.
        waitUntil { repository.isMyHeartProgram(pid) }
        row.itemView.findViewById<View>(R.id.favorite_bt).performClick()
        waitUntil { !repository.isMyHeartProgram(pid) }

        row.itemView.performClick()
        // nextStartedActivity takes the intent off the queue. The card click must have started the
        // player with the card's id under "pid"; 0 is read when the extra is missing.
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals(pid, play.getLongExtra("pid", 0))
    }

    @Test
    fun nonSubscribersSeePlaceholderNativeAdsInTheSlots() {
        open()
        val adapter = recycler.adapter as FeedAdapter
        // Index 3 of the cards must be an ad slot for a user without a subscription.
        waitUntil { adapter.cards.getOrNull(3) is FeedItem.AdSlot }
        // The slot is scrolled into view so that a view holder gets bound for it before it is
        // read.
        recycler.scrollToPosition(3)
        waitUntil { recycler.findViewHolderForAdapterPosition(3) != null }
        val slot = recycler.findViewHolderForAdapterPosition(3) as NativeAdViewHolder
        assertEquals("Ad", slot.itemView.findViewById<TextView>(R.id.ad_headline).text.toString())
    }

    @Test
    fun aHeadAdOpensItsLinkAfterAskingAndTheOpenIsCounted() {
        waitUntil { AppComponent.shared.isInitialized() }
        val ads = FirebaseDatabase.getInstance().reference.child("ads")
        // A published, non-test link is the head ad the feed should show.
        ads.child("sale").setValue(LinkInfo().apply { url = ""; link = "https://sponsor.example/sale"; published = true; test = false })
        open()
        val headAd = feed.requireView().findViewById<View>(R.id.head_ad)
        waitUntil { headAd.isShown }
        headAd.performClick()
        var ask: DialogFragment? = null
        waitUntil { ask = feed.childFragmentManager.findFragmentByTag("open-url") as DialogFragment?; ask?.dialog != null }
        // Nothing may start before the user confirms in the dialog.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
        (ask!!.dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var opened: Intent? = null
        // Polled, because the view intent is started only after the confirmation is handled.
        waitUntil { opened = shadowOf(home).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("https://sponsor.example/sale", opened!!.dataString)
        // The open count in the database must rise to exactly one for the single confirmed open.
        waitUntil { (readDatabase("ads/sale/openCount") as Number?)?.toInt() == 1 }
    }
}
