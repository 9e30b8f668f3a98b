/*
 * Entry activity that logs the launching intent's action, its data URI and that URI's path
 * segments. It then starts the splash screen, passing on only the intent extras and not the data.
 */
package com.syrania.skinnyyoga.pages

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrania.skinnyyoga.pages.splash.SplashActivity
import com.melraro.and.utils.HLog

class RouteActivity : AppCompatActivity() {

    private val logTag = "${RouteActivity::class.java.simpleName}@${Integer.toHexString(hashCode())}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HLog.i("skinny-", logTag, "onCreate")
        val action: String? = intent.action
        val data: Uri? = intent.data
        HLog.d("skinny-", logTag, "action: $action  /  data:  $data")
        // The path segments are logged only when the intent carries a data URI.
        data?.also {
            val paths = it.pathSegments
            HLog.d("skinny-", logTag, paths.joinToString())
        }
        startActivity(SplashActivity.createIntent(this, intent.extras))
    }

}
