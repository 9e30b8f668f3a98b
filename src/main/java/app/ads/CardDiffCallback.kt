/*
 * An ad slot's id comes from its position, so a slot matches only a slot at the same position.
 * Program cards count as unchanged when their Program values are equal as data.
 */
package app.ads

import androidx.recyclerview.widget.DiffUtil
import app.feed.FeedItem

/**
 * Compares two feed lists: the same id is the same row, and an equal card needs no rebinding.
 */
class CardDiffCallback(private val oldCards: List<FeedItem>, private val newCards: List<FeedItem>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldCards.size

    override fun getNewListSize() = newCards.size

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = oldCards[oldPosition].id == newCards[newPosition].id

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = oldCards[oldPosition] == newCards[newPosition]
}
