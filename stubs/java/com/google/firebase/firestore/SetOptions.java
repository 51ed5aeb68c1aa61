// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

/**
 * How DocumentReference.set treats fields already stored.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);

    /** Whether fields not written stay as they are. */
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** Keep the stored fields that the written data doesn't name. */
    public static SetOptions merge() {
        return MERGE;
    }
}
