// Stand-in for FirebaseUI Auth's FirebaseUiException (firebase-ui-auth is not served; sign-in is a service).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
