// Stand-in for the Kakao AdFit SDK's AdFitVideoAutoPlayPolicy (the SDK is not served here).
package com.kakao.adfit.ads.na;

/** When a native video ad starts by itself. */
public enum AdFitVideoAutoPlayPolicy {
    WIFI_ONLY
}
