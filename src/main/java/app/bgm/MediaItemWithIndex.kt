/*
 * Pairs an ExoPlayer media item with its index in a list.
 */
package app.bgm

import com.google.android.exoplayer2.MediaItem

data class MediaItemWithIndex(val item: MediaItem, val position: Int)
