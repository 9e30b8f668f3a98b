// Stand-in for the Google Mobile Ads SDK's InitializationStatus (the SDK is not served here).
package com.google.android.gms.ads.initialization;

/** The state handed to OnInitializationCompleteListener; the stand-in has no adapters to report. */
public final class InitializationStatus {}
