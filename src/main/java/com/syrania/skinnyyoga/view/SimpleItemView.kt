/*
 * Builds a list row by inflating item__simple_view into this LinearLayout and binding its icon,
 * title, accessory and checkbox children. Styled attributes are applied through the public
 * setters, so XML and code take the same path. The checkbox is exposed directly so callers can
 * read it or attach listeners.
 */
package com.syrania.skinnyyoga.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.setVisible

class SimpleItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val icon: ImageView
    private val title: TextView
    private val accessory: TextView
    val checkBox: CheckBox

    init {
        View.inflate(context, R.layout.item__simple_view, this)

        this.icon = findViewById(R.id.icon)
        this.title = findViewById(R.id.title)
        this.accessory = findViewById(R.id.accessory)
        this.checkBox = findViewById(R.id.checkbox)

        // A missing attribute reads as a -1 icon, null texts or a hidden checkbox.
        val styled = context.theme.obtainStyledAttributes(attrs, R.styleable.SimpleItemView, defStyle, 0)
        this.setIcon(styled.getResourceId(R.styleable.SimpleItemView_icon, -1))
        this.setTitle(styled.getString(R.styleable.SimpleItemView_title))
        this.setAccessory(styled.getString(R.styleable.SimpleItemView_accessory))
        this.setCheckboxVisible(styled.getBoolean(R.styleable.SimpleItemView_checkbox, false))

        styled.recycle()
    }

    fun setAccessory(text: CharSequence?) {
        this.accessory.text = text
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden checkbox takes no room in the row.
     */
    fun setCheckboxVisible(shouldVisible: Boolean) {
        if (shouldVisible) {
            checkBox.visibility = View.VISIBLE
        } else {
            checkBox.visibility = View.GONE
        }
    }

    /**
     * An id of 0 or below hides the icon. A valid id only sets the drawable and does not change
     * visibility, so use setIconVisible to show an icon hidden earlier.
     */
    fun setIcon(iconResId: Int) {
        if (iconResId > 0) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, iconResId))
        } else {
            icon.setVisible(false)
        }
    }

    fun setIconVisible(visible: Boolean) {
        icon.setVisible(visible)
    }

    /**
     * A null text leaves the title empty.
     */
    fun setTitle(text: CharSequence?) {
        title.text = text
    }
}
