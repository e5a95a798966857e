// Stands in for Google Sign-In's GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    /** The account name the sign-in result named. */
    public String getEmail() {
        return email;
    }

    /** Null unless the sign-in options asked for a server auth code. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
