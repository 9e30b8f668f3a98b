/*
 * Shows an HTML message in a WebView inside an alert dialog whose confirm button dismisses it.
 * newInstance stores the text in the fragment arguments under "message", and onCreateDialog reads
 * it back from there, so it survives the fragment being re-created.
 */
package app.ads

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.syrania.skinnyyoga.R

class MessageDialogFragment : DialogFragment() {

    companion object {

        fun newInstance(message: String): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            val args = Bundle()
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = arguments?.getString("message") ?: ""

        val webView = WebView(requireContext())
        // With a null base URL, the message is rendered as HTML in UTF-8, with no page origin.
        webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null)

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setPositiveButton(R.string.confirm) { _, _ -> dismiss() }
        alertDialogBuilder.setView(webView)

        return alertDialogBuilder.create()
    }
}
