// Stand-in for Cloud Firestore's write batch (in-memory documents), for running the app here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<String> deletes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch delete(DocumentReference document) {
        deletes.add(document.path);
        return this;
    }

    /** Applies all the queued deletes at once. */
    public Task<Void> commit() {
        for (String path : deletes) {
            firestore.documents.remove(path);
        }
        return FirebaseFirestore.done(null);
    }
}
