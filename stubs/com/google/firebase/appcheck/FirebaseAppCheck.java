// Stand-in for Firebase App Check's FirebaseAppCheck (firebase-appcheck is not served): keeps the installed factory and attests nothing.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {

    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private AppCheckProviderFactory providerFactory;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
