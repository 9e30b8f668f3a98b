/*
 * Pairs a clip id with the string resource of its title.
 */
package app.clip

import androidx.annotation.StringRes

data class StackItem(val clipId: String, @StringRes val titleResId: Int)
