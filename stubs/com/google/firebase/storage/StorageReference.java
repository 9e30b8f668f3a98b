// Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a path in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;
    /** Path under the bucket, without leading or trailing slashes; empty for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies the object into destinationFile. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(path, objectFile(), destinationFile);
    }

    /** The object's file Uri; fails with ERROR_OBJECT_NOT_FOUND when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        // No request is made here, and the result is a file Uri, while Firebase gives an https
        // download URL.
        File file = objectFile();
        if (!file.isFile()) {
            return Tasks.forException(StorageException.objectNotFound(path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File objectFile() {
        return new File(storage.getBucketFolder(), path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.getBucketFolder().getName() + "/" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
