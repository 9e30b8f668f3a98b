/*
 * Launches the caller's Intent unchanged and wraps the result code and returned Intent in an
 * ActivityResult without conversion.
 */
package activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    companion object {
        const val EXTRA_ACTIVITY_OPTIONS_BUNDLE: String ="androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE"
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        // The input already is the Intent to launch, so context is unused.
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
