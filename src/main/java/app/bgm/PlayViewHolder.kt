/*
 * Common base type for the clip rows and group header rows.
 */
package app.bgm

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class PlayViewHolder(view: View) : RecyclerView.ViewHolder(view)
