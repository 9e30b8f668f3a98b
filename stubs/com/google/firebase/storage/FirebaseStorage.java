// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served): the bucket is a local folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * The bucket is the folder named by the system property {@code firebase.storage.bucket}, or else
 * the folder "bucket" in the app's cache directory. Object paths are paths under that folder.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * Takes a {@code gs://<bucket>/<path>} URL, as StorageReference.toString() gives, or a file
     * URL of a file in the bucket folder.
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Any bucket name in a gs URL is ignored here, and an https download URL is rejected,
        // while Firebase rejects a different bucket and accepts https URLs.
        if ("gs".equals(uri.getScheme())) {
            return getReference().child(path);
        }
        if ("file".equals(uri.getScheme())) {
            String root = getBucketFolder().getAbsolutePath();
            String file = new File(path).getAbsolutePath();
            if (file.equals(root) || file.startsWith(root + File.separator)) {
                return getReference().child(file.substring(root.length()));
            }
        }
        throw new IllegalArgumentException("Not a location in the bucket: " + url);
    }

    File getBucketFolder() {
        String folder = System.getProperty("firebase.storage.bucket");
        if (folder != null) {
            return new File(folder);
        }
        return new File(FirebaseApp.getInstance().getApplicationContext().getCacheDir(), "bucket");
    }
}
