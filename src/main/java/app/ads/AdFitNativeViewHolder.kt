/*
 * Loads and shows an AdFit native ad in a RecyclerView row. The row's views are registered once as
 * an AdFitNativeAdLayout, and every bind starts a new load whose result is bound into that layout.
 * create inflates the row without attaching it to the parent, as RecyclerView expects.
 */
package app.ads

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.monetization.AdHelper
import app.monetization.KakaoAdUnit
import app.ui.binding.AdFitNativeItemBinding
import com.kakao.adfit.ads.na.AdFitNativeAdBinder
import com.kakao.adfit.ads.na.AdFitNativeAdLayout
import com.kakao.adfit.ads.na.AdFitNativeAdLoader
import com.melraro.and.utils.HLog

/**
 * A Kakao AdFit native ad in a feed slot; it loads its own ad.
 */
class AdFitNativeViewHolder(private val binding: AdFitNativeItemBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Built once per holder, so every ad that loads binds into the same title, profile, media and
     * call-to-action views.
     */
    private val adLayout = AdFitNativeAdLayout.Builder(binding.containerView)
        .setTitleView(binding.titleTextView)
        .setProfileIconView(binding.profileIconView)
        .setProfileNameView(binding.profileNameTextView)
        .setMediaView(binding.mediaView)
        .setCallToActionButton(binding.callToActionButton)
        .build()

    fun bind() {
        // Each call creates a new loader for the NATIVE_LIST unit, so binding the row again
        // requests another ad.
        AdFitNativeAdLoader.create(itemView.context, KakaoAdUnit.NATIVE_LIST.id)
            .loadAd(AdHelper.adfitAdRequest(), object : AdFitNativeAdLoader.AdLoadListener {
                override fun onAdLoaded(binder: AdFitNativeAdBinder) = binder.bind(adLayout)

                override fun onAdLoadError(errorCode: Int) {
                    // A failed load is only logged, with AdHelper turning the error code into a
                    // reason.
                    HLog.e("skinny-", "AdFitNativeViewHolder", AdHelper.getAdfitErrorReason(errorCode))
                }
            })
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): AdFitNativeViewHolder =
            AdFitNativeViewHolder(AdFitNativeItemBinding.inflate(inflater, parent, false))
    }
}
