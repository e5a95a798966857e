// Stands in for Firebase Auth's PlayGamesAuthProvider.
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    /** getCredential(serverAuthCode) */
    public static AuthCredential a(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
