/*
 * Defines the screen callbacks that ProgramListPresenter calls to show refresh state, errors,
 * search text and card taps.
 */
package app.programlist

import com.melraro.and.mvp.MvpContract
import app.component.Page
import app.feed.FeedItem

interface ProgramListView : MvpContract.View {
    val currentPage: Page
    fun showRefreshIndicator()
    fun showError(e: Exception)
    fun onCardClick(card: FeedItem)
    fun showSearchText(text: String?)
}
