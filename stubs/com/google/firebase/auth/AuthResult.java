// Stand-in for Firebase Authentication's AuthResult: the user a sign-up or sign-in succeeded for.
package com.google.firebase.auth;

public final class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
