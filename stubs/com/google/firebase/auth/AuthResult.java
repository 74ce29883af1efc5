// Stand-in for Firebase Authentication's sign-in result (sign-in service), for running the app here.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
