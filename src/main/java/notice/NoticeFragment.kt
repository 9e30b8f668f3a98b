/*
 * Shows notices in an expandable list and keeps track of which have been read. The presenter is
 * built lazily on first access and owns the adapter, so the adapter property always reads through
 * it. Once the view is ready, the list is bound to that adapter and the adapter's read marker is
 * loaded from preferences. Opening a group raises the marker and saves it. Pausing stores the
 * first listed id.
 */
package notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import app.base.BaseMvpFragment
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.HLog
import notice.NoticePresenter.NoticeAdapter

class NoticeFragment : BaseMvpFragment<NoticePresenter>(), NoticeView {

    /**
     * Position of the group this fragment last expanded, or -1 when none is open.
     */
    private var expandedGroup: Int = -1

    /**
     * Built on first use, because requireContext throws if the fragment is not yet attached.
     */
    private val presenterLazy: Lazy<NoticePresenter> = lazy { NoticePresenter(requireContext(), this, exceptionHandler) }

    private val adapter: NoticeAdapter
        get() = presenter.adapter

    override val presenter: NoticePresenter
        get() {
            return presenterLazy.value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_usage_app, container, false)
    }

    override fun onPause() {
        // Items are ordered newest first, so this stores the highest id. An empty list stores -1,
        // which the presenter treats as having no read id.
        preference?.readNoticeId = adapter.items.firstOrNull()?.id ?: -1
        super.onPause()
    }

    override fun onViewReady() {
        view?.run {
            val expandableListView = this.findViewById<ExpandableListView>(R.id.expandablelistView)
            expandableListView?.let {
                it.setAdapter(adapter)
                it.setOnGroupClickListener(groupClickListener)
                it.setOnGroupCollapseListener(groupCollapseListener)
            }

            val progressBar = this.findViewById<ProgressBar>(com.facebook.R.id.progress_bar)
            progressBar?.setVisibility(View.GONE)
        }
        // With no preference object the marker falls back to -1.
        adapter.maxId = preference?.run { this.readNoticeId } ?: -1
    }


    private fun onGroupCollapse(i: Int) {

    }

    // Keeps at most one group expanded and marks the opened notice as read
    private val groupClickListener = ExpandableListView.OnGroupClickListener { parent, clickedView, groupPosition, id ->
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition)
            // Cleared so the next click on another group does not collapse a stale position.
            expandedGroup = -1
        } else {
            if (expandedGroup > -1) {
                parent.collapseGroup(expandedGroup)
            }
            parent.expandGroup(groupPosition, true)
            expandedGroup = groupPosition
            HLog.d("skinny-", logTag, "onGroupClick read: $id")
            // The id is the Long from getGroupId, which is the notice id widened, so toInt gives
            // back the notice id. Opening an older notice never moves the read marker back.
            adapter.maxId = maxOf(adapter.maxId, id.toInt())
            preference?.readNoticeId = adapter.maxId
            // Hides the badge on the clicked row at once instead of waiting for the adapter to
            // rebind it.
            clickedView.findViewById<View>(R.id.new_icon)?.setVisibility(View.GONE)
        }
        // Returning true marks the click as handled, so the list skips its own expand or collapse
        // and only the calls above take effect.
        true
    }

    private val groupCollapseListener = ExpandableListView.OnGroupCollapseListener {
        onGroupCollapse(it)
    }

}
