// Stands in for UMP's ConsentRequestParameters.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        /**
         * The tag is ignored here; UMP records it in the built parameters.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
