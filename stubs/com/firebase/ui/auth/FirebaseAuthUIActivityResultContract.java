// Stand-in for FirebaseUI Auth's FirebaseAuthUIActivityResultContract (firebase-ui-auth is not served; sign-in is a service).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

/** Launches the intent from AuthUI's sign-in builder and reads its IdpResponse. */
public class FirebaseAuthUIActivityResultContract
        extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        return new FirebaseAuthUIAuthenticationResult(resultCode, IdpResponse.fromResultIntent(intent));
    }
}
