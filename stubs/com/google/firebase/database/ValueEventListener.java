// Stand-in for Firebase Realtime Database's listener (in-memory JSON tree), for running the app here.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
