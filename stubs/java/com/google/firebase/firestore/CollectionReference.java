// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

import java.util.ArrayList;

/**
 * A collection; as a query it returns all of its documents.
 */
public class CollectionReference extends Query {
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, new ArrayList<>());
        this.path = path;
    }

    /** The document documentPath inside this collection; it need not exist yet. */
    public DocumentReference document(String documentPath) {
        // No document() with an automatic id here, unlike Firestore.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
