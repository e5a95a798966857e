// Stands in for Google Sign-In's GoogleSignIn: one signed-in account kept in memory.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The sign-in result Intent names the account in the String extra AccountManager.KEY_ACCOUNT_NAME
 * ("authAccount"); without it the sign-in failed. A test delivers such an Intent to onActivityResult:
 * {@code new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com")}.
 */
public final class GoogleSignIn {
    /** The signed-in account, null when signed out. */
    static GoogleSignInAccount account;
    /** The server client id the app's sign-in client asked a server auth code for. */
    static String serverClientId;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        serverClientId = options.serverClientId;
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            // 12501 is a cancelled sign-in (no result), 12500 a failed one.
            return Task.forException(data == null
                    ? new ApiException(12501, "Sign in cancelled")
                    : new ApiException(12500, "Sign in failed: no account in the result"));
        }
        if (account == null || !account.getEmail().equals(name)) {
            // Built from the client id and the name, not issued by a server as in the real
            // library.
            String code = serverClientId == null ? null : serverClientId + "/" + name;
            account = new GoogleSignInAccount(name, code);
        }
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
