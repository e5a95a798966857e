// Stands in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    public static final class Builder {
        /**
         * The interval is ignored; Remote Config keeps it in the settings.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
