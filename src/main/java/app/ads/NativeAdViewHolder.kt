/*
 * Binds an AdMob NativeAd into a row whose root view is a NativeAdView. The headline and media
 * views are registered with it once, in init. bind then sets the text and hands the ad over.
 * createSmall inflates the small native-ad layout.
 */
package app.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.syrania.skinnyyoga.R

/**
 * An AdMob native ad in a feed slot: its headline and its media.
 */
class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast throws if the inflated layout's root is not a NativeAdView.
     */
    private val adView = itemView as NativeAdView
    private val headline: TextView = itemView.findViewById(R.id.ad_headline)

    init {
        adView.headlineView = headline
        adView.mediaView = itemView.findViewById<MediaView>(R.id.ad_media)
    }

    /**
     * A null ad leaves the slot empty until an ad arrives.
     */
    fun bind(ad: NativeAd?) {
        headline.text = ad?.headline
        adView.setNativeAd(ad)
    }

    companion object {
        fun createSmall(inflater: LayoutInflater, parent: ViewGroup): NativeAdViewHolder =
            NativeAdViewHolder(inflater.inflate(R.layout.item__native_ad_small, parent, false))
    }
}
