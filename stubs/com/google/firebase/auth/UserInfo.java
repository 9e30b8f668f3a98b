// Stand-in for Firebase Auth's UserInfo (firebase-auth is not served; sign-in is a service).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();
}
