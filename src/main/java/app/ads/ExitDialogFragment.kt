/*
 * A confirmation dialog with an AdMob banner. The Builder puts the message and the button label
 * into the arguments and the action into a field. onCreateView reads them back, makes both buttons
 * dismiss the dialog, and loads a medium-rectangle banner into adContainer.
 */
package app.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.monetization.AdHelper
import app.monetization.AdMobUnit
import app.ui.binding.ExitDialogBinding
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Asks before leaving, with a banner above the message. The positive action is held only in a
 * field, like EditProgramTitleDialog's callback.
 */
class ExitDialogFragment : DialogFragment() {

    private var onPositive: (() -> Unit)? = null

    class Builder {
        private var message: String? = null
        private var positiveLabel: String? = null
        private var onPositive: (() -> Unit)? = null

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(label: String, onClick: () -> Unit) = apply {
            positiveLabel = label
            onPositive = onClick
        }

        fun build(): ExitDialogFragment {
            val dialog = ExitDialogFragment()
            // The strings travel in the arguments Bundle, which the fragment keeps when it is
            // recreated.
            dialog.arguments = Bundle().apply {
                putString(EXTRA_MESSAGE, message)
                putString(EXTRA_POSITIVE, positiveLabel)
            }
            dialog.onPositive = onPositive
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ExitDialogBinding.inflate(inflater, container, false)
        // A null message or label leaves the text that the layout already defines.
        arguments?.getString(EXTRA_MESSAGE)?.let { binding.exitMessageTv.text = it }
        arguments?.getString(EXTRA_POSITIVE)?.let { binding.btnOk.text = it }
        binding.btnOk.setOnClickListener {
            // The dialog is dismissed before the action runs, so the action starts with the dialog
            // already closing.
            dismiss()
            onPositive?.invoke()
        }
        binding.btnCancel.setOnClickListener { dismiss() }

        // The banner is created in code each time the view is created, so every showing makes a
        // new ad request.
        val adView = AdView(inflater.context)
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView.adUnitId = AdMobUnit.BannerExit.id
        binding.adContainer.addView(adView)
        adView.loadAd(AdHelper.googleAdRequest())
        return binding.root
    }

    companion object {
        private const val EXTRA_MESSAGE = "exit-message"
        private const val EXTRA_POSITIVE = "exit-positive"
    }
}
