/*
 * Loads the current user's programs and carries out delete, cloud sharing and star actions for the
 * list screen. The adapter is built here with the view as its edit callbacks, and the fragment
 * reads it from this presenter. initialize subscribes to repository.myPrograms for the user,
 * observes on the main thread and pushes each emission to setPrograms as ProgramCards. The
 * subscription joins compositeBag.
 */
package program.list

import android.content.Context
import app.base.BasePresenter
import app.component.AppComponent
import app.component.addTo
import app.monetization.ResultCallback
import com.syrania.skinnyyoga.R
import com.melraro.and.base.TypedCallback
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import app.feed.FeedItem
import io.reactivex.android.schedulers.AndroidSchedulers

class ProgramListPresenter(
  context: Context,
  view: ProgramListView,
  exceptionHandler: BaseExceptionHandler):
  BasePresenter<ProgramListView>(view, exceptionHandler) {

  val adapter = ProgramAdapter(context, view)

  fun deleteChecked(deleteFromCloud: Boolean) {
    // The checked ids are read when the call is made. The callback resets every check on both
    // success and failure.
    repository.deletePrograms(adapter.checkedProgramIds, deleteFromCloud, object : ResultCallback<Boolean> {
      override fun onResult(result: Boolean?, e: Throwable?) {
        adapter.resetChecked()

        if (e != null) {
          view?.showError(BaseExceptionHandler.toCommonException(e))
          return
        }

        view?.showToast(R.string.delete_complete)
      }
    })
  }

  /**
   * Without a user nothing is loaded. Each emission replaces the whole list through setData, which
   * also clears the checks.
   */
  override fun initialize() {
    super.initialize()
    val user = user ?: return
    val userId = user.me().userId
    val subscription = repository
      .myPrograms(userId)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { programs ->
        view?.setPrograms(programs.map { FeedItem.ProgramCard(it) })
      }
    subscription.addTo(compositeBag)
  }

  fun shareInCloud(programId: Long, sharing: Boolean) {
    HLog.d("skinny-", klass, "shareInCloud($programId, $sharing)")
    // The result is only logged; this presenter does not reload the list itself.
    repository.setProgramInCloud(programId, sharing, object : TypedCallback<Boolean> {
      override fun call(value: Boolean) {
        HLog.d("skinny-", klass, "sharing changed to $sharing")
      }
    })
  }

  fun toggleMyHeart(programId: Long) {
    // Delegates to the shared AppComponent.
    AppComponent.shared.toggleMyHeart(programId)
  }

}
