// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database), written from the app's calls:
// children of one location ordered by key, an optional range (startAfter, endBefore) and an optional limit
// (limitToFirst, limitToLast) that picks the first or last children of the range.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String startAfter;
    private final String endBefore;
    private final int limitToFirst;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, String startAfter, String endBefore, int limitToFirst,
            int limitToLast) {
        this.database = database;
        this.path = path;
        this.startAfter = startAfter;
        this.endBefore = endBefore;
        this.limitToFirst = limitToFirst;
        this.limitToLast = limitToLast;
    }

    // Children are always ordered by key here, so this only turns a reference into a query.
    public Query orderByKey() {
        return new Query(database, path, startAfter, endBefore, limitToFirst, limitToLast);
    }

    public Query startAfter(String key) {
        return new Query(database, path, key, endBefore, limitToFirst, limitToLast);
    }

    public Query endBefore(String key) {
        return new Query(database, path, startAfter, key, limitToFirst, limitToLast);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, startAfter, endBefore, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, startAfter, endBefore, 0, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    // Stops the listener's events at this location, those already posted included.
    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    // The children this query shows in the given tree, in key order (its window).
    LinkedHashMap<String, Object> window(Object root) {
        List<Map.Entry<String, Object>> range = new ArrayList<>();
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet()) {
                String key = child.getKey();
                if ((startAfter == null || FirebaseDatabase.KEY_ORDER.compare(key, startAfter) > 0)
                        && (endBefore == null || FirebaseDatabase.KEY_ORDER.compare(key, endBefore) < 0)) {
                    range.add(child);
                }
            }
        }
        int from = 0;
        int to = range.size();
        if (limitToFirst > 0) {
            to = Math.min(to, limitToFirst);
        }
        if (limitToLast > 0) {
            from = Math.max(0, to - limitToLast);
        }
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : range.subList(from, to)) {
            window.put(child.getKey(), child.getValue());
        }
        return window;
    }
}
