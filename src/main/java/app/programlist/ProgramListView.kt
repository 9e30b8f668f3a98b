package app.programlist

import android.app.Activity
import com.melraro.and.mvp.MvpContract
import feed.FeedItem

interface ProgramListView : MvpContract.View {
    val activity: Activity
    fun showRefreshIndicator()
    fun showError(e: Exception)
    fun onCardClick(card: FeedItem)
    /**
     * Receives null when the search is cleared.
     */
    fun showSearchText(text: String?)
}
