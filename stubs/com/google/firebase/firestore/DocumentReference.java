// Stand-in for Cloud Firestore's document reference (in-memory documents), for running the app here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The name is not checked here; Firestore throws on a null name or on a name that leaves an
     * even-segment path.
     */
    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    public Task<Void> delete() {
        firestore.documents.remove(path);
        return FirebaseFirestore.done(null);
    }
}
