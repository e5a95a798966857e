// Stands in for Firestore's DocumentSnapshot.
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** exists() */
    public boolean a() {
        return data != null;
    }

    /** getData(), null when the document does not exist. */
    public Map<String, Object> d() {
        return data;
    }
}
