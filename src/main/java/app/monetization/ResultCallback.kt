/*
 * Generic callback receiving a nullable result and a nullable error together.
 */
package app.monetization

interface ResultCallback<T> {
    fun onResult(result: T?, error: Throwable?)
}
