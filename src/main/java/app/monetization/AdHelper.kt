/*
 * Builds ad requests for the Google Mobile Ads and Kakao AdFit SDKs, starts the Google SDK, and
 * turns each SDK's numeric error codes into readable text. init starts MobileAds and installs a
 * request configuration, while the request builders return a new object on every call and share no
 * state with init.
 */
package app.monetization

import android.app.Application

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.melraro.and.utils.HLog
import com.kakao.adfit.ads.na.AdFitAdInfoIconPosition
import com.kakao.adfit.ads.na.AdFitNativeAdRequest
import com.kakao.adfit.ads.na.AdFitVideoAutoPlayPolicy

object AdHelper {

    private var logTag = "AdHelper"
    /**
     * Callback for MobileAds.initialize in init; it only logs and ignores the statuses it
     * receives.
     */
    private fun onMobileAdsInitialized(status: InitializationStatus) {
        HLog.i("skinny-", logTag, "MobileAds initialized")
    }

    /**
     * A new AdFit native request is built on each call.
     */
    fun adfitAdRequest(): AdFitNativeAdRequest {
        //광고 요청시 다양한 속성 값을 설정할 수 있습니다.
        return AdFitNativeAdRequest.Builder()
            .setAdInfoIconPosition(AdFitAdInfoIconPosition.RIGHT_TOP) // 'AdInfo' 노출 위치 설정
            .setVideoAutoPlayPolicy(AdFitVideoAutoPlayPolicy.WIFI_ONLY) // 동영상 자동 재생 설정
            .build()
    }

    @JvmStatic
    fun getAdfitErrorReason(errorCode: Int): String {
        // Maps an AdFit error code to a Korean description; e.g. 302 gives the no-ad text, while
        // an unlisted code such as 404 falls through to the unknown text.
        return when (errorCode) {
            301 -> "유효하지 않은 광고 응답을 수신한 경우 발생하는 에러"
            202 -> "광고 요청에 실패한 경우 발생하는 에러 (보통 일시적인 네트워크 오류)"
            302 -> "보여줄 광고가 없는 경우 발생하는 에러 (NO_AD)"
            501 -> "광고 로딩에 실패한 경우 발생하는 에러"
            601 -> "SDK 내부에서 발생한 에러"
            else -> "알 수 없음"
        }
    }

    /**
     * Builds a new AdMob request carrying four targeting keywords, each added once in English and
     * once in Korean.
     */
    fun googleAdRequest(): AdRequest {
        return AdRequest.Builder()
            .addKeyword("health")
            .addKeyword("cloth")
            .addKeyword("home")
            .addKeyword("exercise")
            .addKeyword("건강")
            .addKeyword("옷")
            .addKeyword("집")
            .addKeyword("운동")
            .build()
    }

    @JvmStatic
    fun getAdmobErrorReason(errorCode: Int): String {
        // Returns the constant's name for the four listed AdMob codes and "Unknown" for any other
        // value.
        return when (errorCode) {
            AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"

            else -> "Unknown"
        }
    }

    fun init(application: Application) {
        // Starts the Mobile Ads SDK asynchronously; the lambda runs later and only logs.
        MobileAds.initialize(
            application
        ) { initializationStatus: InitializationStatus ->
            onMobileAdsInitialized(
                initializationStatus
            )
        }

        // Registers two devices as test devices, so requests from them receive test ads; this is
        // applied right after initialize is requested.
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("844E186FEB55E8A34521B683CC96C0D0", "4CA6690F51F4D88A5523C4FEF67E3766"))
            .build()
        MobileAds.setRequestConfiguration(configuration)
    }

    const val ADMOB_NATIVE_LIST_COUNT = 5
}
