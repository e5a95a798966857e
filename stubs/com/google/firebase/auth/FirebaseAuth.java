// Stands in for Firebase Auth: signs in with a Play Games credential; the user id follows from its code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private String uid;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Fails without a server auth code; the result is the user id. */
    public synchronized Task<Object> signInWithCredential(AuthCredential credential) {
        String code = credential == null ? null : credential.serverAuthCode;
        if (code == null || code.isEmpty()) {
            return Task.forException(new IllegalArgumentException("The credential has no server auth code"));
        }
        uid = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        // Firebase gives an AuthResult here, while this stub gives the user id string.
        return Task.forResult(uid);
    }

    public synchronized void signOut() {
        uid = null;
    }

    /** The signed-in user's id, null when signed out. */
    public synchronized String getUid() {
        return uid;
    }
}
