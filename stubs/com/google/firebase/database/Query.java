// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A view of the children at a path: ordered by key (the default), by a child's value or by
 * their own value, with ties broken by key; kept to a range of those values; and cut to the
 * first or last n.
 */
public class Query {
    private static final int BY_KEY = 0;
    private static final int BY_CHILD = 1;
    private static final int BY_VALUE = 2;

    final FirebaseDatabase db;
    final List<String> path;
    private final int orderBy;
    private final List<String> orderPath;
    private final boolean ranged;
    private final Object start;
    private final Object end;
    private final int limit;
    private final boolean fromLast;

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, BY_KEY, null, false, null, null, 0, false);
    }

    private Query(FirebaseDatabase db, List<String> path, int orderBy, List<String> orderPath,
                  boolean ranged, Object start, Object end, int limit, boolean fromLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.orderPath = orderPath;
        this.ranged = ranged;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    public Query orderByChild(String childPath) {
        // The SDK throws when a query gets a second orderBy call; here the new order replaces the
        // old one.
        return new Query(db, path, BY_CHILD, Tree.path(childPath), ranged, start, end, limit, fromLast);
    }

    public Query orderByValue() {
        return new Query(db, path, BY_VALUE, null, ranged, start, end, limit, fromLast);
    }

    public Query equalTo(String value) {
        // The SDK throws when equalTo follows another range call on the same query; here the last
        // call sets the range.
        return range(value);
    }

    public Query equalTo(double value) {
        return range(Tree.number(value));
    }

    public Query equalTo(boolean value) {
        return range(value);
    }

    private Query range(Object value) {
        return new Query(db, path, orderBy, orderPath, true, value, value, limit, fromLast);
    }

    public Query limitToFirst(int limit) {
        // The SDK rejects a limit of zero or less and a second limit call; here a later call
        // replaces the earlier one, and a limit of zero or less keeps every child.
        return new Query(db, path, orderBy, orderPath, ranged, start, end, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, orderPath, ranged, start, end, limit, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.readOnce(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(db.new Registration(this, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(db.new Registration(this, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    // ---- the view ----

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Says which listeners removeEventListener matches: same path and same parameters. */
    String spec() {
        return path + "|" + orderBy + orderPath + "|" + ranged + typed(start) + typed(end) + "|" + limit + fromLast;
    }

    private static String typed(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName() + ":" + value;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        if (orderBy == BY_CHILD) return Tree.get(e.getValue(), orderPath);
        return e.getValue();
    }

    Comparator<Map.Entry<String, Object>> order() {
        if (orderBy == BY_KEY) return (a, b) -> Tree.KEYS.compare(a.getKey(), b.getKey());
        return (a, b) -> {
            int c = Tree.compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : Tree.KEYS.compare(a.getKey(), b.getKey());
        };
    }

    /** The children of node that the query keeps, in its order. */
    List<Map.Entry<String, Object>> entries(Object node) {
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Tree.entries(node)) {
            if (!ranged || (Tree.compareValues(sortValue(e), start) >= 0 && Tree.compareValues(sortValue(e), end) <= 0)) {
                list.add(e);
            }
        }
        list.sort(order());
        if (limit > 0 && list.size() > limit) {
            list = new ArrayList<>(fromLast ? list.subList(list.size() - limit, list.size()) : list.subList(0, limit));
        }
        return list;
    }

    /** The value the query shows of node: node itself with no parameters, else the kept children. */
    Object view(Object node) {
        if (orderBy == BY_KEY && !ranged && limit == 0) return node;
        TreeMap<String, Object> map = Tree.newMap();
        for (Map.Entry<String, Object> e : entries(node)) map.put(e.getKey(), e.getValue());
        return map.isEmpty() ? null : map;
    }
}
