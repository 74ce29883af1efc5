// Stand-in for Firebase Authentication's error for an unknown e-mail address (sign-in service), for running the app here.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {

    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
