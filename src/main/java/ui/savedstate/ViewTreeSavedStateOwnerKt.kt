package ui.savedstate

import android.view.View
import androidx.savedstate.R

/**
 * Return the nearest [SavedStateOwner] associated with this [View] by looking at this [View] and
 * then recursively at each parent.
 */
@get:JvmName("get")
val View.findViewTreeSavedStateOwner: SavedStateOwner?
    get() = generateSequence(this) { it.parent as? View }
            .mapNotNull { it.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateOwner }
            .firstOrNull()

/**
 * Set the [SavedStateOwner] associated with the current [View]. Any view hierarchy calling
 * [View.findViewTreeSavedStateOwner] from below this [View] will now be able to find this
 * [SavedStateOwner].
 */
@JvmName("set")
fun View.setViewTreeSavedStateOwner(owner: SavedStateOwner?) {
    // Passing null clears the tag, so lookups from below continue to the parents. A tag value that
    // is not a SavedStateOwner is skipped the same way.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
