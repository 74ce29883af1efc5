// Stand-in for Firebase Realtime Database's reference (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        database.set(path, toTree(value));
        return FirebaseDatabase.done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Turns a value into the tree's form: String, Boolean, Long, Double (whole numbers become Long),
     * and maps of them; a bean becomes a map of its getX() and isX() properties. Nulls and empty
     * maps are left out.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") && !name.equals("getClass") ? 3 : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())) {
                    try {
                        map.put(property(name, prefix), toTree(method.invoke(value)));
                    } catch (ReflectiveOperationException e) {
                        throw new DatabaseException("Failed to read " + name + ": " + e);
                    }
                }
            }
        }
        map.values().removeAll(Collections.singleton(null));
        return map.isEmpty() ? null : map;
    }

    /** The property that an accessor names: getStudy_date gives study_date, getURL gives url. */
    private static String property(String accessor, int prefix) {
        char[] chars = accessor.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
