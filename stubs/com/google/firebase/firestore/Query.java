// Stand-in for Cloud Firestore's query (in-memory documents), for running the app here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> fields;
    private final List<Direction> directions;

    Query(FirebaseFirestore firestore, String path, List<String> fields, List<Direction> directions) {
        this.firestore = firestore;
        this.path = path;
        this.fields = fields;
        this.directions = directions;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> newFields = new ArrayList<>(fields);
        List<Direction> newDirections = new ArrayList<>(directions);
        newFields.add(field);
        newDirections.add(direction);
        return new Query(firestore, path, newFields, newDirections);
    }

    /**
     * The collection's documents that hold every ordering field, sorted by those fields (null,
     * booleans, numbers, strings, others), then by id, the last direction applying to the id.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String id = entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1);
            if (entry.getKey().equals(path + "/" + id) && entry.getValue().keySet().containsAll(fields)) {
                documents.add(new QueryDocumentSnapshot(id, new LinkedHashMap<>(entry.getValue())));
            }
        }
        Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (int i = 0; i < fields.size(); i++) {
                    int result = compareValues(a.data.get(fields.get(i)), b.data.get(fields.get(i)));
                    if (result != 0) {
                        return directions.get(i) == Direction.DESCENDING ? -result : result;
                    }
                }
                int result = a.getId().compareTo(b.getId());
                return !directions.isEmpty() && directions.get(directions.size() - 1) == Direction.DESCENDING ? -result : result;
            }
        });
        return FirebaseFirestore.done(new QuerySnapshot(documents));
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result == 0 && a instanceof Boolean) {
            result = Boolean.compare((Boolean) a, (Boolean) b);
        } else if (result == 0 && a instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (result == 0 && a instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return result;
    }
}
