// Stand-in for Firebase Authentication's error for an e-mail address already in use (sign-in service), for running the app here.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
