// Stand-in for Firebase App Check's AppCheckProviderFactory (firebase-appcheck is not served).
package com.google.firebase.appcheck;

/**
 * Declares no methods, unlike Firebase's interface, whose create(FirebaseApp) returns the provider
 * that makes App Check tokens.
 */
public interface AppCheckProviderFactory {
}
