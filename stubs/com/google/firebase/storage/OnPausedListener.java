// Stand-in for Firebase Storage's OnPausedListener (firebase-storage is not served).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
