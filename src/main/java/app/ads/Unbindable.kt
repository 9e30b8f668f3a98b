/*
 * Lets a view holder release its content when FeedAdapter detaches its view.
 */
package app.ads

interface Unbindable {

    fun unbind()
}
