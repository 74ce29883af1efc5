// Stand-in for Firebase Realtime Database's exception (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
