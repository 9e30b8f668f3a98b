/*
 * Waits for the shared app component to finish initializing, then routes the outcome to the splash
 * view. A true result moves on to the main screen. A false result or a stream error shows the same
 * toast and reports to Crashlytics: false as a log message, an error as a recorded exception.
 */
package app.splash

import app.base.BasePresenter
import app.component.AppComponent
import app.component.addTo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog

class SplashPresenter(
    view: SplashView,
    exceptionHandler: BaseExceptionHandler
) : BasePresenter<SplashView>(view, exceptionHandler) {

    override fun initialize() {
        super.initialize()
        HLog.i("skinny-", klass, "initialize")
        checkInitialization()
    }

    private fun checkInitialization() {
        // Captured before subscribing so the success log can report the elapsed milliseconds.
        val startTime = System.currentTimeMillis()
        val disposable = AppComponent.shared.initialization
            .subscribe({
                       if (it) {
                           HLog.i("skinny-", klass, "AppComponent initialization ${System.currentTimeMillis() - startTime}millis")
                           view?.nextMain()
                       } else {
                           HLog.w("skinny-", klass, "AppComponent initialization failed")
                           view?.showToast("AppComponent 시작 오류, 인터넷 연결 확인 후 다시 실행하시기 바랍니다.")
                           FirebaseCrashlytics.getInstance().log("AppComponent initialization failed")
                       }
            }, {
                HLog.e("skinny-", klass, it)
                FirebaseCrashlytics.getInstance().recordException(it)
                view?.showToast("AppComponent 시작 오류, 인터넷 연결 확인 후 다시 실행하시기 바랍니다.")
            })

        // Adding the subscription to compositeBag ties its disposal to the presenter's bag.
        disposable.addTo(compositeBag)
    }
}
