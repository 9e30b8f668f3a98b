/*
 * Runs the My page tab: it inflates its view binding, wires most settings rows to an activity,
 * dialog or bottom sheet, and shows login state, subscription state, the user's program count, an
 * exercise graph and banner ads. Sign-in and account expiry both go through Firebase Auth UI
 * launchers, whose results reach the presenter (syncUserData or expireAuth) and analytics. A
 * Realtime Database listener on recent notices sets a NEW badge. That listener is attached in
 * onStart and removed in onStop, along with the event bus registration. onViewReady must run
 * before renewUI or onLoginChanged, because it creates the lateinit holders those read.
 */
package com.syrania.skinnyyoga.pages.my

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Notice
import com.syrania.skinnyyoga.pages.bgm.BgmSettingActivity
import com.syrania.skinnyyoga.pages.help.NoticeActivity
import com.syrania.skinnyyoga.pages.own.OwnActivity
import com.syrania.skinnyyoga.pages.play.DelayTime
import com.syrania.skinnyyoga.pages.play.PlayActivity
import com.syrania.skinnyyoga.pages.subs.SubsActivity
import com.syrania.skinnyyoga.view.MountainChart
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.melraro.and.base.TypedCallback
import com.melraro.and.utils.HLog
import com.melraro.and.utils.StringUtil
import com.melraro.and.utils.isLive
import com.melraro.and.utils.isVisible
import com.melraro.and.utils.toast
import com.melraro.and.utils.versionName
import com.kakao.adfit.ads.ba.BannerAdView
import com.squareup.otto.Subscribe

import app.home.ExerciseGraph
import app.home.ExercisePresenter
import app.home.HomeView
import app.home.ProfileHeader
import app.home.Period

import app.bgm.DelayTimeBottomSheet

import app.ui.binding.MyPageBinding
import app.ui.binding.LoginBinding

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import app.component.AppComponent
import app.component.Page

import app.base.BaseMvpFragment
import app.base.PageHolder
import app.base.ProgramCreatedEvent

import app.monetization.AdHelper
import app.monetization.AdMobUnit
import app.monetization.KakaoAdUnit

class MyPageFragment : BaseMvpFragment<ExercisePresenter>(), HomeView {

    /**
     * Holds the inflated views and is set in onCreateView. Read it through getBinding, which
     * throws a NullPointerException while binding is still null.
     */
    private var binding: MyPageBinding? = null

    /**
     * Identifies this fragment in PageHolder events and in the AppComponent current-page check.
     */
    override val page: Page = Page.MY_PAGE

    private val getBinding: MyPageBinding
        get() = binding!!


    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, as AndroidX requires before it is started. The sign-in result goes to
     * handleSignInResult.
     */
    private val signInLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract()
    ) {
        handleSignInResult(it)
    }

    /**
     * Uses the same Auth UI contract, but only for the account-expiry flow started with
     * RC_SIGN_OUT. Its result goes to handleSignOutResult.
     */
    private val signOutLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract()
    ) {
        handleSignOutResult(it)
    }

    /**
     * Otto delivers this only while the fragment is registered, between onStart and onStop. The UI
     * is refreshed only when the event names this fragment's page, so a change to another tab does
     * nothing here.
     */
    @Subscribe
    fun answerPageChangedEvent(e: PageHolder) {
        HLog.d("skinny-", logTag, "onPageChanged(${e.page})")
        if (e.page == page) {
            renewUI()
        }
    }

    /**
     * Unlike the page event, this checks the globally current page, so the count is refreshed only
     * when My page is showing as the program is created.
     */
    @Subscribe
    fun answerProgramCreatedEvent(e: ProgramCreatedEvent) {
        HLog.d("skinny-", logTag, "answerProgramCreatedEvent $e")
        if (AppComponent.shared.page == page) {
            updateMyYogaCount()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MyPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Posts to the main handler so the title change runs on the UI thread, for example from the
     * sheet's selection callback. Nothing happens if mainHandler is null.
     */
    private fun updateDelayTimeTitle(indexOfTime: Int) {
        mainHandler?.post { applyDelayTimeTitle(indexOfTime) }
    }

    /**
     * indexOfTime must be a valid index into delay_time_titles, or ArrayIndexOutOfBoundsException
     * is thrown. The same index picks the value from delay_times in onSelectDelayTime.
     */
    private fun applyDelayTimeTitle(indexOfTime: Int) {
        val texts = resources.getStringArray(R.array.delay_time_titles)
        getBinding.itemDelayTime.setAccessory(texts[indexOfTime])
    }

    /**
     * A null preference counts as not subscribing, so the remove-ad label is shown.
     */
    private fun updateSubsAccessory() {
        getBinding.itemSubs.setAccessory(
            if (preference?.isSubscribing == true) {
                getString(R.string.subs__own)
            } else {
                getString(R.string.subs__remove_ad)
            }
        )
    }


    /**
     * Created on first access from the activity's application. If the fragment has no activity at
     * that moment, lazy caches the null result and presenter stays null for this instance.
     */
    private val presenterLazy: ExercisePresenter? by lazy {
        activity?.application?.let {
            ExercisePresenter(it, this, exceptionHandler)
        }
    }

    override val presenter: ExercisePresenter?
        get() = presenterLazy

    /**
     * Built when the fragment is constructed. Notices are ordered by their id child and only the
     * last ten are kept, so the last child in a snapshot has the highest id.
     */
    private val noticesQuery: Query = FirebaseDatabase.getInstance()
            .reference.child("notices").orderByChild("id").limitToLast(10)

    /**
     * Attached in onStart and detached in onStop. Each change to the query delivers the whole
     * snapshot of up to ten notices again.
     */
    private val noticesListener = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            HLog.e("skinny-", logTag, error.toException())
        }

        override fun onDataChange(snap: DataSnapshot) {
            // Children that fail to map to Notice are dropped, then notices flagged test are
            // removed before the newest is picked.
            val notices = snap.children.mapNotNull { it.getValue(Notice::class.java) }
                    .filter { !it.test }

            // Only the newest remaining notice counts, and only if its yyyy-MM-dd time is later
            // than one month ago. A missing or unparseable time, or an older date, yields -1.
            // Example: newest id 42 dated ten days ago gives 42, but dated two months ago gives -1
            // even if unread.
            val lastValidNoticeId = notices.lastOrNull()?.let { notice ->
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val parsedDate = format.parse(notice.time)!!
                    val startCalendar = Calendar.getInstance()
                    startCalendar.add(Calendar.MONTH, -1)
                    val oldDate: Date = startCalendar.time
                    if (parsedDate.after(oldDate)) notice.id else -1
                } catch (e: Throwable) {
                    -1
                }
            } ?: -1

            // The badge shows when that id exceeds the stored read id. With no preference the read
            // id is -1, so any qualifying id of 0 or more shows NEW. Example: 42 against a read id
            // of 40 shows NEW; against 42 it clears the badge.
            val lastReadId = preference?.readNoticeId ?: -1
            if (lastValidNoticeId > lastReadId) {
                getBinding.itemNotice.setAccessory("NEW")
            } else {
                getBinding.itemNotice.setAccessory(null)
            }
        }
    }


    /**
     * Builds one Auth UI intent for two flows. RC_SIGN_IN offers Facebook and Google, with Google
     * asking for the profile scope. RC_SIGN_OUT offers only the provider the current user signed
     * in with, so the user re-authenticates with that same account. Any other code returns without
     * launching anything.
     */
    private fun startAuth(requestCode: Int) {
        val providers = ArrayList<AuthUI.IdpConfig>()
        if (requestCode == RC_SIGN_IN) {
            providers.add(AuthUI.IdpConfig.FacebookBuilder().build())
            providers.add(AuthUI.IdpConfig.GoogleBuilder()
                    .setScopes(listOf("profile")).build())
        } else if (requestCode == RC_SIGN_OUT) {
            val me = user?.me()
            when {
                me != null && me.isFacebookUser() -> {
                    providers.add(AuthUI.IdpConfig.FacebookBuilder().build())
                }
                me != null && me.isGoogleUser() -> {
                    providers.add(AuthUI.IdpConfig.GoogleBuilder().build())
                }
                else -> {
                    // Without a signed-in Facebook or Google user, expiry is not started and the
                    // event is only logged to Crashlytics.
                    FirebaseCrashlytics.getInstance().log("로그인 정보가 없는데, 탈퇴하려고 함.")
                    return
                }
            }
        } else {
            return
        }

        // Create and launch sign-in intent
        val signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setTosAndPrivacyPolicyUrls(
                        "https://app-host.example",
                        "https://app-host.example"
                )
                .setIsSmartLockEnabled(true, true)
                .setTheme(R.style.AppTheme)
                .setLogo(R.mipmap.ic_launcher)
                .build()

        // The request code only decides which launcher receives the result; both launch the same
        // intent.
        if (requestCode == RC_SIGN_IN) {
            signInLauncher.launch(signInIntent)
        } else if (requestCode == RC_SIGN_OUT) {
            signOutLauncher.launch(signInIntent)
        }
    }


    private fun addNoticeListener() {
        noticesQuery.addValueEventListener(noticesListener)
    }

    private fun removeNoticeListener() {
        noticesQuery.removeEventListener(noticesListener)
    }

    /**
     * Pairs with onStop, so neither bus events nor notice snapshots are delivered while the
     * fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        AppComponent.shared.bus.register(this)
        addNoticeListener()
    }

    /**
     * Both are undone before super.onStop runs.
     */
    override fun onStop() {
        AppComponent.shared.bus.unregister(this)
        removeNoticeListener()
        super.onStop()
    }

    /**
     * Posted rather than called directly, so the refresh runs on a later pass of the main loop.
     */
    override fun onViewForeground() {
        super.onViewForeground()
        HLog.d("skinny-", logTag, "onViewForeground()")
        mainHandler?.post { renewUI() }
    }

    /**
     * Refreshes everything that can change while the tab is away: login views, push toggle,
     * program count, subscription label and graph data. Returns at once when isLive is false.
     */
    override fun renewUI() {
        HLog.d("skinny-", logTag, "renewUI()")
        if (!isLive) return

        onLoginChanged()

        val enabled = preference?.isPushEnabled ?: false
        getBinding.itemPush.checkBox.isChecked = enabled
        updateMyYogaCount()
        updateSubsAccessory()
        presenter?.fetchExerciseData()

        // Only adContainer is hidden here, and the ads themselves are created only in onViewReady
        // when the user is not subscribing.
        if (isPreferenceSubscribing) {
            getBinding.adContainer.isVisible = false
        }
    }

    override fun showError(th: Throwable) {
        HLog.e("skinny-", logTag, th)
    }

    /**
     * Creates the lateinit holders and the delay-time sheet, wires each row's click and sets
     * static labels. These must exist before renewUI, onLoginChanged or updateExerciseGraph run,
     * since those read loggedInViewHolder and exerciseGraphHolder.
     */
    override fun onViewReady() {
        // Choosing a period in the graph asks the presenter to fetch data for that type, and the
        // result is shown by updateExerciseGraph.
        exerciseGraphHolder = ExerciseGraph(getBinding.itemExerciseGraph.root) { type ->
            presenter?.fetchExerciseData(type)
        }

        LoginBinding.bind(getBinding.itemLogin.root).let { lb ->
            lb.btnLogin.setOnClickListener {
                startAuth(RC_SIGN_IN)
            }
        }

        loggedInViewHolder = ProfileHeader(getBinding.itemLoggedIn.root)

        getBinding.itemMyPhoto.setOnClickListener {

        }

        getBinding.itemMyPhoto.isVisible = false

        updateSubsAccessory()

        getBinding.itemSubs.setOnClickListener {
            context?.let { startActivity(Intent(it, SubsActivity::class.java)) }
        }

        getBinding.itemNotice.setOnClickListener {
            context?.let { startActivity(Intent(it, NoticeActivity::class.java)) }
        }

        getBinding.itemMyYoga.setOnClickListener {
            context?.let { startActivity(OwnActivity.createIntent(it)) }
        }

        getBinding.itemAllClips.setAccessory("총 70 동작")

        // A single sheet instance is reused. Each selection stores the index and delay value, then
        // refreshes the row title.
        delayTimeSheet = DelayTimeBottomSheet()
        delayTimeSheet.listener = {
            onSelectDelayTime(it)
            updateDelayTimeTitle(it)
        }
        getBinding.itemDelayTime.setOnClickListener {
            showDelayTimeSheet(it)
        }
        // Shows the stored delay title, falling back to the first entry when there is no
        // preference.
        updateDelayTimeTitle(preference?.transitDelayIndex ?: 0)

        getBinding.itemSettingBgm.setOnClickListener {
            context?.let {
                val intent = Intent(it, BgmSettingActivity::class.java)
                startActivity(intent)
            }
        }
        getBinding.itemSnsShare.setOnClickListener {
            shareApp()
        }

        getBinding.itemFeedback.setOnClickListener {
            val uri: Uri = Uri.parse(getString(R.string.appstore_link))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        getBinding.itemAllClips.setOnClickListener {
            val ctxt = context
            if (ctxt != null) {
                startActivity(PlayActivity.createIntent(ctxt, -1L,true))
            }
        }

        // Toggles from the checkbox's current state: if it reads checked, the preference is set to
        // false and the box is unchecked, and the other way round. Without a preference nothing
        // changes.
        getBinding.itemPush.setOnClickListener {
            if (context == null) {
                return@setOnClickListener
            }
            val selected = getBinding.itemPush.checkBox.isChecked
            val pre = preference
            if (pre != null) {
                pre.isPushEnabled = !selected
                getBinding.itemPush.checkBox.isChecked = !selected
            }
        }

        getBinding.btnExpire.setOnClickListener {
            showExpireDialog()
        }

        getBinding.itemPrivacy.setOnClickListener {
            context?.let {
                try {
                    // Both parsing the URL into an intent and starting that intent can throw, and
                    // either failure is only logged.
                    val intent = Intent.parseUri(
                            "https://app-host.example/privacy.html",
                            0
                    )
                    it.startActivity(intent)
                } catch (e: Throwable) {
                    HLog.e("skinny-", logTag, e)
                }
            }
        }

        getBinding.versionTv.text = context?.versionName()

        // Ads are created only when the user is not subscribing as the view becomes ready. A Kakao
        // banner goes in adContainer and an AdMob banner in middleAdContainer.
        if (!isPreferenceSubscribing) {
            val bannerAd = BannerAdView(requireContext()).also {
                getBinding.adContainer.addView(it)
                it.setClientId(KakaoAdUnit.SETTING_AD.id)
                it.loadAd()
            }

            val admobBannerView = AdView(requireContext()).also {
                it.adUnitId = AdMobUnit.BannerMain.id
                it.setAdSize(AdSize.BANNER)
                getBinding.middleAdContainer.addView(it)
                it.loadAd(AdHelper.googleAdRequest())
                it.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        val errorCode = adError.code
                        val reason = AdHelper.getAdmobErrorReason(errorCode)
                        HLog.e("skinny-", logTag, reason)
                    }
                }
            }

            // Tied to the view lifecycle, so the banners follow the view rather than the fragment.
            // On resume, a subscription that started in the meantime hides both containers instead
            // of resuming the ads. Pause acts only on visible banners, and destroy releases both.
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun resumed() {
                    if (isPreferenceSubscribing) {
                        getBinding.adContainer.isVisible = false
                        getBinding.middleAdContainer.isVisible = false
                    } else {
                        bannerAd.resume()
                        admobBannerView.resume()
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun paused() {
                    if (bannerAd.isVisible) {
                        bannerAd.pause()
                    }
                    if (admobBannerView.isVisible) {
                        admobBannerView.pause()
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun destroyed() {
                    bannerAd.destroy()
                    admobBannerView.destroy()
                }
            })
        }
    }

    override fun updateExerciseGraph(
        type: Period,
        peaks: List<MountainChart.Peak>,
        average: Long,
        todayValue: Long
    ) {
        // Falls back to the name Who? when there is no user session.
        val user = user?.me()
        val userName = user?.name ?: "Who?"
        exerciseGraphHolder.bind(peaks, average, todayValue, userName)
        exerciseGraphHolder.updateSelected(type)
    }


    /**
     * Asks the repository for the number of programs owned by the current user, then writes it
     * into the My yoga row when the callback fires. Requires a user session.
     */
    private fun updateMyYogaCount() {
        repository?.getProgramsCountOfUser(user!!.me().userId, object : TypedCallback<Int> {
            override fun call(value: Int) {
                getBinding.itemMyYoga.setAccessory("$value 개")
            }
        })
    }

    /**
     * Pairs titles and values by index, so delay_times needs at least as many entries as
     * delay_time_titles, or the loop throws.
     */
    private fun createDelayTimeItems(): ArrayList<DelayTime> {
        val list = ArrayList<DelayTime>()
        val names = resources.getStringArray(R.array.delay_time_titles)
        val values = resources.getIntArray(R.array.delay_times)
        for (i in names.indices) {
            val name = names[i]
            val value = values[i]
            list.add(DelayTime(name, value))
        }
        return list
    }

    private lateinit var delayTimeSheet: DelayTimeBottomSheet
    /**
     * Does nothing without a fragment manager or preference. The stored index becomes the sheet's
     * initial position, and the items are rebuilt from resources on every show.
     */
    private fun showDelayTimeSheet(view: View) {
        val fm = fragmentManagerOrNull ?: return
        val idx = preference?.transitDelayIndex ?: return
        val bundle = Bundle()
        bundle.putInt("initialPosition", idx)
        bundle.putParcelableArrayList("delay-time-items", createDelayTimeItems())
        delayTimeSheet.arguments = bundle
        delayTimeSheet.show(fm, timeSheetTag)
    }

    private lateinit var exerciseGraphHolder: ExerciseGraph
    private lateinit var loggedInViewHolder: ProfileHeader

    /**
     * Stores the index, which restores the sheet position and row title, and the value found at
     * that index in delay_times.
     */
    private fun onSelectDelayTime(index: Int) {
        HLog.d("skinny-", logTag, "onSelectDelayTime $index")
        preference?.transitDelayIndex = index
        preference?.transitDelayTime = resources.getIntArray(R.array.delay_times)[index]
    }

    /**
     * Switches between the login row and the profile header, and shows the expire button only when
     * logged in. With no user session the views are left unchanged.
     */
    override fun onLoginChanged() {
        if (!isLive) {
            return
        }
        val userSession = user ?: return
        if (userSession.isLogined) {
            // 로그인 된 경우
            getBinding.itemLogin.root.isVisible = false
            getBinding.itemLoggedIn.root.isVisible = true
            getBinding.btnExpire.isVisible = true
            // The callback passed to the header opens the logout confirmation, which signs out
            // through the presenter.
            loggedInViewHolder.bind(userSession.me()) {
                showLogoutDialog()
            }
        } else {
            // 로그인 안된 경우
            getBinding.itemLogin.root.isVisible = true
            getBinding.itemLoggedIn.root.isVisible = false
            getBinding.btnExpire.isVisible = false
        }
    }

    /**
     * Sends a plain-text share intent containing the share message and the market link, separated
     * by a space.
     */
    private fun shareApp() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        val msg = getString(R.string.share_sns_msg) + " " + getString(R.string.market_link)
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        intent.type = "text/plain"
        startActivity(intent)
    }

    /**
     * Confirming starts the RC_SIGN_OUT auth flow. The account is expired only after that
     * re-authentication succeeds, in handleSignOutResult.
     */
    private fun showExpireDialog() {
        context?.let {
            MaterialAlertDialogBuilder(it)
                    .setTitle(R.string.expire)
                    .setMessage(R.string.expire_ment)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.expire) { _, _ -> startAuth(RC_SIGN_OUT) }
                    .create()
                    .show()
        }
    }

    private fun showLogoutDialog() {
        context?.let {
            MaterialAlertDialogBuilder(it)
                    .setTitle(R.string.logout)
                    .setMessage(R.string.logout_ment)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.logout) { _, _ ->
                        presenter?.signOut(requireContext())
                    }
                    .create()
                    .show()
        }
    }


    /**
     * On failure, a null idpResponse returns before any analytics are logged. Other failures show
     * a toast: for no network, for an unknown error, or with the error's own message.
     */
    private fun handleSignInResult(result: FirebaseAuthUIAuthenticationResult) {
        val idpResponse = result.idpResponse
        if (result.resultCode == Activity.RESULT_OK) {
            // 로그인 성공
            presenter?.syncUserData()
        } else {
            // 로그인 실패
            if (idpResponse == null) {
                return
            }
            HLog.e("skinny-", logTag, "auth error : ${idpResponse.error}")
            // Sign in failed. If response is null the user canceled the
            // sign-in flow using the back button. Otherwise check
            // response.getError().getErrorCode() and handle the error.
            val code = idpResponse.error?.errorCode
            if (code != null && code == ErrorCodes.NO_NETWORK) {
                showToast(R.string.error__no_internet_dialog__msg)
            } else if (code != null && code == ErrorCodes.UNKNOWN_ERROR) {
                showToast(R.string.error__undefined_message)
            } else {
                showToast(idpResponse.error?.localizedMessage ?: "some Error ")
            }
        }
        // Analytics record success as 1 or 0. A new user is logged as SIGN_UP with the provider.
        // Everyone else is logged as LOGIN, with unknown-provider when the response or provider
        // type is missing or reading it throws.
        val success = if (result.resultCode == Activity.RESULT_OK) 1L else 0L
        if (idpResponse != null && idpResponse.isNewUser) {
            analytics?.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundleOf(
                    FirebaseAnalytics.Param.METHOD to idpResponse.providerType,
                    "success" to success
            ))
        } else {
            val method = try {
                idpResponse?.providerType ?: "unknown-provider"
            } catch (e: Exception) {
                "unknown-provider"
            }
            analytics?.logEvent(FirebaseAnalytics.Event.LOGIN, bundleOf(
                    FirebaseAnalytics.Param.METHOD to method,
                    "success" to success
            ))
        }
    }

    /**
     * On success with both a user session and a presenter, the presenter expires the account and
     * the method returns; otherwise a not-logged-in toast is shown. On failure, only no-network
     * and unknown errors get a toast, other errors are just logged, and a null response returns
     * silently.
     */
    private fun handleSignOutResult(result: FirebaseAuthUIAuthenticationResult) {
        val idpResponse = result.idpResponse
        if (result.resultCode == Activity.RESULT_OK) {
            // 로그인 성공
            val userSession = user
            if (userSession != null) {
                val currentPresenter = presenter
                if (currentPresenter != null) {
                    currentPresenter.expireAuth()
                    return
                }
            }
            requireContext().toast(getString(R.string.mypage__not_loggined))
        } else {
            // 로그인 실패
            if (idpResponse == null) {
                return
            }
            HLog.e("skinny-", logTag, "auth error : ${idpResponse.error}")
            // Sign in failed. If response is null the user canceled the
            // sign-in flow using the back button. Otherwise check
            // response.getError().getErrorCode() and handle the error.
            if (idpResponse.error != null && idpResponse.error?.errorCode == ErrorCodes.NO_NETWORK) {
                showToast(R.string.error__no_internet_dialog__msg)
            }
            if (idpResponse.error != null && idpResponse.error?.errorCode == ErrorCodes.UNKNOWN_ERROR) {
                showToast(R.string.error__undefined_message)
            }
        }
    }

    companion object {
        /**
         * Compared only inside startAuth, to pick the providers and the launcher; they are not
         * passed to the Activity Result API.
         */
        private const val RC_SIGN_IN = 1234
        private const val RC_SIGN_OUT = 1238

        private val timeSheetTag = StringUtil.constant("time-sheet")

        fun newInstance(): MyPageFragment {
            return MyPageFragment()
        }

    }
}
