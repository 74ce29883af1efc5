// Stand-in for Firebase Authentication's user (sign-in service): in-memory, for running the app here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * One in-memory account; unlike the service, changing its email or password or deleting it never
 * demands a recent sign-in.
 */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        FirebaseUser user = auth.find(credential.email);
        if (user != null && user != this) {
            return FirebaseAuth.done(null, new FirebaseAuthInvalidUserException("The credential does not belong to this user."));
        }
        return FirebaseAuth.done(null, auth.check(user, credential.password));
    }

    public Task<Void> updateEmail(String newEmail) {
        FirebaseUser user = auth.find(newEmail);
        if (user != null && user != this) {
            return FirebaseAuth.done(null, new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        email = newEmail;
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> updatePassword(String newPassword) {
        password = newPassword;
        return FirebaseAuth.done(null, null);
    }

    /**
     * A request with no display name clears the name here, while the service keeps the old one.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> delete() {
        auth.remove(this);
        return FirebaseAuth.done(null, null);
    }
}
