/*
 * Splash screen that shows the app version and, when its presenter calls nextMain, fades to the
 * home screen and finishes. Extras given to createIntent are stored as a nested Bundle, read back
 * in onCreate and forwarded to HomeActivity, so callers can pass data through the splash. The
 * presenter is created lazily on the first getPresenter call, which onDestroy also makes before
 * terminating it.
 */
package com.syrania.skinnyyoga.pages.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.base.BaseAdActivity
import app.splash.SplashPresenter
import app.splash.SplashView
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.home.HomeActivity
import com.melraro.and.utils.HLog
import com.melraro.and.utils.versionName
import io.reactivex.ObservableEmitter

class SplashActivity: BaseAdActivity(), SplashView {

  private val presenterLazy = lazy { SplashPresenter(this, exceptionHandler) }
  private var nextExtras: Bundle? = null
  private var timerEmitter: ObservableEmitter<Long>? = null

  companion object {
    fun createIntent(context: Context, extras: Bundle?): Intent {
      return Intent(context, SplashActivity::class.java).apply {
        // NO_HISTORY keeps the splash off the back stack, and CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance and removes activities above it instead of stacking a new one.
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        if (extras != null) putExtra("extra-to-next", extras)
      }
    }
  }

  override fun initContent() { findViewById<TextView>(R.id.version_tv)?.let { it.text = versionName(this) } }
  override fun getPresenter(): SplashPresenter = presenterLazy.value
  override fun nextMain() {
    HLog.d("skinny-", logTag(), "nextMain")
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    // With no forwarded extras an empty Bundle is sent, so HomeActivity always receives one.
    startActivity(HomeActivity.createIntent(this, nextExtras ?: Bundle()))
    finish()
  }

  override fun onBackPressed() {
    timerEmitter?.onComplete()
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    nextExtras = intent.getParcelableExtra("extra-to-next")
  }

  override fun onDestroy() {
    getPresenter()?.terminate()
    super.onDestroy()
  }

}
