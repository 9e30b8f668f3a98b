/*
 * Shows the user's favorites in a RecyclerView whose adapter, decoration and data come from the
 * presenter, with swipe-to-refresh and an optional banner ad. The presenter calls back through the
 * FavoriteListView methods to toggle the empty message and the refresh spinner, and to report
 * errors. The binding exists from onCreateView until onDestroy, and onViewReady needs it to wire
 * the list, the refresh colors and the ad. Tapping a program card opens PlayActivity for a result.
 */
package com.syrania.skinnyyoga.pages.favrotie

import app.monetization.KakaoAdUnit
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseMvpFragment
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.melraro.and.error.BaseException
import com.melraro.and.utils.HLog
import com.melraro.and.utils.setVisible
import com.kakao.adfit.ads.ba.BannerAdView
import app.ui.binding.FavoriteFragmentBinding
import favorite.FavoriteListPresenter
import favorite.FavoriteListView
import app.feed.FeedItem

class FavoriteListFragment : BaseMvpFragment<FavoriteListPresenter>(), FavoriteListView {
    private var _binding: FavoriteFragmentBinding? = null

    /**
     * Built once, on first access. If the activity or its application is null at that moment, the
     * lazy keeps null and the presenter stays null for this fragment's life, so every presenter
     * call below is null-safe.
     */
    private val presenterLazy: Lazy<FavoriteListPresenter?> = lazy {
        activity?.application?.let {
            FavoriteListPresenter(
                it,
                this,
                exceptionHandler
            )
        }
    }

    private var bannerAdView: BannerAdView? = null

    override val presenter: FavoriteListPresenter?
        get() = presenterLazy.value

    private fun refreshList() {
        presenter?.refresh(true)
    }

    companion object {
        fun newInstance(): FavoriteListFragment = FavoriteListFragment()
    }

    /**
     * Throws if used before onCreateView or after onDestroy has cleared _binding.
     */
    private val binding
        get() = _binding!!

    /**
     * Errors are only logged and, when non-null, sent to crashlytics. The user sees nothing.
     */
    override fun showError(e: BaseException?) {
        HLog.e("skinny-", logTag, e)
        e?.let { crashlytics.recordException(it) }
    }

    override fun showEmptyListMessage(visible: Boolean) {
        binding.emptyText.setVisible(visible)
    }

    override fun showRefreshIndicator() {
        if (!binding.refreshLayout.isRefreshing)
            binding.refreshLayout.isRefreshing = true
    }

    override fun hideRefreshIndicator() {
        binding.refreshLayout.isRefreshing = false
    }

    override fun onViewReady() {
        // Returns before any wiring when the fragment has no context, so the list, the refresh
        // listener and the ad all stay unset.
        val context: Context = context ?: return
        val layoutManager = LinearLayoutManager(context)
        binding.favoriteRecycler.adapter = presenter?.adapter
        binding.favoriteRecycler.layoutManager = layoutManager
        presenter?.adapter?.let {
            binding.favoriteRecycler.addItemDecoration(it.itemDecoration)
        }
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(
                context,
                R.color.yo_refresh_indicator_bg
            )
        )
        binding.refreshLayout.setColorSchemeResources(R.color.yo_refresh_indicator)
        binding.refreshLayout.setOnRefreshListener {
            refreshList()
        }
        // The banner is created only for users who aren't subscribing. The observer checks again
        // on resume, so a subscription that starts later hides the banner instead of resuming it.
        if (!isPreferenceSubscribing) {
            bannerAdView = BannerAdView(context).apply { this.clientId = KakaoAdUnit.FAVORITE_AD.id }
            binding.adContainer.addView(bannerAdView)
            // Ties the banner's resume, pause and destroy to the view's lifecycle so the ad view
            // doesn't outlive the view that holds it.
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    if (!isPreferenceSubscribing) {
                        bannerAdView?.resume()
                    } else bannerAdView?.visibility = View.GONE
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    bannerAdView?.pause()
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    bannerAdView?.destroy()
                }
            })
            // The ad loads only after the observer is attached, so pause and destroy reach this
            // banner.
            bannerAdView?.loadAd()
        }
    }

    override fun onCardClick(card: FeedItem) {
        if (card is FeedItem.ProgramCard) {
            // The request code 11 comes back with the result of PlayActivity. Cards other than
            // ProgramCard are ignored.
            startActivityForResult(
                PlayActivity.createIntent(
                    requireContext(),
                    card.program.pid
                ), 11
            )
        }
    }

    /**
     * Asks the adapter to reload its ads on every resume, using the fragment's context.
     */
    override fun onResume() {
        super.onResume()
        presenter?.adapter?.apply {
            reloadAdsIfAvailable(requireContext())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, any access through binding throws.
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FavoriteFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }
}
