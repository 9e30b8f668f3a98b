// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final Object node;

        private Result(Object node) {
            this.node = node;
        }
    }

    /** Commits the data as the transaction left it. */
    public static Result success(MutableData resultData) {
        return new Result(resultData.node);
    }
}
