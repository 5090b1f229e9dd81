// Stand-in for Firebase Authentication's AuthResult: what a successful sign-up or sign-in gives.
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
