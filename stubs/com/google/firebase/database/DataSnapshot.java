// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database), written from the app's
// calls: the value of one node at the time of an event. The tree's nodes are never changed once made (a write
// builds new ones), so holding the node is holding a copy.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * Unlike Firebase, which rejects paths containing '.', '#', '$', '[' or ']', this stub does
     * not check the path.
     */
    public DataSnapshot child(String path) {
        String childKey = key;
        Object childNode = node;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            childKey = part;
            childNode = childNode instanceof Map ? ((Map<?, ?>) childNode).get(part) : null;
        }
        return new DataSnapshot(childKey, childNode);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        if (valueType == String.class) {
            if (node instanceof String) {
                return (T) node;
            }
            throw failure("String");
        }
        if (valueType == Long.class || valueType == long.class) {
            if (node instanceof Long) {
                return (T) node;
            }
            if (node instanceof Double) {
                double value = (Double) node;
                if (value < Long.MIN_VALUE || value > Long.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 64-bit long range: " + value);
                }
                return (T) Long.valueOf((long) value);
            }
            throw failure("long");
        }
        // Only String and Long can be read here. Firebase also maps Boolean, Double, Integer, Map
        // and plain objects.
        throw new DatabaseException("Reading a " + valueType.getName() + " is not served by this stand-in");
    }

    private DatabaseException failure(String target) {
        String type = node instanceof Map ? "java.util.HashMap" : node.getClass().getName();
        return new DatabaseException("Failed to convert value of type " + type + " to " + target);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }
}
