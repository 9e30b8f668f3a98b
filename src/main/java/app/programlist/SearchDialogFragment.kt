/*
 * A bottom-sheet dialog that collects a search text and returns it through setResult. The
 * keyboard's search action and the positive button both reach submitText. submitText trims the
 * input, shows an error when it is empty, and otherwise returns the text and BUTTON_POSITIVE, then
 * dismisses. SearchDialogBuilder sets the layout and buttons before the base build.
 */
package app.programlist

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import com.syrania.skinnyyoga.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melraro.and.app.QuickBottomSheetDialogFragment
import com.melraro.and.app.QuickDialog

class SearchDialogFragment : QuickBottomSheetDialogFragment() {
  private lateinit var textInput: TextInputEditText
  private lateinit var textLayout: TextInputLayout

  private fun submitText() {

    // The predicate strips every leading or trailing character at or below a space, control
    // characters included.
    val sText = textInput.text.toString().trim { it <= ' ' }
    if (sText.isEmpty()) {
      textLayout.error = "내용을 입력하세요"
    } else {
      textLayout.error = null
    }

    // Empty input leaves the dialog open with its error shown.
    if (sText.isNotEmpty()) {

      val result = Bundle()
      result.putString(EXTRA_TEXT, sText)
      // BUTTON_POSITIVE is the value onButtonClicked treats as search; the text goes back under
      // EXTRA_TEXT.
      result.putInt(QuickDialog.EXTRA_WHICH, QuickDialog.BUTTON_POSITIVE)
      setResult(Activity.RESULT_OK, result)
      // Dismissed only after the result is set, so the caller receives the text.
      dismiss()

    }
  }

  override fun initLayout(view: View) {
    super.initLayout(view)

    // Both lateinit fields are set here; submitText and onResume depend on initLayout having run.
    textInput = view.findViewById(R.id.text_input)
    textLayout = view.findViewById(R.id.text_layout)

    textInput.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        submitText()
        // Returning true consumes the search action; other actions keep their default handling.
        true
      } else {
        false
      }
    }

    // Opens the keyboard together with the dialog.
    dialog?.window?.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
  }

  override fun onButtonClicked(which: Int, code: Int, extra: Bundle?) {
    // The positive button goes through submitText, so empty input does not close the dialog; other
    // buttons keep the base behavior.
    if (which == QuickDialog.BUTTON_POSITIVE) {
      submitText()
    } else {
      super.onButtonClicked(which, code, extra)
    }
  }

  override fun onResume() {
    super.onResume()
    // Refocused on every resume, so typing can continue after returning.
    textInput.requestFocus()
  }

  class SearchDialogBuilder(context: Context) : QuickBottomSheetDialogFragment.Builder<SearchDialogFragment>(context) {
    override fun newInstance(): SearchDialogFragment {
      return SearchDialogFragment()
    }

    override fun build(): SearchDialogFragment {
      // This layout must contain text_input and text_layout for initLayout.
      setView(R.layout.dialog__search)
      setPositiveButton(R.string.search)
      setNegativeButton(R.string.cancel)
      return super.build()
    }
  }

  companion object {
    /**
     * The key under which the caller reads the submitted text.
     */
    const val EXTRA_TEXT = "s-text"
  }
}
