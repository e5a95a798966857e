// Stands in for Firestore: an in-memory store of collections and documents.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static boolean loggingEnabled;

    /** Each document's fields by path "collection/document"; tests may read or clear it. */
    public final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    /** setLoggingEnabled */
    public static void l(boolean enabled) {
        loggingEnabled = enabled;
    }

    /** getInstance() */
    public static synchronized FirebaseFirestore f() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** setFirestoreSettings */
    public void k(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    /** collection(name) */
    public CollectionReference a(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
