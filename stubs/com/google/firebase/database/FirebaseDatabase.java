// Stand-in for the Firebase Realtime Database client: one in-memory tree per process (nested
// TreeMaps of String, Boolean, Long, Double), value events posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final Pattern INT = Pattern.compile("-?[1-9][0-9]{0,9}|0");
    private static long lastPush;
    /** Keys that are 32-bit integers come first, in numeric order, then the rest as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };
    private Object root;
    private final List<Reg> regs = new ArrayList<Reg>();

    private static final class Reg {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        boolean heard;
        Object last;

        Reg(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static Long asInt(String s) {
        if (!INT.matcher(s).matches()) return null;
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? Long.valueOf(v) : null;
    }

    static synchronized String pushKey() {
        // Two keys made in the same millisecond get successive timestamps here, so the time part
        // can run ahead of the clock, whereas Firebase keeps the timestamp and increments the
        // random part.
        long t = Math.max(System.currentTimeMillis(), lastPush + 1);
        lastPush = t;
        char[] c = new char[20];
        for (int i = 7; i >= 0; i--, t /= 64) c[i] = PUSH_CHARS.charAt((int) (t % 64));
        for (int i = 8; i < 20; i++) c[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(c);
    }

    static String join(String base, String path) {
        StringBuilder b = new StringBuilder(base);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** The node at path below value, or null. */
    static Object at(Object value, String path) {
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            value = value instanceof Map ? ((Map<?, ?>) value).get(s) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new TreeMap<String, Object>(KEYS);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    /** Turns a value from the app into stored form: Long, Double, String, Boolean or a map of them. */
    static Object norm(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            boolean whole = !(v instanceof Double || v instanceof Float) || (d == Math.rint(d) && Math.abs(d) < 9e18);
            return whole ? (Object) ((Number) v).longValue() : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) return v.toString();
        Map<String, Object> in = new TreeMap<String, Object>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) in.put(String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof List) {
            for (int i = 0; i < ((List<?>) v).size(); i++) in.put(String.valueOf(i), ((List<?>) v).get(i));
        } else {
            // Other objects are stored by reading every declared instance field of the class and
            // its superclasses, private ones included, with getters and annotations ignored,
            // unlike Firebase, which maps public getters and public fields.
            for (Class<?> c = v.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    try {
                        in.put(f.getName(), f.get(v));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Map<String, Object> m = new TreeMap<String, Object>(KEYS);
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object c = norm(e.getValue());
            if (c != null) m.put(e.getKey(), c);
        }
        return m.isEmpty() ? null : m;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object v) {
        while (i < path.length && path[i].isEmpty()) i++;
        if (i == path.length) return v;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEYS);
        Object c = put(m.get(path[i]), path, i + 1, v);
        if (c == null) m.remove(path[i]);
        else m.put(path[i], c);
        return m.isEmpty() ? null : m;
    }

    /** Writes each value at base/key (null removes), then tells the listeners whose value changed. */
    synchronized void write(String base, Map<String, ?> values) {
        List<String> changed = new ArrayList<String>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            String p = join(base, e.getKey());
            root = put(root, p.split("/"), 0, norm(e.getValue()));
            changed.add(p);
        }
        for (Reg r : regs) {
            for (String p : changed) {
                if (related(r.path, p)) {
                    deliver(r);
                    break;
                }
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Reg r = new Reg(path, listener, once);
        if (!once) regs.add(r);
        deliver(r);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = regs.size() - 1; i >= 0; i--) {
            if (regs.get(i).listener == listener && regs.get(i).path.equals(path)) regs.remove(i);
        }
    }

    private void deliver(final Reg r) {
        final Object v = copy(at(root, r.path));
        if (r.heard && (v == null ? r.last == null : v.equals(r.last))) return;
        r.heard = true;
        r.last = v;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean live;
                synchronized (FirebaseDatabase.this) {
                    live = r.once || regs.contains(r);
                }
                String key = r.path.substring(r.path.lastIndexOf('/') + 1);
                if (live) r.listener.onDataChange(new DataSnapshot(key.isEmpty() ? null : key, v));
            }
        });
    }
}
