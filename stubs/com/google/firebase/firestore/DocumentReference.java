// Stands in for Firestore's DocumentReference: set and get on the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * The data is stored as Firestore stores it (whole numbers as Long, others as Double,
     * the server-timestamp sentinel as the write time). With merge, fields and nested maps are merged
     * into the document; otherwise the document is replaced.
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // The timestamp sentinel becomes this device's current time, not the server's time as in
        // Firestore.
        Map<String, Object> fields = copy(data, Timestamp.now());
        synchronized (firestore.documents) {
            Map<String, Object> document = firestore.documents.get(path);
            // A null options replaces the document here, where Firestore throws.
            if (document == null || options == null) {
                firestore.documents.put(path, fields);
            } else {
                merge(document, fields);
            }
        }
        return Task.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            Map<String, Object> document = firestore.documents.get(path);
            return Task.forResult(new DocumentSnapshot(document == null ? null : copy(document, null)));
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    private static Map<String, Object> copy(Map<?, ?> map, Timestamp now) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), value(e.getValue(), now));
        }
        return out;
    }

    private static Object value(Object v, Timestamp now) {
        if (v instanceof FieldValue) {
            return now;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float || v instanceof Double) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Map) {
            return copy((Map<?, ?>) v, now);
        }
        // Lists and other values pass through unconverted, so numbers inside a list stay Integer
        // or Float, unlike Firestore.
        return v;
    }
}
