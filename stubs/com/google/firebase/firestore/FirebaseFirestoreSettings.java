// Stands in for Firestore's settings.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        /**
         * The built settings carry no fields, unlike Firestore's host and cache defaults.
         */
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
