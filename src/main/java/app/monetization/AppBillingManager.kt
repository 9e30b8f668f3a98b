/*
 * Acts as the signature checker for BillingManager: the lazily built billingManager receives this
 * object as its verifier. Each purchase is checked against publicKey, which is read from the cache
 * or, when it is null, assembled from four Firebase Remote Config values by fetchBaseKey and then
 * cached. One instance is shared per process through getInstance.
 */
package app.monetization

import android.app.Application

import com.android.billingclient.api.Purchase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melraro.and.utils.HLog
import com.melraro.billing.BillingManager
import com.melraro.billing.Security

import java.io.IOException

class AppBillingManager(private val application: Application):
    BillingManager.BillingVerification {
    /**
     * Includes the hex identity hash so log lines from different instances can be told apart.
     */
    private val tag = "AppBillingManager@${Integer.toHexString(hashCode())}"

    /**
     * Created on first access, passing this object so BillingManager calls verifyValidSignature on
     * it.
     */
    val billingManager by lazy { BillingManager.getInstance(application, this) }

    /**
     * Null until fetchBaseKey succeeds; after that it is reused for every verification.
     */
    var publicKey: String? = null

    companion object {
        /**
         * Volatile so a write made inside the synchronized block is seen by threads doing the
         * unlocked first read.
         */
        @Volatile
        private var INSTANCE: AppBillingManager? = null

        fun getInstance(application: Application): AppBillingManager {
            // Double-checked locking: the second null check keeps two threads that both passed the
            // first check from creating two instances. Later calls with a different Application
            // still get the first instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AppBillingManager(application).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Reads publicKey once into a local so the null check and the use see the same value.
     */
    override fun verifyValidSignature(purchase: Purchase, result: BillingManager.BillingVerificationResult) {
        val currentKey = publicKey
        if (currentKey == null) {
            // On a cache miss the result is reported asynchronously, after the Remote Config fetch
            // completes.
            fetchBaseKey { key ->
                if (key != null) {
                    result.onVerificationResult(purchase, verifySignature(key, purchase))
                }
            }
        } else {
            result.onVerificationResult(purchase, verifySignature(currentKey, purchase))
        }
    }

    fun fetchBaseKey(fetchResult: (String?) -> Unit) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // fetchAndActivate runs asynchronously; the listener fires once the task completes,
        // whether it succeeded or not.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                HLog.i("skinny-", tag, "remote config fetchAndActivate success")
                val m0 = remoteConfig.getString("kudok_base")

                val m1 = remoteConfig.getString("kudok1")
                val m2 = remoteConfig.getString("kudok2")
                val m3 = remoteConfig.getString("kudok3")

                // Joins the four values as m0/m1/m2m3: for the parts A, B, C and D the key is
                // A/B/CD.
                val newPublicKey = "$m0/$m1/$m2$m3"
                publicKey = newPublicKey

                HLog.d("skinny-", tag, "got BASE_64_ENCODED_PUBLIC_KEY")
                fetchResult(newPublicKey)
            } else {
                HLog.e("skinny-", tag, "failed to get BASE_64_ENCODED_PUBLIC_KEY")
                fetchResult(null)
            }
        }
    }

    // verifies the purchase signature with the BASE_64_ENCODED_PUBLIC_KEY
    private fun verifySignature(publicKey: String, purchase: Purchase): Boolean {
        // Only IOException is caught and turned into false; any other exception from
        // verifyPurchase propagates to the caller.
        return try {
            Security.verifyPurchase(publicKey, purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            HLog.e("skinny-", tag, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

}
