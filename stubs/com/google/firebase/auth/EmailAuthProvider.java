// Stand-in for Firebase Authentication's e-mail provider (sign-in service), for running the app here.
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
