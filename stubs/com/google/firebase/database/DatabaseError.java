// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

/** An error reported to a completion callback; the codes are the SDK's negative numbers. */
public class DatabaseError {
    /** The code of an exception thrown by the app's own transaction code. */
    static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
