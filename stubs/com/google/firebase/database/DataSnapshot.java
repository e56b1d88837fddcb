// Stand-in for the Firebase Realtime Database's snapshot: a copy of one node, mapped onto the app's
// classes field by field.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(FirebaseDatabase.copy(value), type);
    }

    private static Object convert(Object v, Class<?> t) {
        if (v == null) return null;
        if (t.isInstance(v)) return v;
        // Any value becomes text here and numeric strings are parsed below, where Firebase's
        // mapper throws a DatabaseException on such type mismatches.
        if (t == String.class) return String.valueOf(v);
        if (t == boolean.class || t == Boolean.class) {
            return v instanceof Boolean ? v : v instanceof String ? Boolean.valueOf((String) v) : null;
        }
        Number n = v instanceof Number ? (Number) v : null;
        if (v instanceof String) {
            try {
                n = Double.valueOf((String) v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (n != null) {
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        if (!(v instanceof Map) || t.isPrimitive() || t.isInterface() || t.getName().startsWith("java.")) {
            throw new IllegalStateException("Can't convert " + v.getClass().getName() + " to " + t.getName());
        }
        try {
            Constructor<?> c = t.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();
            for (Class<?> k = t; k != Object.class; k = k.getSuperclass()) {
                // Every non-static, non-final field is written directly, private ones included;
                // Firebase maps only public fields and getter or setter pairs.
                for (Field f : k.getDeclaredFields()) {
                    Object x = ((Map<?, ?>) v).get(f.getName());
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || x == null) continue;
                    x = convert(x, f.getType());
                    if (x == null) continue;
                    f.setAccessible(true);
                    f.set(o, x);
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't map onto " + t.getName(), e);
        }
    }
}
