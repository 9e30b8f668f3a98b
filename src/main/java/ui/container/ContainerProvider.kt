package ui.container

import android.view.View

/**
 * Exposes a single View for implementers to supply as their container.
 */
interface ContainerProvider {
    val containerView: View
}
