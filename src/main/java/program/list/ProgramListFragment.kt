/*
 * Screen listing the user's own programs, with check-to-delete, cloud sharing, a star toggle and
 * an edit action. The presenter is created lazily from the context and owns the adapter, which the
 * fragment reaches through adapterLazy. The binding exists from onCreateView and is used from
 * onViewReady onward. Adapter callbacks arrive here through ProgramListView. Delete and cloud
 * actions first show a QuickDialogFragment, and its result returns in onQuickDialogResult, matched
 * by tag, before the presenter is called.
 */
package program.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseMvpFragment
import app.ui.binding.OwnListBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.create.CreateProgramActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.app.QuickDialog
import com.melraro.and.app.QuickDialogFragment
import com.melraro.and.utils.HLog
import com.melraro.and.utils.StringUtil
import com.melraro.and.utils.setVisible
import app.feed.FeedItem

class ProgramListFragment: BaseMvpFragment<ProgramListPresenter>(), ProgramListView {

  companion object {
    private val deleteTag = StringUtil.constant("delete-program")
    private val cloudTag = StringUtil.constant("cloud-program")

    fun newInstance(): ProgramListFragment {
      return ProgramListFragment()
    }
  }

  /**
   * Both lazies compute only once. If presenter is first read while context is null, it stays null
   * for this fragment, and so does the adapter.
   */
  private val presenterLazy = lazy { context?.run { ProgramListPresenter(this, this@ProgramListFragment, exceptionHandler) } }
  private val adapterLazy = lazy { presenter?.adapter }
  private var binding: OwnListBinding? = null

  private val programAdapter: ProgramAdapter?
    get() = adapterLazy.value

  /**
   * Throws if read before onCreateView has set binding.
   */
  private val bindingNonNull: OwnListBinding
    get() = binding!!

  override val presenter: ProgramListPresenter? get() {
    return presenterLazy.value
  }

  override fun onCheckedChanged(programId: Long, checked: Boolean) {
    // Falls back to 0 when there is no presenter, which hides the delete button.
    val count = presenter?.adapter?.onCheckChanged(programId, checked) ?: 0
    updateDeleteButton(count)
  }

  /**
   * The sign-in notice appears only when a user exists but is not logged in. A null user goes on
   * to the confirm dialog.
   */
  override fun onCloudClicked(programId: Long, inCloud: Boolean) {
    val ctx = context ?: return
    // if user did not signed in, just show please sign in
    if (user != null && !user!!.isLogined) {
      QuickDialogFragment.BasicBuilder(ctx)
        .setMessage(R.string.share_in_cloud__required_sign_in)
        .setPositiveButton(R.string.confirm)
        .build()
        .show(childFragmentManager, StringUtil.randomAlphaNumeric(5))
      return
    }

    // show confirm dialog for de/sharing in cloud
    val adapter = programAdapter ?: return
    // The dialog text and button depend on the current state: removal wording if the program is in
    // the cloud, sharing wording otherwise.
    QuickDialogFragment.BasicBuilder(ctx)
      .setMessage(if (inCloud) R.string.delete_is_ok_cloud else R.string.share_in_cloud_is_ok)
      .setPositiveButton(if (inCloud) R.string.delete_cloud else R.string.share_in_cloud)
      .setNegativeButton(R.string.cancel)
      .setDefaultResultData(Bundle().apply {
        putLong("programId", programId)
        putBoolean("sharing", !inCloud)
      }).build().show(childFragmentManager, cloudTag)
  }

  override fun onStarClicked(programId: Long) {
    presenter?.toggleMyHeart(programId)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val binding = OwnListBinding.inflate(inflater, container, false)
    this.binding = binding

    return binding.root
  }

  override fun onEditClicked(card: FeedItem.ProgramCard) {
    val ctx = context ?: return
    // Opens the editor for the card's program pid.
    val intent = CreateProgramActivity.createIntent(ctx, card.program.pid)
    startActivityForResult(intent, 4567)
  }

  override fun onQuickDialogResult(tag: String, requestCode: Int, resultData: Bundle) {
    // On confirm, checked programs are deleted without the cloud flag. The button is hidden at
    // once rather than after the repository callback.
    if (tag == deleteTag && QuickDialog.isPositiveClick(resultData)) {
      presenter?.deleteChecked(false)
      updateDeleteButton(0)
      return
    }

    if (tag == cloudTag && QuickDialog.isPositiveClick(resultData)) {
      val programId = resultData.getLong("programId")
      val sharing = resultData.getBoolean("sharing")
      // Only non-negative ids are forwarded to the presenter.
      if (programId > -1) presenter?.shareInCloud(programId, sharing)
      return
    }

    // Any other tag, and any non-positive click on the two known tags, falls through to the base
    // handler.
    super.onQuickDialogResult(tag, requestCode, resultData)
  }

  override fun setPrograms(data: List<FeedItem.ProgramCard>) {
    HLog.d("skinny-", logTag, "setPrograms ${data.size}")
    programAdapter?.setData(data)

    // The list and the empty text are always shown in opposite states, chosen by whether data is
    // empty.
    bindingNonNull.programRecycler.setVisible(data.isNotEmpty())
    bindingNonNull.noEntryTv.setVisible(data.isEmpty())
  }

  override fun showError(e: Exception) {
    // Errors are only recorded to Crashlytics; nothing is shown to the user here.
    FirebaseCrashlytics.getInstance().recordException(e)
  }

  override fun onViewReady() {
    // The decoration is attached before the adapter, and only when the adapter supplies one.
    bindingNonNull.programRecycler.layoutManager = LinearLayoutManager(context)

    val decoration = programAdapter?.itemDecoration
    if (decoration != null) {
      bindingNonNull.programRecycler.addItemDecoration(decoration)
    }

    bindingNonNull.programRecycler.adapter = programAdapter
    // The delete button and the empty text start hidden until the first check or the first data
    // arrives.
    bindingNonNull.btnDelete.visibility = View.GONE
    bindingNonNull.btnDelete.setOnClickListener(this::onDeleteClick)
    bindingNonNull.noEntryTv.visibility = View.GONE
  }

  private fun updateDeleteButton(count: Int) {
    bindingNonNull.btnDelete.setVisible(count > 0)
  }

  private fun onDeleteClick(view: View) {
    showDeleteDialog()
  }

  private fun showDeleteDialog() {
    val ctx = context ?: return
    val adapter = programAdapter ?: return
    // Any checked card in the cloud switches the dialog to the wording for deleting both copies.
    val hasCloudIn = adapter.hasCheckedCloudIn
    QuickDialogFragment.BasicBuilder(ctx)
      .setMessage(if (hasCloudIn) R.string.delete_is_ok_both else R.string.delete_is_ok)
      .setPositiveButton(if (hasCloudIn) R.string.delete_both else R.string.delete)
      .setNegativeButton(R.string.cancel)
      .build()
      .show(childFragmentManager, deleteTag)
  }

}
