/*
 * Hosts the home screen: a bottom navigation bar drives a ViewPager2 of pages, and a separate
 * button opens program creation. Page changes are broadcast on the shared bus, mirrored into the
 * navigation checks, and saved to preferences so the last page is restored on the next launch.
 * Back presses go into an Rx stream that needs two presses within a second to finish. Flexible
 * in-app updates are checked once the activity is resumed, and a finished download is announced by
 * a snackbar whose action installs it.
 */
package com.syrania.skinnyyoga.pages.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ads.MessageDialogFragment
import app.base.BaseAdActivity
import app.base.PageHolder
import app.base.ProgramCreatedEvent
import app.component.AppComponent
import app.component.Page
import app.component.addTo
import app.home.HomePagerAdapter
import app.home.HomePresenter
import app.home.HomeView
import app.monetization.BackKeyPressedTimePair
import app.ui.binding.HomeBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Notice
import com.syrania.skinnyyoga.pages.create.CreateProgramActivity
import com.facebook.AccessToken
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.melraro.and.utils.UiUtil
import com.melraro.and.utils.isLive
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class HomeActivity : BaseAdActivity(), HomeView, InstallStateUpdatedListener {

    /**
     * Held as a Lazy so getPresenter builds the presenter on first call and returns that same
     * instance after that.
     */
    private val presenterLazy = lazy { HomePresenter(this, exceptionHandler) }
    private val pagerAdapter: HomePagerAdapter by lazy { HomePagerAdapter(this) }
    /**
     * A PublishSubject replays nothing, so back presses made before createExitStream subscribes
     * are dropped.
     */
    private val backPressSubject = PublishSubject.create<Boolean>()
    private val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    private lateinit var locationClient: FusedLocationProviderClient
    private lateinit var binding: HomeBinding
    private var selectedMenuItem: MenuItem? = null
    private var exitToast: Toast? = null

    companion object {
        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and clears the
         * activities above it, instead of stacking a new copy.
         */
        fun createIntent(context: Context, extras: Bundle): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtras(extras)
            return intent
        }
    }

    override fun getPresenter(): HomePresenter = presenterLazy.value

    /**
     * Swiping is disabled, so pages change only through the navigation bar or code. The callback
     * is registered before the saved index is applied, and the back-press stream is built here so
     * it has a subscriber.
     */
    override fun initContent() {
        binding.viewPager.apply {
            isUserInputEnabled = false
            adapter = pagerAdapter
            registerOnPageChangeCallback(pageChangeListener)
            setCurrentItem(getPreference().lastPageIndex)
        }
        binding.bottomNavigation.setOnItemSelectedListener { onNavItemSelected(it) }
        binding.btnAppbarAdd.setOnClickListener { onAddButtonClicked(it) }
        createExitStream()
    }

    // 프로그램 만들기로 돌아온 경우 Favorite탭을 선택한다.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 10 is the one onAddButtonClicked passes. Any other result goes to the base
        // class.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            AppComponent.shared.bus.post(ProgramCreatedEvent())
            runOnUiThread { selectFavoritePage() }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The back press is never passed to super, so the only way this activity finishes on back is
     * the finish() call in the exit stream.
     */
    override fun onBackPressed() = backPressSubject.onNext(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        locationClient = LocationServices.getFusedLocationProviderClient(this)
        AppComponent.shared.fbAccessToken = AccessToken.getCurrentAccessToken()

        // 업데이트 확인은 activity가 resume된 상태에서 실행한다.
        lifecycleScope.launchWhenResumed { checkForUpdate() }
    }

    override fun onDestroy() {
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }

    // 돌아오면 리스너를 다시 등록하고, 그 사이에 다운로드가 끝난 업데이트는 스낵바로 알린다.
    override fun onResume() {
        super.onResume()
        // Registered again on each resume because onStop unregisters it.
        appUpdateManager.registerListener(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) showUpdateSnackbar()
        }
    }

    // 업데이트 리스너 제거
    override fun onStop() {
        appUpdateManager.unregisterListener(this)
        super.onStop()
    }

    override fun showStartNotice(payload: Notice) {
        MessageDialogFragment.newInstance(payload.message)
            .show(supportFragmentManager, "notice-dialog")
    }

    /**
     * Reports download completion for updates that checkForUpdate started, while the listener is
     * registered between onResume and onStop.
     */
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    private fun checkForUpdate() {
        // 업데이트 가능 여부 확인
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener { info ->
            // 설치 상태 리스너를 등록하고 업데이트를 시작한다.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                appUpdateManager.registerListener(this)
                // A flexible update downloads in the background. Its completion reaches
                // onStateUpdate, and it is installed only when completeUpdate is called.
                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 4848)
            }
        }
    }

    private fun createExitStream() {
        // Presses within 100 ms of an accepted one are dropped. scan pairs each press time with
        // the previous one, and it emits the first pair (0, t) unchanged, so the first diff is t
        // itself and only shows the toast. A press at t+600 gives 600 and finishes. A diff of
        // exactly 1000 does neither.
        backPressSubject
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(uiScheduler)
            .filter { isLive(this@HomeActivity) }
            .map { BackKeyPressedTimePair(0, System.currentTimeMillis()) }
            .scan { p, c -> BackKeyPressedTimePair(p.curr, c.curr) }
            .map { it.curr - it.prev }
            .doOnNext { diff ->
                if (diff > 1000) {
                    exitToast = UiUtil.toast(this@HomeActivity, R.string.double_tap_back_key_to_finish)
                        .also { it.show() }
                }
            }
            .subscribe { diff ->
                if (diff < 1000 && isLive(this@HomeActivity)) {
                    finish()
                    exitToast?.cancel()
                }
            }
            .addTo(compositeBag)
    }

    /**
     * The smooth scroll flag is true here, while tab taps switch pages without animation.
     */
    private fun selectFavoritePage() = binding.viewPager.setCurrentItem(Page.FAVORITE.value, true)

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {

        // Posts the selected page on the bus and syncs the bottom navigation.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Other components learn the current page from this bus event.
            AppComponent.shared.bus.post(PageHolder(Page.byValue(position)))
            selectedMenuItem?.isChecked = false
            // The page position is used directly as a menu index, so the order of menu items must
            // match the Page values.
            selectedMenuItem = binding.bottomNavigation.menu.getItem(position)
            selectedMenuItem?.isChecked = true
            // Stored here so initContent can restore this page the next time the activity starts.
            getPreference().lastPageIndex = position
        }
    }

    private fun onAddButtonClicked(view: View) {
        startActivityForResult(CreateProgramActivity.createIntent(applicationContext, null), 10)
    }

    private fun onNavItemSelected(item: MenuItem): Boolean {
        // Returning true lets the navigation bar show the item as selected. An unknown id returns
        // false and leaves the page unchanged.
        return when (item.itemId) {
            R.id.tab_main -> {
                binding.viewPager.setCurrentItem(Page.MAIN.value, false)
                true
            }
            R.id.tab_favorite -> {
                binding.viewPager.setCurrentItem(Page.FAVORITE.value, false)
                true
            }
            R.id.tab_my_page -> {
                binding.viewPager.setCurrentItem(Page.MY_PAGE.value, false)
                true
            }
            else -> false
        }
    }

    private fun showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its restart
        // action is pressed.
        Snackbar.make(
            binding.activityHomeRoot,
            "새버전 업데이트가 다운로드 되었습니다.",
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction("재시작") { onRestartUpdateClicked(it) }
            .setActionTextColor(ContextCompat.getColor(this, R.color.and__orange))
            .show()
    }

    /**
     * Installs the downloaded update, which restarts the app.
     */
    private fun onRestartUpdateClicked(view: View) = appUpdateManager.completeUpdate()
}
