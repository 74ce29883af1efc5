// Stand-in for Cloud Firestore's document snapshot (in-memory documents), for running the app here.
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A new object whose fields are set by name from the document's fields (through Gson). */
    public <T> T toObject(Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), type);
    }
}
