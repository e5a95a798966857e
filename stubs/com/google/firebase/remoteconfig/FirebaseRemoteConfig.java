// Stands in for Firebase Remote Config: values held in memory, 0 until set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, Long> values = new HashMap<>();
    private boolean changed;

    private FirebaseRemoteConfig() {
    }

    /** getInstance() */
    public static synchronized FirebaseRemoteConfig i() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Sets a value as the console would (tests call this); k reads it at once. */
    public synchronized void setValue(String key, long value) {
        values.put(key, value);
        changed = true;
    }

    /** setConfigSettingsAsync: the fetch interval has no effect here. */
    public Task<Void> r(FirebaseRemoteConfigSettings settings) {
        return Task.forResult(null);
    }

    /** fetchAndActivate: true when values were set since the last call. */
    public synchronized Task<Boolean> h() {
        boolean activated = changed;
        changed = false;
        return Task.forResult(activated);
    }

    /** getLong(key), 0 for a key never set. */
    public synchronized long k(String key) {
        Long value = values.get(key);
        return value == null ? 0L : value;
    }
}
