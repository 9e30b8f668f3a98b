// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** An unchanging copy of the data at one location (or of a query's result there). */
public class DataSnapshot {
    private final String key;
    private final Object node;
    private final Comparator<Map.Entry<String, Object>> order;

    /** order is the query's child order; null means key order. */
    DataSnapshot(String key, Object node, Comparator<Map.Entry<String, Object>> order) {
        this.key = key;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    /** Maps as HashMap, index maps as ArrayList, whole numbers as Long, others as Double. */
    public Object getValue() {
        return Tree.plain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.fromTree(node, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, Object>> entries = Tree.entries(node);
        if (order != null) entries.sort(order);
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }
}
