/*
 * Ties a presenter's lifecycle to the fragment's lifecycle. The presenter is initialized in
 * onCreate, told of each resume if it is a ResumablePresenter, and terminated in onDestroy.
 * App-wide settings, the repository and the user session are read through the shared component, so
 * they are null until it is initialized. Foreground and background events are passed on to
 * registered listeners under one lock. The withProgressDialog variants show a progress message for
 * the lifetime of each subscription.
 */
package app.base

import android.os.Bundle
import android.view.View
import app.clips.BgmSettings
import app.clips.ProgramRepository
import app.clips.UserSession
import app.component.AppComponent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.app.QuickFragment
import com.melraro.and.mvp.MvpContract
import com.melraro.and.mvp.MvpContract.ViewForegroundListener
import com.melraro.and.utils.HLog
import com.melraro.and.utils.getClassInstanceName
import com.melraro.and.utils.isLive
import com.melraro.and.utils.toast
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable

abstract class BaseMvpFragment<out P : MvpContract.Presenter> : QuickFragment(),
  MvpContract.View {

  protected val preference: BgmSettings?
    get() = sharedService?.preference()

  protected val repository: ProgramRepository?
    get() = sharedService?.repository()

  protected val user: UserSession?
    get() = sharedService?.user()

  // The shared component, or null while it is not initialized yet
  private val sharedService: AppComponent?
    get() = if (AppComponent.shared.isInitialized()) AppComponent.shared else null

  /**
   * Subclasses override this; while it stays null, every presenter lifecycle call is skipped.
   */
  protected open val presenter: P? = null

  private var firebaseAnalytics: FirebaseAnalytics? = null

  protected val logTag = getClassInstanceName(this)

  protected val crashlytics = FirebaseCrashlytics.getInstance()

  // Created on first use; null while the fragment has no context
  protected val analytics: FirebaseAnalytics?
    get() {
      if (context != null) {
        if (firebaseAnalytics == null) {
          // context was checked non-null just above, so requireContext does not throw here; later
          // calls reuse the cached instance.
          firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        }
        return firebaseAnalytics
      }
      return null
    }

  override fun getUiScheduler(): Scheduler = AndroidSchedulers.mainThread()

  private val foregroundListeners = ArrayList<ViewForegroundListener>()

  /**
   * Reads and writes of the list all hold the same lock, so adds and removes cannot interleave
   * with a fan-out loop; adding a listener twice keeps both entries.
   */
  override fun addForegroundListener(listener: ViewForegroundListener) = synchronized(foregroundListeners) {
      foregroundListeners.add(listener)
      Unit
    }

  override fun hideProgressMsg() {
    hideMessageProgress()
  }

  /**
   * True only when this fragment is resumed and the app is also in the foreground.
   */
  override fun isForeground(): Boolean = resumed && appForeground

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter?.initialize()
  }

  override fun onDestroy() {
    HLog.d("skinny-", logTag, "onDestroy()")
    // The presenter is terminated before the superclass tears the fragment down.
    presenter?.terminate()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    (presenter as? ResumablePresenter)?.viewResumed()
  }

  /**
   * The superclass handler runs first and its result is returned; listeners are then notified in
   * registration order.
   */
  override fun onViewBackground() = super.onViewBackground().also {
  synchronized(foregroundListeners) {
    foregroundListeners.forEach { it.onViewBackground() }
  }
}

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs after the superclass has set up the view, so subclasses can use it from here.
    onViewReady()
  }

  override fun onViewForeground() = super.onViewForeground().also {
    synchronized(foregroundListeners) {
      foregroundListeners.forEach { it.onViewForeground() }
    }
  }

  override fun removeForegroundListener(listener: ViewForegroundListener) = synchronized(foregroundListeners) {
    foregroundListeners.remove(listener)
    Unit
  }

  protected val isPreferenceSubscribing: Boolean get() {
    // False both when preferences are unavailable and when isSubscribing yields null.
    return preference?.isSubscribing()?:false
  }

  protected open fun onViewReady() {
  }

  override fun showProgressMsg() {
    showMessageProgress()
  }

  override fun showToast(message: String) = Unit.also {
    // requireContext throws when the fragment is detached, so the toast is skipped when isLive
    // reports false.
    if (isLive(this)) {
      requireContext().toast(message).show()
    }
  }

  override fun <T> withProgressDialog(observable: Observable<T>): Observable<T> {
    // using runs the show step on each subscribe, returns the given observable, and runs the hide
    // step on completion, error or disposal, so the message is cleared however the stream ends.
    return Observable.using(Callable<Unit> { showProgressMsg() }, Function<Unit, ObservableSource<T>> { observable }, Consumer<Unit> { hideProgressMsg() })
  }

  override fun showProgressMsg(message: String) {
    showMessageProgress(message)
  }

  override fun showProgressMsg(title: String, message: String) {
    showMessageProgress(title, message)
  }

  override fun showToast(messageId: Int) = Unit.also {
    if (isLive(this)) {
      requireContext().toast(messageId).show()
    }
  }

  override fun <T> withProgressDialog(observable: Observable<T>, message: String): Observable<T> {
    return Observable.using(Callable<Unit> { showProgressMsg(message) }, Function<Unit, ObservableSource<T>> { observable }, Consumer<Unit> { hideProgressMsg() })
  }

  override fun <T> withProgressDialog(observable: Observable<T>, title: String, message: String): Observable<T> {
    return Observable.using(Callable<Unit> { showProgressMsg(title, message) }, Function<Unit, ObservableSource<T>> { observable }, Consumer<Unit> { hideProgressMsg() })
  }
}
