// Stand-in for FirebaseUI Auth's ErrorCodes (firebase-ui-auth is not served; sign-in is a service).
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
