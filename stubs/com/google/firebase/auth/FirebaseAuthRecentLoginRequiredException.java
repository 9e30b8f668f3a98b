// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (firebase-auth is not served; sign-in is a service).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Local accounts need no recent sign-in, so the stand-in never throws this. */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseException {
}
