// Stands in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static final class Builder {
        private long minimumFetchIntervalInSeconds = 43200;

        /** setMinimumFetchIntervalInSeconds */
        public Builder d(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        /** build() */
        public FirebaseRemoteConfigSettings c() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
