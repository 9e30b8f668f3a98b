/*
 * Shows the program list screen, handing its recycler to the presenter's adapter and forwarding
 * refresh, search and card taps to the presenter. The presenter is created lazily from the
 * application and calls back through the view methods to show errors, the refresh indicator and
 * the search text. Search and head-ad link prompts are quick dialogs whose results return to
 * onQuickDialogResult by tag. Fetch-state events come from the app bus, registered only between
 * onStart and onStop. The binding is cleared in onDestroy, after which binding_ must not be used.
 */
package app.programlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.otto.Subscribe
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.app.QuickDialog
import com.melraro.and.app.QuickDialogFragment
import com.melraro.and.utils.HLog
import com.melraro.and.utils.setVisible
import com.melraro.and.utils.StringUtil
import app.component.AppComponent
import app.component.Page
import app.component.addTo
import app.component.ImageLoader
import app.base.BaseMvpFragment
import app.base.FetchingState
import app.ui.binding.MainFragmentBinding
import com.jakewharton.rxbinding3.view.clicks
import app.feed.FeedItem
import app.feed.HeadAd
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * onQuickDialogResult matches dialog results by these tags; any other tag falls through to the
 * superclass.
 */
private val SEARCH_TAG = StringUtil.constant("search")
private val OPEN_URL_TAG = StringUtil.constant("open-url")

class MainListFragment :  BaseMvpFragment<ProgramListPresenter>(), ProgramListView {
    private var binding: MainFragmentBinding? = null
    // Throws if used before onCreateView sets binding or after onDestroy clears it.
    private val binding_ get() = binding!!

    // Null when the fragment has no activity, which is why every presenter call here uses a safe
    // call.
    override val presenter: ProgramListPresenter? by lazy {
        activity?.application?.let { ProgramListPresenter(it, this, getExceptionHandler()) }
    }

    override fun showError(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        // The exception is recorded even when it has no message; the toast appears only if
        // localizedMessage is non-null.
        e.localizedMessage?.let { showToast(it) }
    }

    override fun showRefreshIndicator() {
        if (!binding_.refreshLayout.isRefreshing) {
            binding_.refreshLayout.isRefreshing = true
        }
    }

    override fun hideProgressMsg() {
        super.hideProgressMsg()
        // A finished load therefore clears both the progress message and the swipe indicator.
        hideRefreshIndicator()
    }

    private fun hideRefreshIndicator() {
        if (binding_.refreshLayout.isRefreshing) {
            binding_.refreshLayout.isRefreshing = false
        }
    }

    override fun showSearchText(text: String?) {
        // A null text hides the search bar.
        binding_.searchTextWrap.setVisible(text != null)
        binding_.searchTextTv.setText(text)
    }

    override fun onCardClick(card: FeedItem) {
        val context = context ?: return
        // Only program cards open the player; other cards take the else branch.
        when (card) {
            is FeedItem.ProgramCard -> {
                // The fragment's own startActivityForResult is used, so the result returns to this
                // fragment with request code 11.
                startActivityForResult(PlayActivity.createIntent(context, card.program.pid), 11)
            }
            else -> {

            }
        }
    }

    override val currentPage: Page
        get() = Page.MAIN


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = MainFragmentBinding.inflate(inflater, container, false)
        return binding_.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // From here on binding_ throws, so no callback may touch views after destruction.
        this.binding = null
    }

    override fun onQuickDialogResult(tag: String, code: Int, resultData: Bundle) {
        when (tag) {
            OPEN_URL_TAG -> {
                if (QuickDialog.isPositiveClick(resultData)) {
                    // The link comes from the default result data set in showHeadAd; a missing
                    // link ends handling without opening anything.
                    val url = resultData.getString("openLink") ?: return
                    openLink(url)
                }
                // Returning here keeps handled tags from reaching the superclass.
                return
            }
            SEARCH_TAG -> {
                if (QuickDialog.isPositiveClick(resultData)) {
                    val text = resultData.getString(SearchDialogFragment.EXTRA_TEXT) ?: return
                    HLog.d("skinny-", logTag, "search $text")
                    // A search starts only after a positive click with non-null text.
                    presenter?.search(text)
                }
                return
            }
            else -> {

            }
        }
        super.onQuickDialogResult(tag, code, resultData)
    }

    private fun openLink(url: String) {
        val context = context ?: return
        try {
            // The link is parsed as an intent URI with flags 0; a parse or launch failure is
            // logged, not thrown.
            context.startActivity(Intent.parseUri(url, 0))
        } catch (e: Throwable) {
            HLog.e("skinny-", logTag, e)
        }
        // The presenter is told about the link even when launching it failed.
        presenter?.onOpenLink(url)
    }

    override fun onResume() {
        super.onResume()
        // Ads reload on every resume; requireContext does not throw while the fragment is resumed.
        presenter?.adapter?.reloadAdsIfAvailable(requireContext())
    }

    override fun onStart() {
        super.onStart()
        AppComponent.shared.bus.register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events
        // arrive only while started.
        AppComponent.shared.bus.unregister(this)
        super.onStop()
    }

    /// event handling

    /**
     * Fetching state
     * **/
    @Subscribe fun answerRemoteFetchEvent(event: FetchingState) {
        HLog.d("skinny-", logTag, "RemoteFetchEvent ${event.fetching}")
        // Views are updated inside a post to mainHandler; if mainHandler is null the event is
        // dropped.
        mainHandler?.post { updateFetchState(event) }
    }

    private fun updateFetchState(state: FetchingState) {
        if (state.fetching) {
            binding_.loadingBar.show()
        } else {
            binding_.loadingBar.hide()
            // The end of a fetch also hides the progress message and swipe indicator.
            hideProgressMsg()
        }
    }

    override fun onViewReady() {
        binding_.mainRecycler.let {
            it.adapter = presenter?.adapter
            it.layoutManager = LinearLayoutManager(context)
            presenter?.adapter?.let { d -> it.addItemDecoration(d.itemDecoration) }
        }

        binding_.refreshLayout.run {
            setColorSchemeResources(R.color.yo_refresh_indicator)
            setOnRefreshListener { onRefreshRequested() }
        }

        binding_.btnSearch.run {
            // throttleLast lets at most one click through per 500 ms window, so three quick taps
            // open one dialog; the subscription is added to rxBag.
            addTo(clicks().throttleLast(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                this@MainListFragment.context?.let {
                    SearchDialogFragment.SearchDialogBuilder(it).build().show(childFragmentManager, SEARCH_TAG)
                }
            }, rxBag)
        }

        binding_.searchTextWrap.setVisible(false)
        binding_.btnClearSearch.setOnClickListener { presenter?.clearSearch() }
        // Observing with viewLifecycleOwner stops updates when the view goes; only the first head
        // ad is shown, and an empty list hides it.
        presenter?.headAds?.observe(viewLifecycleOwner) { showHeadAd(it.firstOrNull()) }
    }

    /**
     * Shows the first head ad above the list; a tap asks before its link opens.
     */
    private fun showHeadAd(ad: HeadAd?) {
        val view = binding_.root.findViewById<ImageView>(R.id.head_ad)
        view.setVisible(ad != null)
        // Without an ad the view is hidden and gets no new image or click listener.
        ad ?: return
        ImageLoader.with(this).load(ad.url).into(view)
        view.setOnClickListener {
            // Tapping an ad that has no link does nothing.
            val link = ad.link ?: return@setOnClickListener
            QuickDialogFragment.BasicBuilder(requireContext())
                .setTitle(R.string.main__open_link)
                .setMessage(link)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setDefaultResultData(bundleOf("openLink" to link))
                .build().show(childFragmentManager, OPEN_URL_TAG)
        }
    }

    private fun onRefreshRequested() {
        HLog.d("skinny-", logTag, "currentPage:$currentPage")
        presenter?.refresh(true, true)
    }

    companion object {
        fun newInstance() = MainListFragment()
    }

}
