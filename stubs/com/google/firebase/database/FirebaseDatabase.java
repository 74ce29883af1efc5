// Stand-in for Firebase Realtime Database: an in-memory JSON tree that starts from
// firebase_database_seed.json (the lesson catalog), for running the app here.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class FirebaseDatabase {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private Object root;
    private long lastPushTime;
    private final Random random = new Random();

    private FirebaseDatabase() {
        try (Reader reader = new InputStreamReader(FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase_database_seed.json"), StandardCharsets.UTF_8)) {
            root = DatabaseReference.toTree(new Gson().fromJson(reader, Map.class));
        } catch (IOException e) {
            throw new DatabaseException(e.toString());
        }
    }

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    Object get(String path) {
        return DataSnapshot.at(root, path);
    }

    void set(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    /** Puts value under the path, dropping nodes left empty, as the database keeps no empty node. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<String, Object>();
        Object child = put(map.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            map.remove(path[depth]);
        } else {
            map.put(path[depth], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A new unique key: the time in eight characters that sort in time order, then twelve random ones. */
    String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) {
            key.append(KEY_CHARS.charAt((int) (lastPushTime >>> shift) & 63));
        }
        for (int i = 0; i < 12; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(64)));
        }
        return key.toString();
    }

    /** Runs on the main thread, where the database calls its listeners and completes its tasks. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Task<Void> done() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
