// Stand-in for the Google Mobile Ads SDK's LoadAdError (the SDK is not served here).
package com.google.android.gms.ads;

/** Why an ad did not load: one of the AdRequest.ERROR_CODE_* codes and a message. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
