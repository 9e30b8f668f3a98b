// Stand-in for Firebase App Check's PlayIntegrityAppCheckProviderFactory (firebase-appcheck-playintegrity is not served).
package com.google.firebase.appcheck.playintegrity;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * Has no create method, unlike Firebase's Play Integrity factory.
 */
public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {

    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    private PlayIntegrityAppCheckProviderFactory() {
    }

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
