// Stand-in for Firebase Realtime Database's query (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public Query orderByKey() {
        return new Query(database, path, null);
    }

    /** Calls the listener once on the main thread with the data as it is then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
                listener.onDataChange(new DataSnapshot(key, DatabaseReference.toTree(database.get(path)), orderBy));
            }
        });
    }
}
