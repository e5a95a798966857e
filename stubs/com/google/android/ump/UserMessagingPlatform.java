// Stands in for UMP's UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /**
     * No form is required once consent information is updated, so the listener hears of a dismissal
     * with no error; before an update it gets an error (code 3, "invalid operation"), as a real one does.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(consentInformation.canRequestAds()
                ? null : new FormError());
    }
}
