// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served; sign-in is a service): local accounts, one per provider.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accounts and the signed-in provider are kept in SharedPreferences, so a sign-in outlives a
 * restart as it does with Firebase. Auth-state listeners run on the main thread after each change.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String SIGNED_IN = "signed_in_provider";
    private static final String ACCOUNT = "account_uid.";

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String providerId = prefs.getString(SIGNED_IN, null);
        String uid = providerId == null ? null : prefs.getString(ACCOUNT + providerId, null);
        return uid == null ? null : new FirebaseUser(uid, providerId);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        // Firebase Auth calls a newly added listener at once with the current state; here it first
        // hears of the next sign-in, sign-out or deletion.
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        if (prefs().contains(SIGNED_IN)) {
            prefs().edit().remove(SIGNED_IN).apply();
            notifyListeners();
        }
    }

    /**
     * The stand-in's sign-in, called by FirebaseUI's sign-in activity: signs in the local account
     * of the provider, making it on first use. Returns true when the account is new.
     */
    public boolean signInLocalAccount(String providerId) {
        SharedPreferences prefs = prefs();
        boolean isNew = !prefs.contains(ACCOUNT + providerId);
        SharedPreferences.Editor editor = prefs.edit().putString(SIGNED_IN, providerId);
        if (isNew) {
            editor.putString(ACCOUNT + providerId, UUID.randomUUID().toString());
        }
        editor.apply();
        notifyListeners();
        return isNew;
    }

    void deleteAccount(String providerId) {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit().remove(ACCOUNT + providerId);
        if (providerId.equals(prefs.getString(SIGNED_IN, null))) {
            editor.remove(SIGNED_IN);
        }
        editor.apply();
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            TaskExecutors.MAIN_THREAD.execute(() -> listener.onAuthStateChanged(this));
        }
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_auth_local_accounts", Context.MODE_PRIVATE);
    }
}
