// Stand-in for Cloud Firestore, which isn't served here: one in-memory database per process.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The database: documents stored in memory by their full path, such as
 * "users/u1/userLoginInfo/info". Writes and reads are done at the call; their tasks report to the
 * listeners on the main thread. Numbers are stored as Firestore keeps them, whole numbers as Long
 * and the others as Double.
 */
public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Fields of every stored document by path, in path order; guarded by itself. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    /**
     * Always the one in-memory database; the real getInstance throws IllegalStateException when
     * the default FirebaseApp has not been initialized.
     */
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** The collection at collectionPath, such as "users". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** A query over every collection named collectionId, at any depth. */
    public Query collectionGroup(String collectionId) {
        // Takes any collectionId; the real collectionGroup throws IllegalArgumentException when it
        // contains a slash.
        return new Query(this, null, collectionId, new ArrayList<>());
    }

    /** A copy of value as stored: whole numbers as Long, other numbers as Double, maps and lists copied. */
    static Object toStored(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        return value;
    }
}
