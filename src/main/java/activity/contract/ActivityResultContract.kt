/*
 * Maps a typed input to a launch Intent, and a result code plus returned Intent to an output; by
 * default no synchronous result is offered.
 */
package activity.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I : Any, O> {
    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    open fun getSynchronousResult(context: Context, input: I): SyncResult<O>? {
        return null
    }

    class SyncResult<T>(val value: T)

}
