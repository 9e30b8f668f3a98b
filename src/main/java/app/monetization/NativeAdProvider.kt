/*
 * Supplies a Google native ad for a list position, or null.
 */
package app.monetization

import com.google.android.gms.ads.nativead.NativeAd

interface NativeAdProvider {
    fun getAd(position: Int) : NativeAd?
}
