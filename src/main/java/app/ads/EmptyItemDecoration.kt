/*
 * An item decoration that overrides nothing, so it adds no offsets or drawing.
 */
package app.ads

import androidx.recyclerview.widget.RecyclerView

class EmptyItemDecoration internal constructor() : RecyclerView.ItemDecoration()
