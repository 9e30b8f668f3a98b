/*
 * Immutable holder carrying one read-only syncing flag.
 */
package app.base

class ToggleState(val syncing: Boolean)
