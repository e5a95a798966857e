// Stands in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    public static final class Builder {
        /** setMinimumFetchIntervalInSeconds */
        public Builder d(long seconds) {
            return this;
        }

        /** build() */
        public FirebaseRemoteConfigSettings c() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
