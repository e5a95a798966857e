// Stands in for Firestore: an in-memory store of collections and documents.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Each document's fields by path "collection/document"; tests may read or clear it. */
    public final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Settings are ignored here, while Firestore applies them.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
