/*
 * Callbacks the favourites presenter makes on its screen: errors, the empty message, the refresh
 * indicator and card taps.
 */
package favorite

import com.melraro.and.error.BaseException
import com.melraro.and.mvp.MvpContract
import app.feed.FeedItem

interface FavoriteListView : MvpContract.View {
    fun showError(e: BaseException?)
    fun showEmptyListMessage(visible: Boolean)
    fun showRefreshIndicator()
    fun hideRefreshIndicator()
    fun onCardClick(card: FeedItem)
}
