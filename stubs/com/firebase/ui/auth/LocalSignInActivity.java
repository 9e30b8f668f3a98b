// Stand-in for FirebaseUI Auth's sign-in screens (firebase-ui-auth is not served; sign-in is a service): signs in a local account and finishes at once.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/** Signs in the local account of the first offered provider and returns RESULT_OK with an IdpResponse. */
public class LocalSignInActivity extends Activity {

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        if (providers == null || providers.isEmpty()) {
            FirebaseUiException error = new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, "No sign-in provider");
            setResult(RESULT_CANCELED, new IdpResponse(null, false, error).toIntent());
        } else {
            String providerId = providers.get(0);
            boolean isNewUser = FirebaseAuth.getInstance().signInLocalAccount(providerId);
            setResult(RESULT_OK, new IdpResponse(providerId, isNewUser, null).toIntent());
        }
        finish();
    }
}
