// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

/** The data a transaction reads and changes. */
public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Tree.plain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.fromTree(node, valueType);
    }

    public void setValue(Object value) {
        node = ClassMapper.toTree(value);
    }
}
