// Stand-in for Firebase Realtime Database's snapshot (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** Maps stay maps (HashMap), except those keyed "0".."n-1", which come back as lists. */
    public Object getValue() {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (DataSnapshot child : getChildren()) {
            map.put(child.key, child.getValue());
        }
        for (int i = 0; i < map.size(); i++) {
            if (!map.containsKey(String.valueOf(i))) {
                return map;
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            list.add(map.get(String.valueOf(i)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(this, type);
    }

    /** Converts numbers between their types, and fills a bean through its setters or else its fields. */
    private static Object convert(DataSnapshot snapshot, Class<?> type) {
        Object plain = snapshot.getValue();
        Class<?> boxed = type == int.class ? Integer.class : type == long.class ? Long.class : type == double.class ? Double.class
                : type == float.class ? Float.class : type == boolean.class ? Boolean.class : type;
        if (plain == null || boxed.isInstance(plain)) {
            return plain;
        }
        if (plain instanceof Number) {
            Number number = (Number) plain;
            if (boxed == Integer.class) {
                return number.intValue();
            } else if (boxed == Long.class) {
                return number.longValue();
            } else if (boxed == Double.class) {
                return number.doubleValue();
            } else if (boxed == Float.class) {
                return number.floatValue();
            }
        }
        if (boxed.isEnum() && plain instanceof String) {
            for (Object constant : boxed.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(plain)) {
                    return constant;
                }
            }
        }
        if (snapshot.value instanceof Map && !boxed.isPrimitive() && !boxed.getName().startsWith("java.")) {
            try {
                Constructor<?> constructor = boxed.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object bean = constructor.newInstance();
                for (DataSnapshot child : snapshot.getChildren()) {
                    set(bean, child);
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to make a " + boxed.getName() + ": " + e);
            }
        }
        throw new DatabaseException("Failed to convert a value of type " + plain.getClass().getName() + " to " + type.getName());
    }

    private static void set(Object bean, DataSnapshot child) throws ReflectiveOperationException {
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1 && property(method.getName(), 3).equals(child.key)) {
                method.invoke(bean, convert(child, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(child.key);
                field.setAccessible(true);
                field.set(bean, convert(child, field.getType()));
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** The property that an accessor names: getStudy_date gives study_date, getURL gives url. */
    static String property(String accessor, int prefix) {
        char[] chars = accessor.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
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
