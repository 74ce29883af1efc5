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
    private final String field;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, String field, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.direction = direction;
    }

    /**
     * This replaces any earlier ordering, where Firestore adds one more, and a dotted field is
     * read as one literal key here rather than as a nested path.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction);
    }

    /**
     * The collection's documents that hold the ordering field, sorted by it (null, booleans,
     * numbers, strings, others), then by id, in the query's direction.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String id = entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1);
            if (entry.getKey().equals(path + "/" + id) && (field == null || entry.getValue().containsKey(field))) {
                documents.add(new QueryDocumentSnapshot(id, new LinkedHashMap<>(entry.getValue())));
            }
        }
        Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                int result = field == null ? 0 : compareValues(a.data.get(field), b.data.get(field));
                result = result != 0 ? result : a.getId().compareTo(b.getId());
                return direction == Direction.DESCENDING ? -result : result;
            }
        });
        return FirebaseFirestore.done(new QuerySnapshot(documents));
    }

    private static int rank(Object value) {
        // Firestore ranks timestamps before strings and orders the other types apart; here they
        // all tie after strings.
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result == 0 && a instanceof Boolean) {
            result = Boolean.compare((Boolean) a, (Boolean) b);
        } else if (result == 0 && a instanceof Number) {
            // Firestore puts NaN first among numbers; Double.compare puts it last.
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (result == 0 && a instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return result;
    }
}
