// Stands in for Firebase Auth's AuthCredential.
package com.google.firebase.auth;

public final class AuthCredential {
    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
