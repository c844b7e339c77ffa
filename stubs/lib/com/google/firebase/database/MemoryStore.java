// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: the in-memory tree that stands in for the database server. Written from the callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values are kept in canonical form: String, Boolean, Long, Double, or a TreeMap of children
 * (never empty). A stored map is never changed again; a write copies the maps along its path, so
 * an old root still describes the tree before the write.
 */
final class MemoryStore {

    private MemoryStore() {
    }

    /** Keys that read as 32-bit integers sort first, by number; then the others by text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String s) {
        if (s.isEmpty() || s.length() > 11 || !s.matches("-?[0-9]+") || (s.length() > 1 && s.startsWith("0"))) {
            return null;
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) {
            return out;
        }
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) {
                out.add(seg);
            }
        }
        return out;
    }

    static void checkKey(String key, boolean first) {
        if (first && key.equals(".info")) {
            return;
        }
        if (key.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + key
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    /** Turns a value given by the app into the canonical form; null (or an empty map) is "no value". */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value, long serverTime) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(ServerValue.SERVER_VALUE_KEY))) {
                return serverTime;
            }
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                checkKey(key, false);
                Object child = normalize(e.getValue(), serverTime);
                if (child != null) {
                    out.put(key, child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object o : (Collection<Object>) value) {
                Object child = normalize(o, serverTime);
                if (child != null) {
                    out.put(String.valueOf(i), child);
                }
                i++;
            }
            return out.isEmpty() ? null : out;
        }
        // Any other object is refused here, whereas the real client also serializes plain Java
        // objects through their public fields and getters.
        throw new DatabaseException("Serializing values of type " + value.getClass().getName()
                + " is not supported by this in-memory database");
    }

    @SuppressWarnings("unchecked")
    static Object get(Object root, List<String> path) {
        Object node = root;
        for (String seg : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(seg);
        }
        return node;
    }

    /** Returns a new root with value (canonical, may be null) at path. */
    @SuppressWarnings("unchecked")
    static Object set(Object root, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (root instanceof Map) {
            copy.putAll((Map<String, Object>) root);
        }
        String key = path.get(index);
        Object child = set(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A copy the app may change: maps become HashMaps. */
    @SuppressWarnings("unchecked")
    static Object toAppValue(Object value) {
        // Array-like children still come back as a HashMap here, whereas the real client returns a
        // List for children whose keys are mostly consecutive integers from 0.
        if (value instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), toAppValue(e.getValue()));
            }
            return out;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> clz) {
        if (value == null) {
            return null;
        }
        if (clz == Object.class) {
            return (T) toAppValue(value);
        }
        if (clz == String.class && value instanceof String) {
            return (T) value;
        }
        if ((clz == Boolean.class || clz == boolean.class) && value instanceof Boolean) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (clz == Long.class || clz == long.class) {
                if (n instanceof Double && n.doubleValue() != Math.rint(n.doubleValue())) {
                    throw fail(value, clz);
                }
                return (T) Long.valueOf(n.longValue());
            }
            if (clz == Integer.class || clz == int.class) {
                if (n instanceof Long && (n.longValue() > Integer.MAX_VALUE || n.longValue() < Integer.MIN_VALUE)) {
                    throw fail(value, clz);
                }
                return (T) Integer.valueOf(n.intValue());
            }
            if (clz == Double.class || clz == double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (clz == Float.class || clz == float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
        }
        if (Map.class.isAssignableFrom(clz) && clz.isAssignableFrom(HashMap.class) && value instanceof Map) {
            return (T) toAppValue(value);
        }
        // Plain Java object classes are refused here, whereas the real client can fill a class
        // with a no-argument constructor from the matching child values.
        throw fail(value, clz);
    }

    private static DatabaseException fail(Object value, Class<?> clz) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + clz.getName());
    }

    /** Reads a value as the type of a GenericTypeIndicator (maps with String keys, or a plain class). */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, GenericTypeIndicator<T> indicator) {
        java.lang.reflect.Type type = ((java.lang.reflect.ParameterizedType)
                indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (value == null) {
            return null;
        }
        if (type instanceof Class) {
            return convert(value, (Class<T>) type);
        }
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.ParameterizedType p = (java.lang.reflect.ParameterizedType) type;
            if (p.getRawType() instanceof Class && Map.class.isAssignableFrom((Class<?>) p.getRawType())) {
                if (!(value instanceof Map)) {
                    throw fail(value, Map.class);
                }
                java.lang.reflect.Type valueType = p.getActualTypeArguments()[1];
                Class<?> valueClass = valueType instanceof Class ? (Class<?>) valueType : Object.class;
                HashMap<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), valueClass));
                }
                return (T) out;
            }
        }
        // Lists and any generic type other than a Map are refused here, whereas the real
        // GenericTypeIndicator also reads types such as List<String>.
        throw new DatabaseException("Type " + type + " is not supported by this in-memory database");
    }
}
