// Stand-in for FirebaseUI Auth's IdpResponse (firebase-ui-auth is not served; sign-in is a service).
package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Keeps only the provider, the new-user flag and the error, unlike FirebaseUI's IdpResponse, which
 * also carries the user's email and provider tokens.
 */
public class IdpResponse {

    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.PROVIDER_TYPE";
    private static final String EXTRA_NEW_USER = "com.firebase.ui.auth.NEW_USER";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.ERROR_MESSAGE";

    private final String providerType;
    private final boolean isNewUser;
    private final FirebaseUiException error;

    IdpResponse(String providerType, boolean isNewUser, FirebaseUiException error) {
        this.providerType = providerType;
        this.isNewUser = isNewUser;
        this.error = error;
    }

    /** Null when the intent holds no response, as when sign-in was left with the back button. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(null, false, new FirebaseUiException(
                    resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                    resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        if (resultIntent.hasExtra(EXTRA_PROVIDER)) {
            return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER),
                    resultIntent.getBooleanExtra(EXTRA_NEW_USER, false), null);
        }
        return null;
    }

    Intent toIntent() {
        Intent intent = new Intent();
        if (error != null) {
            return intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode())
                    .putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        }
        return intent.putExtra(EXTRA_PROVIDER, providerType).putExtra(EXTRA_NEW_USER, isNewUser);
    }

    public String getProviderType() {
        return providerType;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
