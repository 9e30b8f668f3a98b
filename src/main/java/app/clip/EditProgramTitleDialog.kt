/*
 * Shows a dialog with one text field for a program title, used both to create a program and to
 * rename one. Builder puts the starting title and the creation flag into the fragment arguments
 * and gives the positive callback straight to the instance. onViewCreated reads the arguments back
 * to fill the field and label the submit button. The submit button and the keyboard's done action
 * both go through submit, which trims the text, shows an error when it is empty and otherwise
 * passes it to the callback without dismissing.
 */
package app.clip

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.binding.CreateProgramDialogBinding
import com.syrania.skinnyyoga.R
import com.melraro.and.base.TypedCallback
import com.melraro.and.utils.HLog
import com.melraro.and.utils.StringUtil

class EditProgramTitleDialog : DialogFragment() {

    /**
     * The hex hash code keeps log lines from different dialog instances apart.
     */
    private val logTag = "EditProgramTitleDialog@${Integer.toHexString(hashCode())}"

    private var _binding: CreateProgramDialogBinding? = null
    /**
     * Throws if it is used before onCreateView or after _binding is cleared.
     */
    private val binding: CreateProgramDialogBinding get() = _binding!!

    private var creation = false
    private var onClickPositive: TypedCallback<in String>? = null

    //////////////////////////////////////////////////////////////////////////
    // Build Methods
    //////////////////////////////////////////////////////////////////////////
    class Builder {
        var programTitle: String? = null
        var isCreation = false
        var onClickPositive: TypedCallback<in String>? = null

        fun build(): EditProgramTitleDialog {
            val dialog = EditProgramTitleDialog()
            val args = Bundle()
            args.putString(EXTRA_TITLE, programTitle)
            args.putBoolean(EXTRA_CREATION, isCreation)
            dialog.arguments = args
            // Unlike the title and the flag, the callback is a plain field and is not part of the
            // arguments Bundle.
            dialog.onClickPositive = onClickPositive
            return dialog
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Override Methods
    //////////////////////////////////////////////////////////////////////////
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CreateProgramDialogBinding.bind(inflater.inflate(R.layout.dialog_create_program, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            titleEt.setText(arguments?.getString(EXTRA_TITLE))
            titleEt.setOnEditorActionListener(this@EditProgramTitleDialog::onEditorAction)

            arguments?.run {
                // Read before the submit label below is chosen; a missing key leaves it false.
                creation = getBoolean(EXTRA_CREATION, false)
            }

            submitBt.setText(if (creation) R.string.make_it else R.string.modify)
            submitBt.setOnClickListener(this@EditProgramTitleDialog::onSubmitClicked)
            cancelBt.setOnClickListener(this@EditProgramTitleDialog::onCancelClicked)
        }
    }

    private fun onEditorAction(tv: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit()
            // Returning true consumes the done action; other actions return false so the text
            // field handles them as usual.
            return true
        }
        return false
    }

    private fun onSubmitClicked(view: View) = submit()

    private fun onCancelClicked(view: View) = dismiss()

    private fun submit() {
        binding.run {
            val title = titleEt.text.toString().trim()
            HLog.d("skinny-", logTag, "clickDone")
            // Because title is already trimmed, this check and isNotBlank below agree: "   "
            // becomes empty, shows the error and skips the callback, while " Yoga " clears any
            // error and passes "Yoga".
            if (title.isEmpty()) {
                titleEtLayout.setError(requireContext().getString(R.string.please_write_subject))
            } else {
                titleEtLayout.setError(null)
            }

            if (title.isNotBlank()) {
                onClickPositive?.call(title)
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by Builder.build and onViewCreated.
         */
        var EXTRA_TITLE = StringUtil.constant("creating-title")
        var EXTRA_CREATION = StringUtil.constant("creating-new")
    }
}
