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

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Sets a value as the console would (tests call this); getLong reads it at once. */
    public synchronized void setValue(String key, long value) {
        values.put(key, value);
        changed = true;
    }

    /** The fetch interval has no effect here. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.forResult(null);
    }

    /** True when values were set since the last call. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean activated = changed;
        changed = false;
        return Task.forResult(activated);
    }

    /** 0 for a key never set. */
    public synchronized long getLong(String key) {
        Long value = values.get(key);
        return value == null ? 0L : value;
    }
}
