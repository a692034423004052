// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database), written from the
// app's calls: a location in the in-memory tree of FirebaseDatabase, read through Query and written here.
// Each write is done at once and answers with a completed Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, 0, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, below(pathString));
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, FirebaseDatabase.toNode(value));
        return database.write(writes);
    }

    // Each key may be a path below this location; all the values are written as one write.
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(below(entry.getKey()), FirebaseDatabase.toNode(entry.getValue()));
        }
        return database.write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private List<String> below(String pathString) {
        List<String> result = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return Collections.unmodifiableList(result);
    }
}
