/*
 * Shows a bottom sheet for choosing background music and setting its volume, started with a volume
 * and a list of action items read from its arguments. The list is filled only once the resource
 * manager's download check reports which files are still missing, and each item is marked
 * accordingly. Choices reach the caller through the listener: a selection is reported on each tap,
 * while volume is reported only when a slider drag ends. The percentage label follows the slider
 * continuously.
 */
package app.bgm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bgm.BgmAdapter
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.bgm.BgmActionItem
import com.google.android.material.slider.Slider
import com.melraro.and.app.QuickBottomSheetDialogFragment
import com.melraro.and.utils.UiUtil
import app.component.AppComponent

class BgmSetupSheet : QuickBottomSheetDialogFragment() {
    interface BgmSetupListener {
        fun onBgmSelected(position: Int)
        fun onVolumeSelected(volume: Int)
    }

    private lateinit var volumeTv: TextView
    lateinit var bgmAdapter: BgmAdapter
    var listener: BgmSetupListener? = null

    /**
     * Changes only the label, so dragging does not notify the listener.
     */
    private fun updateVolumeText(slider: Slider, value: Float, fromUser: Boolean) {
        volumeTv.text = "${value.toInt()}%"
    }

    override fun initLayout(view: View) {
        // Defaults to 50 only when there are no arguments; a bundle lacking the key yields 0 from
        // getInt.
        val volume = arguments?.getInt(EXTRA_VOLUME) ?: 50
        val actionItems = arguments?.getParcelableArrayList<BgmActionItem>(EXTRA_ITEMS) ?: emptyList()

        volumeTv = view.findViewById<TextView>(R.id.volume_tv).also {
            it.text = "$volume%"
        }

        // The position is always reported first; if the item's file is absent, the sheet also
        // shows a toast and closes. Without an attached context the tap is ignored, including the
        // listener call.
        bgmAdapter = BgmAdapter(requireContext()) { position, exists ->
            val context = context ?: return@BgmAdapter
            listener?.onBgmSelected(position)
            if(!exists){
                UiUtil.toast(context, R.string.need__download_bgm_file).show()
                dismiss()
            }
        }
        LinearLayoutManager(context).also { linearLayoutManager ->
            val recyclerView = view.findViewById<RecyclerView>(R.id.bgm_list_view)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.adapter = bgmAdapter
            recyclerView.addItemDecoration(DividerItemDecoration(context, linearLayoutManager.orientation))
            ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        }

        AppComponent.shared.resourceManager.allBgmDownloadFiles().let { bgmDownloadFiles ->
            AppComponent.shared.resourceManager.checkToDownload(bgmDownloadFiles) { downloadNeededFiles ->
                val downloadedNameList = downloadNeededFiles.map { it.name }
                // an item whose file is still to be downloaded is marked as not existing
                val actionItemsWithDownloadNeeds = actionItems.map { actionBgmItem ->
                    val bgmFileName = actionBgmItem.bgm.fileNameResId?.let { getString(it) } ?: ""
                    // Items with id 0 or below never need a download; others need one only when
                    // their file name is in the list the check returned.
                    val needDownload = actionBgmItem.bgm.id > 0 && downloadedNameList.contains(bgmFileName)
                    BgmActionItem(actionBgmItem.bgm, actionBgmItem.isSelected, !needDownload)
                }
                // Replaces whatever the adapter held before the check finished.
                bgmAdapter.setItems(actionItemsWithDownloadNeeds)
            }
        }

        view.findViewById<Slider>(R.id.slider).also { slider ->
            slider.value = volume.toFloat()
            slider.addOnChangeListener { slider, value, fromUser ->
                updateVolumeText(slider , value, fromUser)
            }
            slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                }

                override fun onStopTrackingTouch(slider: Slider) {
                    // The float value is truncated, so 37.6 is sent as 37.
                    listener?.onVolumeSelected(slider.value.toInt())
                }
            })
        }
    }

    /**
     * The layout must provide volume_tv, bgm_list_view and slider for initLayout's lookups.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.sheet_bgm_setup, container, false)

    companion object {
        const val EXTRA_VOLUME = "bgm-volume"
        const val EXTRA_ITEMS = "bgm-action-items"
    }
}
