// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

/**
 * One document, existing or not. Data written to it must be a Map with String keys (the only kind
 * the app writes; the real SDK also maps plain objects). Field names are taken as they are,
 * without reading dots as nested paths.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** The subcollection collectionPath under this document. */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** Replaces the whole document with data, creating it if needed. */
    public Task<Void> set(Object data) {
        return set(data, null);
    }

    /**
     * With SetOptions.merge() the fields of data are written over the stored ones and the other
     * stored fields stay; otherwise like set(data).
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = (Map<String, Object>) FirebaseFirestore.toStored(data);
        synchronized (firestore.documents) {
            Map<String, Object> stored = firestore.documents.get(path);
            if (options != null && options.merge && stored != null) {
                // Nested maps are replaced whole here, while Firestore merges them field by field.
                stored.putAll(fields);
            } else {
                firestore.documents.put(path, fields);
            }
        }
        return Tasks.forResult(null);
    }

    /** Writes the given fields over the stored ones; fails if the document doesn't exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore.documents) {
            Map<String, Object> stored = firestore.documents.get(path);
            if (stored == null) {
                return Tasks.forException(
                        new FirebaseException("NOT_FOUND: No document to update: " + path));
            }
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                stored.put(entry.getKey(), FirebaseFirestore.toStored(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** update() with field names and values given in pairs: field, value, field, value... */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Fields and values must come in pairs");
        }
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            return Tasks.forResult(new DocumentSnapshot(path, firestore.documents.get(path)));
        }
    }
}
