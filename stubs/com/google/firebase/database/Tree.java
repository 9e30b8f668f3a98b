// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored form: null, Boolean, Long, Double, String, or a non-empty TreeMap in key order
 * whose values are stored forms. Stored maps are never changed after they are built, so a
 * snapshot can share them; a write copies the maps along its path.
 */
final class Tree {
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    /** Keys that are 32-bit integers come first, in numeric order, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        if (a.equals(b)) return 0;
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            int c = Integer.compare(x, y);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Tree() {
    }

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches()) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEYS);
    }

    /** "/users/7/hearts/" gives [users, 7, hearts]. */
    static List<String> path(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Returns a new root with value (a stored form, null to delete) at path; empty maps vanish. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((TreeMap<String, Object>) node) : newMap();
        String key = path.get(index);
        Object child = set(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** The children of a node in key order (none for a leaf). */
    @SuppressWarnings("unchecked")
    static List<Map.Entry<String, Object>> entries(Object node) {
        if (!(node instanceof Map)) return new ArrayList<>();
        return new ArrayList<>(((Map<String, Object>) node).entrySet());
    }

    /** Whole numbers are stored as Long, others as Double. */
    static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992d) return (long) d;
        return d;
    }

    /** Order of values: null, false, true, numbers, strings, maps. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /**
     * A map whose keys are all indexes 0, 1, 2... (gaps allowed) as a list with nulls in the gaps,
     * or null when the node is not such a map.
     */
    @SuppressWarnings("unchecked")
    static List<Object> asList(Object node, boolean dense) {
        if (!(node instanceof Map)) return null;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0 || !String.valueOf(i).equals(key)) return null;
            max = Math.max(max, i);
        }
        if (dense && max >= 2 * map.size()) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(map.get(String.valueOf(i)));
        }
        return list;
    }

    /** The form getValue() hands out: HashMaps, and ArrayLists for mostly filled index maps. */
    @SuppressWarnings("unchecked")
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        List<Object> list = asList(node, true);
        if (list != null) {
            List<Object> out = new ArrayList<>();
            for (Object item : list) out.add(plain(item));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    /** A value parsed by org.json in stored form; arrays become index maps. */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> map = newMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(object.opt(key));
                if (value != null) map.put(key, value);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            TreeMap<String, Object> map = newMap();
            for (int i = 0; i < array.length(); i++) {
                Object value = fromJson(array.opt(i));
                if (value != null) map.put(String.valueOf(i), value);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof Number) return number((Number) json);
        if (json instanceof String || json instanceof Boolean) return json;
        return null;
    }
}
