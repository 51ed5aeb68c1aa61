// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * A document found by a query; it always exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, Map<String, Object> data) {
        super(path, data);
    }
}
