// Stands in for Google Sign-In's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The account is picked by whoever answers this Intent; see GoogleSignIn for the result extra. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Succeeds only for an account signed in before (status 4 = sign-in required otherwise). */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.account;
        if (account == null) {
            return Task.forException(new ApiException(4, "Sign in required"));
        }
        return Task.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Task.forResult(null);
    }
}
