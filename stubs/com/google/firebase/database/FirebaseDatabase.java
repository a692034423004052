// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), written from the
// app's calls. The database is one in-memory JSON tree, read at first use from the JSON file named by the system
// property chatalgeria.db (default stubs/seed/db.json; no file = empty). A node is a String, Long, Double,
// Boolean or a map of its children in key order; a node is never changed once made (a write builds new maps
// along its path), so listeners and snapshots hold the nodes themselves. Listener events are posted to the main
// Looper, never delivered inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Firebase's key order: keys that are 32-bit integers first, by value; then the others as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            Integer firstInt = asInt(first);
            Integer secondInt = asInt(second);
            if (firstInt != null && secondInt != null) {
                return firstInt.compareTo(secondInt);
            }
            if (firstInt != null || secondInt != null) {
                return firstInt != null ? -1 : 1;
            }
            return first.compareTo(second);
        }
    };

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(readSeed());
        }
        return instance;
    }

    // For tests: drops the database and its listeners; the next getInstance() reads the seed file again.
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void addListener(Query query, final ChildEventListener listener) {
        final Listening listening = new Listening(query, listener);
        listening.window = query.window(root);
        listenings.add(listening);
        final LinkedHashMap<String, Object> children = listening.window;
        post(new Runnable() {
            @Override
            public void run() {
                String previous = null;
                for (Map.Entry<String, Object> child : children.entrySet()) {
                    if (listening.removed) {
                        return;
                    }
                    listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previous);
                    previous = child.getKey();
                }
            }
        });
    }

    synchronized void removeListener(List<String> path, ChildEventListener listener) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening listening = it.next();
            if (listening.listener == listener && listening.query.path.equals(path)) {
                listening.removed = true;
                it.remove();
            }
        }
    }

    // Writes each node (null removes) at its path as one write, then tells every listener whose location changed.
    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        Object before = root;
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            root = put(root, write.getKey(), 0, write.getValue());
        }
        for (Listening listening : listenings) {
            if (nodeAt(before, listening.query.path) != nodeAt(root, listening.query.path)) {
                listening.update(root);
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    // One registered listener with the children its query showed at the last write.
    private static class Listening {
        final Query query;
        final ChildEventListener listener;
        LinkedHashMap<String, Object> window;
        volatile boolean removed;

        Listening(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        // Children that left the window are removed, those that entered are added, those whose value differs
        // are changed; all in one runnable.
        void update(Object root) {
            LinkedHashMap<String, Object> before = window;
            LinkedHashMap<String, Object> after = query.window(root);
            window = after;
            final List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            for (int pass = 0; pass < 2; pass++) {
                String previous = null;
                for (Map.Entry<String, Object> child : after.entrySet()) {
                    final boolean added = !before.containsKey(child.getKey());
                    Object old = before.get(child.getKey());
                    boolean changed = !added && old != child.getValue() && !old.equals(child.getValue());
                    if (pass == 0 ? added : changed) {
                        final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                        final String previousChildName = previous;
                        events.add(new Runnable() {
                            @Override
                            public void run() {
                                if (added) {
                                    listener.onChildAdded(snapshot, previousChildName);
                                } else {
                                    listener.onChildChanged(snapshot, previousChildName);
                                }
                            }
                        });
                    }
                    previous = child.getKey();
                }
            }
            if (!events.isEmpty()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Runnable event : events) {
                            if (removed) {
                                return;
                            }
                            event.run();
                        }
                    }
                });
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return (Map<String, Object>) node;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? children(node).get(key) : null;
        }
        return node;
    }

    // A copy of node with value at path (null removes); a map left empty is removed too.
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(children(node));
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // The node for a value the app writes or the seed holds: whole numbers become Long, other numbers Double,
    // maps and JSON objects maps of their non-null children, any other object a map of its public fields.
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                putChild(map, String.valueOf(index), array.opt(index));
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    try {
                        field.setAccessible(true);
                        putChild(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Cannot read field " + field.getName() + ": " + e.getMessage());
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) {
            map.put(key, node);
        }
    }

    private static Object readSeed() {
        File file = new File(System.getProperty("chatalgeria.db", "stubs/seed/db.json"));
        if (!file.isFile()) {
            return null;
        }
        try {
            return toNode(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read the seed " + file + ": " + e.getMessage());
        }
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }
}
