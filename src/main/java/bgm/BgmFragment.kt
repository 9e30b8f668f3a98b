/*
 * Runs the background-music screen, with a list of tracks and a volume slider, and hands playback
 * and volume to a BgmPlayer presenter. On start it asks the resource manager which music files
 * still need downloading. It then fills the list, marking the saved track selected and the pending
 * files absent, and starts the presenter. A row click asks the presenter to select and play that
 * id, and releasing the slider sends the new volume. bgmAdapter is lateinit and created in
 * onViewReady, so the download-check callback relies on that having run first.
 */
package bgm

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.component.AppComponent
import app.base.BaseMvpFragment
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Bgm
import com.syrania.skinnyyoga.pages.bgm.BgmActionItem
import com.syrania.skinnyyoga.pages.download.DownloadFile
import com.google.android.material.slider.Slider
import com.melraro.and.app.QuickDialogFragment
import com.melraro.and.utils.StringUtil
import com.melraro.and.utils.isLive
import app.ui.binding.SettingBgmBinding
import app.download.DownloadSheetHolder

class BgmFragment : BaseMvpFragment<BgmPlayer>(), BgmView {

    private lateinit var bgmAdapter: BgmAdapter

    private var _binding: SettingBgmBinding? = null

    /**
     * Created on first use and needs an attached context, because requireContext throws otherwise.
     */
    override val presenter: BgmPlayer by lazy {
        BgmPlayer(
            this,
            exceptionHandler,
            requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        )
    }

    /**
     * Throws if read while _binding is null, so use it only after onCreateView has set it.
     */
    private val binding get() = _binding!!

    /**
     * Read from the arguments written by newInstance, and true when there are no arguments.
     */
    override var isSetting: Boolean = true
        private set

    /**
     * The exist flag is not used; every click goes straight to the presenter.
     */
    private fun onBgmItemSelected(bgmId: Int, exist: Boolean) {
        presenter.selectAndPlay(bgmId)
    }

    private fun onVolumeChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Shows the raw float, so a slider value of 45.0 reads "45.0%", while onViewReady writes
        // the stored int as "70%".
        binding.volumeTv.text = "$value%"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSetting = arguments?.getBoolean("isSetting") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingBgmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val activity = this.activity
        // Skips the list reload and presenter start when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing) return
        // With no preference, bgmId is 0, so only a track with id 0 starts out selected.
        val bgmId = preference?.bgmId ?: 0
        AppComponent.shared.resourceManager.allBgmDownloadFiles().run {
            AppComponent.shared.resourceManager.checkToDownload(this) { noneList ->
                bgmAdapter.setItems(Bgm.getList().map {
                    // A track is selected when its id equals bgmId. A track with id 0 or below
                    // always counts as present, whatever the download check returns.
                    val names = noneList.map { f -> f.name }
                    val fileName = it.fileNameResId?.let { resId -> getString(resId) } ?: ""
                    // an item counts as present unless its file is still waiting to be downloaded
                    BgmActionItem(
                        it,
                        bgmId == it.id,
                        it.id <= 0 || !names.contains(fileName)
                    )
                })
                // Started inside the callback, so playback begins only after the list has been
                // filled.
                presenter.start()
            }
        }
    }

    override fun onStop() {
        // Stops the presenter before the base class handles onStop.
        presenter.stop()
        super.onStop()
    }

    override fun alert(message: String) {
        // Returns without showing anything when the fragment has no context.
        val builder = QuickDialogFragment.BasicBuilder(context ?: return)
        builder.setMessage(message).setPositiveButton(R.string.confirm).build()
            .show(childFragmentManager, StringUtil.constant("bgm-alert"))
    }

    override fun startDownload(files: List<DownloadFile>) {
        // Does nothing unless the fragment is live and its activity implements
        // DownloadSheetHolder.
        if (isLive()) {
            (activity as? DownloadSheetHolder)?.startDownloadSheet(files)
        }
    }

    /**
     * Entry point that flips one row to present after its file arrives, matched by resolved file
     * name.
     */
    fun downloaded(name: String) {
        bgmAdapter.remarkDownloaded(name)
    }

    override fun onViewReady() {
        val context = requireContext()
        bgmAdapter = BgmAdapter(context, this::onBgmItemSelected)
        val layoutManager = LinearLayoutManager(context)

        binding.bgmListView.apply {
            isNestedScrollingEnabled = false
            this.setLayoutManager(layoutManager)
            this.addItemDecoration(DividerItemDecoration(this.context, layoutManager.orientation))
            this.adapter = bgmAdapter
        }

        // Falls back to 70 when there is no preference; the slider takes the same value as a
        // float.
        val volume = preference?.bgmVolume ?: 70
        binding.volumeTv.text = "$volume%"
        binding.slider.value = volume.toFloat()
        // The label follows every slider move, but the volume is sent only at 214, when the touch
        // ends.
        binding.slider.addOnChangeListener(this::onVolumeChanged)
        binding.slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                //no op
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // Truncates to Int, so 45.7 is sent as 45.
                presenter.selectVolume(slider.value.toInt())
            }
        })
    }

    fun stopPlay() {
        presenter.stop()
    }

    fun tryToPlay() {
        presenter.start()
    }

    companion object {

        fun newInstance(isSetting: Boolean = true): BgmFragment {
            val args = Bundle()
            args.putBoolean("isSetting", isSetting)
            val fragment = BgmFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
