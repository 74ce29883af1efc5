// Stand-in for Firebase Authentication (sign-in service): in-memory, for running the app here.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Accounts and the signed-in user live only in memory and are lost with the process, unlike the
 * service, which keeps both; each outcome is decided at once, and its task completes later on the
 * main thread.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike the service, nothing here rejects a malformed address or a password shorter than six
     * characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (find(email) != null) {
            return done(null, new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        currentUser = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email, password);
        users.add(currentUser);
        return done(new AuthResult(), null);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = find(email);
        Exception error = check(user, password);
        if (error != null) {
            return done(null, error);
        }
        currentUser = user;
        return done(new AuthResult(), null);
    }

    /** Nothing is sent here; an unknown address fails as it does on the service. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return done(null, find(email) == null ? check(null, null) : null);
    }

    FirebaseUser find(String email) {
        for (FirebaseUser user : users) {
            if (user.getEmail().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    Exception check(FirebaseUser user, String password) {
        if (user == null) {
            return new FirebaseAuthInvalidUserException("There is no user record for this email address. The user may have been deleted.");
        }
        if (!user.password.equals(password)) {
            return new FirebaseAuthInvalidCredentialsException("The password is invalid.");
        }
        return null;
    }

    void remove(FirebaseUser user) {
        users.remove(user);
        if (currentUser == user) {
            currentUser = null;
        }
    }

    /** A task that completes on the main thread, as the service's tasks do. */
    static <T> Task<T> done(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    source.setResult(result);
                } else {
                    source.setException(error);
                }
            }
        });
        return source.getTask();
    }
}
