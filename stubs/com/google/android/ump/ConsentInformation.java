// Stands in for UMP's ConsentInformation: the update succeeds, and ads may be requested after it if consent is given.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    private boolean updated;
    /** The user's answer on the consent form (tests may set it); without consent no ads may be requested. */
    public boolean consentGiven = true;

    ConsentInformation() {
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** No consent form is required here, so every update succeeds. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return updated && consentGiven;
    }
}
