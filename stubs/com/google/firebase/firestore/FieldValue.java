// Stands in for Firestore's FieldValue (only the server-timestamp sentinel is used).
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /** Becomes the write time when the document is set. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
