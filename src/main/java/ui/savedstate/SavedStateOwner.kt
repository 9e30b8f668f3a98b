/*
 * Combines lifecycle access with a saved-state registry in one owner type for views.
 */
package ui.savedstate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

interface SavedStateOwner : LifecycleOwner {
    override val lifecycle: Lifecycle
    val savedStateRegistry: SavedStateRegistry
}
