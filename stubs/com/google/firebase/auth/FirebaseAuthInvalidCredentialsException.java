// Stand-in for Firebase Authentication's error for a wrong password (sign-in service), for running the app here.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
