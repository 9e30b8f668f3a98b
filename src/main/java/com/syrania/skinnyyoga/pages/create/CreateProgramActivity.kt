/*
 * Lets the user build a program as an ordered stack of clips, either new or by editing a stored
 * one. The program id read from the launch intent in onCreate picks the mode: negative means
 * create, positive means edit, and in edit mode initContent loads the stored program into the
 * stack adapter. Tapping a catalogue clip or swiping a stack item changes the stack, and each
 * change refreshes the total time and the empty-state guide. Save opens a title dialog whose
 * submit checks the title, builds or updates a Program and inserts it through the repository; on
 * success the screen sets RESULT_OK and closes, either at once or after an interstitial.
 */
package com.syrania.skinnyyoga.pages.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Clip
import com.syrania.skinnyyoga.model.Program
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melraro.and.base.TypedCallback
import com.melraro.and.mvp.MvpContract
import com.melraro.and.utils.HLog
import com.melraro.and.utils.setVisible
import com.melraro.and.utils.TimeUtil
import com.melraro.and.utils.UiUtil
import app.monetization.AnalyticsLogger
import app.monetization.ResultCallback
import app.ads.ExitDialogFragment
import app.ads.SwipeToDeleteCallback
import app.base.BaseAdActivity
import app.clip.ClipAdapter
import app.clip.StackAdapter
import app.clip.EditProgramTitleDialog
import app.clip.StackItem
import app.ui.binding.CreateProgramBinding

class CreateProgramActivity : BaseAdActivity() {
    /**
     * Negative means a program is being created; a positive value is the id of the stored program
     * being edited. It is read from the intent in onCreate and replaced with a clock-based id when
     * a new program is first saved.
     */
    private var programId: Long = -1L
    private lateinit var binding: CreateProgramBinding
    /**
     * Prefilled into the title dialog. It is loaded from the stored program when editing, and
     * every dialog submit overwrites it, including a submit that then fails the blank check.
     */
    private var programTitle: String = ""
    /**
     * Built in initContent; handleExit shows nothing while it is still null.
     */
    private var exitDialog: ExitDialogFragment? = null
    private lateinit var stackAdapter: StackAdapter

    private val crashlytics: FirebaseCrashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    /**
     * Ends the screen when the ad closes; saveProgram relies on this, because it skips its own
     * finish() when showInterstitialAd returns true.
     */
    override fun onInterstitialClosed() {
        finish()
    }

    private val saveClickListener = View.OnClickListener {
        onSaveClicked(it)
    }

    private val clipClickCallback: (Clip) -> Unit = {
        HLog.d("skinny-", className, "onItemClick " + it.id)
        addClip(StackItem(it.id, it.titleResId))
    }

    /**
     * Caps the stack at 90 items: with 89 items the clip is added, with 90 only the toast appears.
     */
    private fun addClip(item: StackItem) {
        if (stackAdapter.getItemCount() >= 90) {
            Toast.makeText(this, R.string.create__sorry_overclip, Toast.LENGTH_LONG).show()
        } else {
            stackAdapter.addItem(item)
        }
    }

    /**
     * All or nothing: with 85 items a list of 5 is added (total 90), while a list of 6 is rejected
     * whole with the same toast.
     */
    private fun addClips(list: List<StackItem>) {
        if (stackAdapter.getItemCount() + list.size > 90) {
            Toast.makeText(this, R.string.create__sorry_overclip, Toast.LENGTH_LONG).show()
        } else {
            stackAdapter.addItems(list)
        }
    }

    private fun getClipList(): List<StackItem> {
        return stackAdapter.clipList
    }

    /**
     * An empty stack stops here; otherwise the title dialog carries the save on through
     * titleSubmitCallback.
     */
    private fun onSaveClicked(v: View) {
        if (getClipList().isEmpty()) {
            Toast.makeText(this, R.string.create__sorry_nothing_add_clip, Toast.LENGTH_LONG).show()
            return
        }
        showBuildProgramDialog()
    }

    private fun isNewProgram(): Boolean {
        return programId < 0
    }

    /**
     * The tag is the one handleExit shows the exit dialog with, so this detects only that dialog.
     */
    private fun isExitDialogShowing(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("dialog-exit")
        return fragment != null && fragment.isAdded
    }

    /**
     * Runs on the dialog's positive button. It copies the clip ids in stack order at that moment,
     * so the stored order matches what the user arranged.
     */
    private val titleSubmitCallback: TypedCallback<String> = object : TypedCallback<String> {
        override fun call(title: String) {
            val clipIds = ArrayList<String>(getClipList().size)
            for (item in getClipList()) {
                clipIds.add(item.clipId)
            }
            programTitle = title
            validateAndSave(clipIds)
        }
    }

    /**
     * A blank title (empty or whitespace only) stops here with a toast and stores nothing. Running
     * time is computed before branching, so both paths store the same value. On the new path, if
     * getUser() or its me() yields null, the method returns with no message.
     */
    private fun validateAndSave(clipIds: List<String>) {
        if (programTitle.isBlank()) {
            val msg = getString(R.string.create__please_write_meta_info)
            UiUtil.toast(this, msg).show()
            return
        }
        val repository = getRepository()

        val isNew = isNewProgram()
        val runningTime = repository.calculateRunningTime(clipIds)
        if (isNew) {
            val user = getUser() ?: return
            val me = user.me() ?: return
            val now = System.currentTimeMillis()
            val created = System.currentTimeMillis()
            val userId = me.userId
            // The new id comes from the clock, e.g. now = 1,700,000 gives 1,700,100. It is
            // positive, so isNewProgram() is false from here on unless the save fails, and a later
            // title submit in this screen takes the getProgram branch.
            programId = now + 100
            val program = Program(
                programTitle,
                programId,
                userId,
                created,
                ArrayList(clipIds),
                "",
                false,
                0,
                0,
                HashMap(),
                runningTime
            )
            // Issued before the insert, so it does not wait for insertProgram's result.
            repository.setMyHeartProgram(userId, programId, true)
            saveProgram(program)
        } else {
            // Edit path: reloads the stored program so that fields this screen does not edit are
            // kept, replaces only the clip list, title and running time, and saves with isNew
            // false. A null result gives an error toast and a Crashlytics log, and the screen
            // stays open.
            repository.getProgram(programId, object : ResultCallback<Program> {
                override fun onResult(result: Program?, e: Throwable?) {
                    if (result != null) {
                        result.clipIdList = clipIds
                        result.title = programTitle
                        result.runningTime = runningTime
                        saveProgram(result, false)
                    } else {
                        showToast("오류로 인해 기존 프로그램을 수정하지 못했습니다.")
                        crashlytics.log("기존 프로그램 수정 오류!!!!")
                    }
                }
            })
        }
    }

    /**
     * isNew defaults to true, so the create call in validateAndSave omits it and the edit path
     * passes false. On success the toast and analytics event follow isNew, and 50 points are added
     * under the program's pid only for new programs; for those, the pid is the clock-based
     * programId.
     */
    fun saveProgram(program: Program, isNew: Boolean = true) {
        val repository = getRepository()
        HLog.d("skinny-", className, "saveProgram " + program + " / isNew: " + isNew)
        repository.insertProgram(program, object : ResultCallback<Long> {
            override fun onResult(id: Long?, e: Throwable?) {
                // If no id comes back, the user is told, the screen stays open and the result stays
                // RESULT_CANCELED, as set in onStart.
                if (id == null) {
                    // A new program that was not stored stays new, so the next submit tries again.
                    if (isNew) programId = -1L
                    showToast(R.string.error__undefined_message)
                    return
                }
                if (isNew) {
                    Toast.makeText(applicationContext, R.string.done_make_new_program, Toast.LENGTH_SHORT).show()
                    AnalyticsLogger.instance.programCreated(program.title, program.clipIdList.size, program.runningTime)
                } else {
                    Toast.makeText(applicationContext, R.string.done_modify_program, Toast.LENGTH_SHORT).show()
                    AnalyticsLogger.instance.programModified(program.title, program.clipIdList.size, program.runningTime)
                }
                if (isNew) { //신규 생성일때만 Point 적립
                    repository.addPoint(program.pid, 50)
                }
                setResult(Activity.RESULT_OK)
                HLog.d("skinny-", className, "isInterstitialOpened=" + getAdShowing())
                // If no interstitial is shown, the screen finishes right away; otherwise
                // onInterstitialClosed finishes it.
                if (!showInterstitialAd()) {
                    finish()
                }
            }
        })
    }

    /**
     * isCreation follows the sign of programId, so after a successful first save a reopened dialog
     * would treat the program as existing.
     */
    private fun showBuildProgramDialog() {
        val builder = EditProgramTitleDialog.Builder()
        builder.programTitle = programTitle
        builder.isCreation = isNewProgram()
        builder.onClickPositive = titleSubmitCallback
        builder.build().show(supportFragmentManager, "build-program-dialog")
    }

    /**
     * Subscribers leave without being asked; everyone else gets the confirmation dialog, and its
     * positive button finishes the screen.
     */
    private fun handleExit() {
        if (getPreference().isSubscribing()) {
            finish()
        } else {
            exitDialog?.show(supportFragmentManager, "dialog-exit")
        }
    }

    private fun showTotalTime(clipIdList: ArrayList<String>) {
        val repository = getRepository()
        var totalTime = 0
        for (clipId in clipIdList) {
            val clip = repository.getClip(clipId)
            totalTime += clip!!.runningTime
        }
        binding.appbarTime.text = TimeUtil.getTimeDiffFormat((totalTime.toLong() * 1000))
    }

    /**
     * Passed to StackAdapter as its change callback. It posts the refresh to the main thread, so
     * the views are updated there whichever thread the adapter calls from.
     */
    private fun updateTotalTime() {
        runOnUiThread { updateGuideVisibility(this) }
    }

    /**
     * stackAdapter is lateinit and is created here, so clip taps, saves and guide refreshes depend
     * on this having run.
     */
    override fun initContent() {
        val allClips = getRepository().getAllClips()
        val clipAdapter = ClipAdapter(this, allClips, clipClickCallback)
        binding.playRecycler.adapter = clipAdapter
        binding.playRecycler.layoutManager = LinearLayoutManager(this)
        binding.playRecycler.addItemDecoration(clipAdapter.itemDecoration)

        stackAdapter = StackAdapter(this) { updateTotalTime() }
        binding.makingRecyclerView.adapter = stackAdapter
        binding.makingRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.makingRecyclerView.setHasFixedSize(true)
        binding.makingRecyclerView.addItemDecoration(stackAdapter.itemDecoration)
        val callback = SwipeToDeleteCallback(this, stackAdapter)

        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.makingRecyclerView)

        // The exit prompt wording depends on whether an existing program is being edited.
        val exitMessage = if (programId > 0) getString(R.string.ask__canel_modification) else getString(R.string.ask__cancel_making_program)
        exitDialog = ExitDialogFragment.Builder().setMessage(exitMessage).setPositiveButton("네") {
            finish()
        }.build()
        binding.appbarExit.setOnClickListener {
            onExitClicked(it)
        }

        //고칠 때
        if (programId > 0) {

            val repository = getRepository()
            showProgressMsg()
            val allClipsClone: List<Clip> = repository.getAllClips()
            // A progress message stays up until the callback ends. Each stored id is matched
            // against the catalogue fetched just above, and the clips then go through addClips, so
            // a stored list longer than 90 is rejected whole.
            repository.getProgram(programId, object : ResultCallback<Program> {
                override fun onResult(program: Program?, e: Throwable?) {
                    if (program != null) {
                        programId = program.pid
                        programTitle = program.title
                        val clipIdList = program.clipIdList
                        val clips = ArrayList<Clip>(clipIdList.size)
                        for (clipId in clipIdList) {
                            val origin = allClipsClone.first {
                                it.id == clipId
                            }
                            clips.add(origin)
                        }
                        val items = ArrayList<StackItem>(clips.size)
                        for (clip in clips) {
                            items.add(StackItem(clip.id, clip.titleResId))
                        }
                        addClips(items)
                    } else {
                        if (e != null) {
                            crashlytics.recordException(e)
                        }
                        val msg = getString(R.string.can_not_find_program)
                        showToast(msg)
                    }
                    hideProgressMsg()
                }
            })
        }
        val btnSave = binding.btnSave
        btnSave.setOnClickListener(saveClickListener)
        // The button label follows the same create/edit split as isNewProgram.
        if (programId < 0) {
            btnSave.setText(R.string.create__create)
        } else {
            btnSave.setText(R.string.create__save)
        }
        // The interstitial that saveProgram shows before finishing.
        loadInterstitialAd()
    }

    override fun getPresenter(): MvpContract.Presenter? {
        return null
    }

    /**
     * While the exit dialog is up, back goes to default handling; otherwise handleExit applies its
     * subscription check.
     */
    override fun onBackPressed() {
        if (isExitDialogShowing()) {
            super.onBackPressed()
        } else {
            handleExit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CreateProgramBinding.inflate(getLayoutInflater())
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        getSupportActionBar()?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.setDisplayShowTitleEnabled(false)
        }
        val intent: Intent = getIntent()
        // A missing extra gives -1, which selects create mode.
        programId = intent.getLongExtra(EXTRA_PROGRAM_ID, -1L)
        binding.appbarTitle.text = ""
    }

    override fun onPause() {
        UiUtil.hideKeyboard(this)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        HLog.d("skinny-", className, "onStart")
        // Set on every start, so leaving without a successful save reports RESULT_CANCELED; only
        // saveProgram's success path sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    private fun onExitClicked(v: View) {
        handleExit()
    }

    companion object {
        private const val EXTRA_PROGRAM_ID = "extra-program-id"

        /**
         * SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
         * second one.
         */
        fun createIntent(context: Context, programId: Long?): Intent {
            val intent = Intent(context, CreateProgramActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra(EXTRA_PROGRAM_ID, programId)
            return intent
        }

        /**
         * Rebuilds the id list from the adapter by index, refreshes the total-time label, and
         * shows the guide only when the stack is empty.
         */
        private fun updateGuideVisibility(ac: CreateProgramActivity) {
            val adapter = ac.stackAdapter
            val clipIdList = ArrayList<String>(adapter.getItemCount())
            for (idx in 0 until adapter.getItemCount()) {
                clipIdList.add(adapter.getClipId(idx))
            }
            ac.showTotalTime(clipIdList)
            ac.binding.createGuide.setVisible(adapter.getItemCount() == 0)
        }
    }
}
