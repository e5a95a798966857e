// Stands in for Firestore's CollectionReference.
package com.google.firebase.firestore;

public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Accepts a null id, which Firestore rejects.
     */
    public DocumentReference document(String documentId) {
        return new DocumentReference(firestore, path + "/" + documentId);
    }
}
