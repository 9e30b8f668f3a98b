/*
 * Common presenter base that owns a CompositeDisposable for subscriptions and exposes the shared
 * preference, repository, user and resource manager through getters that read AppComponent.shared
 * on every access. terminate clears the subscriptions before the base termination runs.
 */
package app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.component.AppComponent
import app.component.Page
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.mvp.MvpContract
import com.melraro.and.mvp.MvpPresenter
import com.melraro.and.utils.getClassInstanceName
import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<T: MvpContract.View>(view: T, exceptionHandler: BaseExceptionHandler) : MvpPresenter<T>(view, exceptionHandler) {
    protected val disposables = CompositeDisposable()

    protected val preference get() = AppComponent.shared.preference()

    protected val repository get() = AppComponent.shared.repository()

    protected val user get() = AppComponent.shared.user()

    val resourceManager get() = AppComponent.shared.resourceManager

    open val klass = getClassInstanceName(this)

    /**
     * Yields null instead of throwing when the LiveData is not a MutableLiveData.
     */
    protected fun <T> LiveData<T>.asMutableLiveData(): MutableLiveData<T>? {
        return this as? MutableLiveData<T>
    }

    open var page: Page = Page.NONE

    override fun terminate() {
        // clear disposes the current subscriptions but leaves the container usable for later
        // additions.
        disposables.clear()
        super.terminate()
    }
}
