/*
 * Shows a dialog with no title that cannot be cancelled, holding a message and a progress bar. Its
 * setters store values in fields, so anything set before onCreate is applied once the views exist.
 */
package com.melraro.and.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.melraro.and.R

class MessageProgressDialog(context: Context, message: String? = null) : Dialog(context) {

    private var progressBar: ProgressBar? = null
    private var textView: TextView? = null
    private var message: String? = message
    /**
     * These three setters touch the bar only after onCreate has found it. Earlier values stay in
     * the fields, and onCreate copies them over.
     */
    var maxProgress: Int = 100
        set(value) {
            field = value
            progressBar?.max = value
        }
    var progress: Int = 0
        set(value) {
            field = value
            progressBar?.progress = value
        }
    var isIndeterminate = true
        set(value) {
            field = value
            progressBar?.isIndeterminate = value
        }

    fun setMessage(message: String?) {
        this.message = message
        textView?.text = message
        // A null message hides the text view instead of leaving a blank line.
        textView?.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.quick__message_dialog)
        textView = findViewById(R.id.message)
        progressBar = findViewById(R.id.message_progressbar)
        setMessage(message)
        progressBar?.run {
            max = maxProgress
            progress = this@MessageProgressDialog.progress
            isIndeterminate = this@MessageProgressDialog.isIndeterminate
        }
        // Back presses and outside taps cannot dismiss it, so callers must dismiss it themselves.
        setCancelable(false)
    }
}
