/*
 * An overlay view that combines a loading bar, a message and a background. Its visibility is its
 * showing state, and every setter writes straight to the inflated child views.
 */
package com.melraro.and.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.melraro.and.R

class MessageProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context,attrs,defStyleAttr) {

    private val progressBar: ContentLoadingProgressBar
    private val bg: View
    private val textView: TextView
    var isBackClickable: Boolean = false
        set(value) {
            field = value
            // A clickable background swallows touches, so allowing back clicks turns that off and
            // lets touches pass to the views beneath.
            bg.isClickable = !value
        }

    val isIndeterminate: Boolean get() = progressBar.isIndeterminate
    val isShowing: Boolean get() = visibility == VISIBLE

    init {
        inflate(context, R.layout.quick__message_view, this)

        progressBar = findViewById(R.id.message_progressbar)
        textView = findViewById(R.id.message)
        bg = findViewById(R.id.background)
        // Set directly because the property setter does not run for the initial false value.
        bg.setClickable(true)
    }

    fun maxProgress(max: Int) {
        progressBar.max = max
    }

    fun progress(progress: Int) {
        progressBar.progress = progress
    }

    fun setIndeterminate(indeterminate: Boolean) {
        progressBar.isIndeterminate = indeterminate
    }

    fun setMessage(message: String?) {
        textView.text = message
    }

    fun setShowing(showing: Boolean) {
        // GONE rather than INVISIBLE, so the view takes no layout space while hidden. isShowing
        // reads this value back.
        visibility = if (showing) View.VISIBLE else View.GONE
    }
}
