// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Documents of one collection (by path) or of a collection group (by collection name), narrowed
 * by field-equals-value filters. Results come in path order.
 */
public class Query {
    final FirebaseFirestore firestore;
    /** Parent path of the documents, or null for a collection group. */
    private final String collectionPath;
    /** Name of the collections in a collection group, or null. */
    private final String collectionId;
    /** Field names and values, in pairs. */
    private final List<Object> filters;

    Query(FirebaseFirestore firestore, String collectionPath, String collectionId,
            List<Object> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.collectionId = collectionId;
        this.filters = filters;
    }

    /** Keeps only the documents that have field, holding value. */
    public Query whereEqualTo(String field, Object value) {
        List<Object> narrowed = new ArrayList<>(filters);
        narrowed.add(field);
        narrowed.add(FirebaseFirestore.toStored(value));
        return new Query(firestore, collectionPath, collectionId, narrowed);
    }

    /**
     * Reads at the call and hands back a task already complete, where the real get completes its
     * task later.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
                String path = entry.getKey();
                String parent = path.substring(0, path.lastIndexOf('/'));
                boolean inScope = collectionPath != null
                        ? parent.equals(collectionPath)
                        : parent.substring(parent.lastIndexOf('/') + 1).equals(collectionId);
                if (inScope && matches(entry.getValue())) {
                    found.add(new QueryDocumentSnapshot(path, entry.getValue()));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filters.size(); i += 2) {
            String field = (String) filters.get(i);
            // The field is one top-level key here; the real whereEqualTo reads dots in it as a
            // path into nested maps.
            if (!data.containsKey(field) || !Objects.equals(data.get(field), filters.get(i + 1))) {
                return false;
            }
        }
        return true;
    }
}
