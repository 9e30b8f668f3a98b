// Stand-in for the Kakao AdFit SDK's AdFitAdInfoIconPosition (the SDK is not served here).
package com.kakao.adfit.ads.na;

/** Where a native ad shows its "AdInfo" icon. */
public enum AdFitAdInfoIconPosition {
    RIGHT_TOP
}
