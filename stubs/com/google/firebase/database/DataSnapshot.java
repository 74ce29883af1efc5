// Stand-in for Firebase Realtime Database's snapshot (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a key and a subtree of the in-memory tree, and sorts the children again on each
 * getChildren call to follow the database's query order.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    /** orderBy names the child that orders the children; null orders them by key. */
    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DataSnapshot child(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new DataSnapshot(name, at(value, path), null);
    }

    /** The children in query order: by the ordering child's value (null, false, true, numbers, strings, nodes), then by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int result = orderBy == null ? 0 : compareValues(at(a.value, orderBy), at(b.value, orderBy));
                return result != 0 ? result : compareKeys(a.key, b.key);
            }
        });
        return children;
    }

    /** A node's children come back as a map (HashMap). */
    public Object getValue() {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (DataSnapshot child : getChildren()) {
            map.put(child.key, child.getValue());
        }
        return map;
    }

    /** A stored number comes back as the Integer or Long asked for. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        Object plain = getValue();
        if (plain == null || type.isInstance(plain)) {
            return (T) plain;
        }
        // A Long outside the int range wraps here, while the database rejects it.
        if (plain instanceof Number && type == Integer.class) {
            return (T) Integer.valueOf(((Number) plain).intValue());
        }
        if (plain instanceof Number && type == Long.class) {
            return (T) Long.valueOf(((Number) plain).longValue());
        }
        // Unlike the database, which maps a node onto a custom class, asking for any type other
        // than the stored one, Integer or Long fails here with DatabaseException.
        throw new DatabaseException("Failed to convert a value of type " + plain.getClass().getName() + " to " + type.getName());
    }

    static Object at(Object node, String path) {
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
            }
        }
        return node;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value == null ? 0 : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result == 0 && a instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (result == 0 && a instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return result;
    }

    /** Keys that are 32-bit integers come first, in number order; the others follow as strings. */
    private static int compareKeys(String a, String b) {
        Integer numberA = asInt(a);
        Integer numberB = asInt(b);
        if (numberA != null && numberB != null) {
            return numberA.compareTo(numberB);
        }
        return numberA != null ? -1 : numberB != null ? 1 : a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            Integer number = Integer.parseInt(key);
            return number.toString().equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
