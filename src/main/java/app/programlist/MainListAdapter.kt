/*
 * A feed adapter tied to the main list's native ad unit that counts its program cards, returning
 * zero when none exist.
 */
package app.programlist

import app.monetization.AdMobUnit
import app.ads.FeedAdapter
import app.feed.CardType

class MainListAdapter : FeedAdapter(AdMobUnit.NativeMainList.id) {

    fun getProgramsSize(): Int {
        val cards = cardsByType
        return cards[CardType.Program]?.size ?: 0
    }

}
