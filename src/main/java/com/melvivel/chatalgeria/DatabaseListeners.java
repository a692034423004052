package com.melvivel.chatalgeria;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * The database listeners a screen adds, each with the location it listens to, so that the screen
 * removes them all when it closes.
 */
public class DatabaseListeners {
    private final List<Query> queries = new ArrayList<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();

    public void add(Query query, ChildEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        query.addChildEventListener(listener);
    }

    public void removeAll() {
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).removeEventListener(listeners.get(i));
        }
        queries.clear();
        listeners.clear();
    }
}
