/*
 * Turns the hearted programs from the repository into program cards in a FeedAdapter, and reports
 * progress, emptiness and errors to the view. initialize wires card clicks to the view and heart
 * clicks to AppComponent, then starts the first load. refresh and load share one subscription,
 * which terminate disposes.
 */
package favorite

import android.app.Application
import app.ads.FeedAdapter
import app.base.BillingPresenter
import app.component.AppComponent
import app.monetization.AdMobUnit
import com.melraro.and.error.BaseException
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import app.feed.CardType
import app.feed.FeedItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The hearted programs as cards of the favourites tab.
 */
class FavoriteListPresenter(application: Application, view: FavoriteListView,
                            exceptionHandler: BaseExceptionHandler)
    : BillingPresenter<FavoriteListView>(application, view, exceptionHandler) {
    val adapter = FeedAdapter(AdMobUnit.NativeFavoriteList.id)
    private var subscription: Disposable? = null

    override fun initialize() {
        super.initialize()
        adapter.cardClickListener = { card -> view?.onCardClick(card) }
        adapter.favoriteClickListener = { card ->
            if (card is FeedItem.ProgramCard) {
                // Only program cards carry a pid; a heart on any other card does nothing.
                AppComponent.shared.toggleMyHeart(card.pid)
            }
        }
        load()
    }

    /**
     * Loads the hearted programs again; without force a load that is still running is kept.
     */
    fun refresh(force: Boolean) {
        // This holds only while a subscription exists and is still live; with no subscription yet,
        // the load always runs.
        if (!force && subscription?.isDisposed == false) return
        view?.showRefreshIndicator()
        load()
    }

    private fun load() {
        // Drops the previous load so two loads never write to the adapter.
        subscription?.dispose()
        subscription = repository.allFavorites
            .map { favorites -> favorites.values.filterNotNull().map { FeedItem.ProgramCard(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cards ->
                view?.hideRefreshIndicator()
                view?.showEmptyListMessage(cards.isEmpty())
                adapter.setData(CardType.Program, cards)
            }, { err ->
                HLog.e("skinny-", klass, err)
                view?.hideRefreshIndicator()
                view?.showError(BaseExceptionHandler.toCommonException(err) as? BaseException)
            })
    }

    override fun terminate() {
        subscription?.dispose()
        super.terminate()
    }
}
