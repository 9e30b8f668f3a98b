// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth is not served; sign-in is a service): its sign-in intent opens LocalSignInActivity.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Unlike FirebaseUI, which also signs out of Smart Lock and the Google and Facebook providers
     * before Firebase, this stub signs out of FirebaseAuth only and returns a task that is already
     * complete.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, "No user is signed in"));
        }
        // FirebaseUI also clears Smart Lock credentials and signs out of the providers before
        // deleting the user; this stub only deletes the Firebase user.
        return user.delete();
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static class GoogleBuilder {
            /** Local accounts have no scopes to ask for. */
            public GoogleBuilder setScopes(List<String> scopes) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    /** Only the providers reach the stand-in activity; the look and Smart Lock have no part here. */
    public class SignInIntentBuilder {
        private final ArrayList<String> providerIds = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providerIds.clear();
            for (IdpConfig config : idpConfigs) {
                providerIds.add(config.providerId);
            }
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public Intent build() {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new Intent(context, LocalSignInActivity.class)
                    .putStringArrayListExtra(LocalSignInActivity.EXTRA_PROVIDERS, providerIds);
        }
    }
}
