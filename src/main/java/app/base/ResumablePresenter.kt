/*
 * One hook, viewResumed, for work that is redone on each resume.
 */
package app.base

/**
 * A presenter that acts again when its view comes back to the foreground.
 */
interface ResumablePresenter {
    fun viewResumed()
}
