// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * One tree of values per FirebaseApp, held in memory and never written to disk. It starts from
 * the JSON file named by the system property firebase.database.file, or empty without it.
 * Listeners hear every change in their view, on the main thread.
 */
public class FirebaseDatabase {
    static final String FILE_PROPERTY = "firebase.database.file";
    private static FirebaseApp instanceApp;
    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    /** The database of the default FirebaseApp, which must be initialized; a new app starts a new tree. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app != instanceApp) {
            // Unlike the SDK, which keeps one instance per app in step with a server, this builds
            // a fresh in-memory tree from the file whenever the default app changes.
            instance = new FirebaseDatabase(load(System.getProperty(FILE_PROPERTY)));
            instanceApp = app;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    private static Object load(String file) {
        if (file == null) return null;
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return Tree.fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read the database file " + file, e);
        }
    }

    // ---- writes ----

    /** Applies every path -> stored value in order, then tells the listeners once. */
    synchronized void write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
            root = Tree.set(root, e.getKey(), 0, e.getValue());
        }
        for (Registration r : registrations) r.update(Tree.get(root, r.query.path));
    }

    /** Runs the handler on the current data and commits its result in the same lock. */
    synchronized void transaction(DatabaseReference ref, Transaction.Handler handler) {
        MutableData data = new MutableData(Tree.get(root, ref.path));
        Transaction.Result result;
        try {
            result = handler.doTransaction(data);
        } catch (RuntimeException e) {
            DatabaseError error = DatabaseError.fromException(e);
            main.post(() -> handler.onComplete(error, false, null));
            return;
        }
        write(Collections.singletonMap(ref.path, result.node));
        DataSnapshot snapshot = new DataSnapshot(ref.getKey(), Tree.get(root, ref.path), null);
        main.post(() -> handler.onComplete(null, true, snapshot));
    }

    /** A task that succeeds on the main thread after the events of the write before it. */
    Task<Void> completion() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The SDK completes such a task only once the server has acknowledged the write; here
        // nothing is sent, so the task succeeds on the next main-thread turn.
        main.post(() -> source.setResult(null));
        return source.getTask();
    }

    void complete(DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        main.post(() -> listener.onComplete(null, ref));
    }

    // ---- listeners ----

    synchronized void readOnce(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(query.key(), query.view(Tree.get(root, query.path)), query.order());
        main.post(() -> listener.onDataChange(snapshot));
    }

    synchronized void listen(Registration registration) {
        registrations.add(registration);
        registration.update(Tree.get(root, registration.query.path));
    }

    synchronized void unlisten(Query query, Object listener) {
        String spec = query.spec();
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.value == listener || r.child == listener) && r.query.spec().equals(spec)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** One listener on one query; it remembers what it last heard, to tell what changed. */
    final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        private boolean heard;
        private Object lastValue;
        private List<Map.Entry<String, Object>> lastChildren = new ArrayList<>();

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        /** Posts the events that take this listener from what it heard to node. */
        void update(Object node) {
            if (value != null) {
                Object view = query.view(node);
                if (!heard || !Objects.equals(view, lastValue)) {
                    DataSnapshot snapshot = new DataSnapshot(query.key(), view, query.order());
                    post(() -> value.onDataChange(snapshot));
                }
                heard = true;
                lastValue = view;
                return;
            }
            List<Map.Entry<String, Object>> now = query.entries(node);
            Map<String, Object> before = new HashMap<>();
            Map<String, String> prevBefore = previous(lastChildren, before);
            Map<String, Object> after = new HashMap<>();
            Map<String, String> prevAfter = previous(now, after);
            // Events go out as removed, added, moved, changed.
            for (Map.Entry<String, Object> e : lastChildren) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot snapshot = snapshot(e);
                    post(() -> child.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<String, Object> e : now) {
                if (!before.containsKey(e.getKey())) {
                    DataSnapshot snapshot = snapshot(e);
                    String prev = prevAfter.get(e.getKey());
                    post(() -> child.onChildAdded(snapshot, prev));
                }
            }
            List<Runnable> changed = new ArrayList<>();
            for (Map.Entry<String, Object> e : now) {
                String key = e.getKey();
                if (before.containsKey(key) && !Objects.equals(before.get(key), e.getValue())) {
                    DataSnapshot snapshot = snapshot(e);
                    String prev = prevAfter.get(key);
                    if (!Objects.equals(prev, prevBefore.get(key))) post(() -> child.onChildMoved(snapshot, prev));
                    changed.add(() -> child.onChildChanged(snapshot, prev));
                }
            }
            for (Runnable r : changed) post(r);
            lastChildren = now;
        }

        private DataSnapshot snapshot(Map.Entry<String, Object> e) {
            return new DataSnapshot(e.getKey(), e.getValue(), null);
        }

        /** Fills values with the children and returns each key's previous sibling. */
        private Map<String, String> previous(List<Map.Entry<String, Object>> children, Map<String, Object> values) {
            Map<String, String> prev = new HashMap<>();
            String last = null;
            for (Map.Entry<String, Object> e : children) {
                values.put(e.getKey(), e.getValue());
                prev.put(e.getKey(), last);
                last = e.getKey();
            }
            return prev;
        }

        private void post(Runnable event) {
            main.post(() -> {
                if (active) event.run();
            });
        }
    }
}
