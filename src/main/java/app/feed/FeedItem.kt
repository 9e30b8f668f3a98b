/*
 * Each feed row carries a stable id for diffing. A program card uses its program's pid, and an ad
 * slot derives a negative id from its position.
 */
package app.feed

import com.syrania.skinnyyoga.model.Program

/**
 * The card types of the program feed. The value is the RecyclerView view type.
 */
enum class CardType(val value: Int) {
    Program(0),
    GgAd(1),
    AdfitAd(2)
}

/**
 * One row of the program feed: a program card or a slot for a native ad.
 */
sealed class FeedItem(val type: CardType) {
    abstract val id: Long

    data class ProgramCard(val program: Program) : FeedItem(CardType.Program) {
        override val id: Long get() = program.pid
        val pid: Long get() = program.pid

        /**
         * True only when the hearts map holds true for this user; a missing entry counts as not
         * hearted.
         */
        fun isMyHeartProgram(userId: String): Boolean = program.hearts[userId] == true
    }

    data class AdSlot(val position: Int) : FeedItem(CardType.GgAd) {
        /**
         * Position 0 gives -1 and position 5 gives -6, so slot ids are negative and differ from
         * any pid of zero or more.
         */
        override val id: Long get() = -1L - position
    }
}

/**
 * A sponsor banner at the head of the main list.
 */
data class HeadAd(val adId: String, val url: String, val link: String?, val sponsor: Boolean, val priority: Int)
