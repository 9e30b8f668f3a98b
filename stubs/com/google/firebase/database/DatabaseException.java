// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
