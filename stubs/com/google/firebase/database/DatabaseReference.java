// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location in the tree. Writes apply at once and report completion on the main thread. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /** A path below this one; "a/b", "/a/b/" and "a" + "b" name the same place. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, Tree.concat(path, Tree.path(pathString)));
    }

    public String getKey() {
        return key();
    }

    /** Replaces the data here with value (an object goes in by its getters); null deletes it. */
    public Task<Void> setValue(Object value) {
        db.write(single(path, ClassMapper.toTree(value)));
        return db.completion();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        db.write(single(path, null));
        db.complete(listener, this);
    }

    /** Sets each relative path in update to its value (null deletes it) in one write. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        db.write(paths(update));
        return db.completion();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(paths(update));
        db.complete(listener, this);
    }

    public void runTransaction(Transaction.Handler handler) {
        // Unlike the SDK, which may call doTransaction several times on its own thread, this calls
        // it once, straight away, on the calling thread; onComplete still arrives on the main
        // thread.
        db.transaction(this, handler);
    }

    private static Map<List<String>, Object> single(List<String> path, Object node) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, node);
        return writes;
    }

    private Map<List<String>, Object> paths(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Tree.concat(path, Tree.path(e.getKey())), ClassMapper.toTree(e.getValue()));
        }
        return writes;
    }
}
