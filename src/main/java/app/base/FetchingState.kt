/*
 * Carries a single flag that tells whether a fetch is in progress.
 */
package app.base

class FetchingState (val fetching: Boolean)
