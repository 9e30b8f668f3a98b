// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served; sign-in is a service): a local account of one provider.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    /** Local accounts are always made through a provider, never anonymously. */
    public boolean isAnonymous() {
        return false;
    }

    public List<? extends UserInfo> getProviderData() {
        // Holds only the provider's own entry; Firebase Auth's list also has an entry whose
        // provider id is "firebase".
        return Collections.singletonList(new ProviderUserInfo());
    }

    /** Deletes the account; it is signed out if it was signed in. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().deleteAccount(providerId);
        return Tasks.forResult(null);
    }

    /** The account as its provider sees it, e.g. "facebook.com" with the name "Facebook user". */
    private class ProviderUserInfo implements UserInfo {
        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            String name = providerId.split("\\.")[0];
            return Character.toUpperCase(name.charAt(0)) + name.substring(1) + " user";
        }

        @Override
        public Uri getPhotoUrl() {
            return null;
        }
    }
}
