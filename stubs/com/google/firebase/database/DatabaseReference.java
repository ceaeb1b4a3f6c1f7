// Stand-in for Firebase Realtime Database, which no registry here serves: a location in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Firebase, which delivers these events later on the main thread and returns a Task from
 * updateChildren, updateChildren and addChildEventListener here call the listeners before
 * returning, and updateChildren returns nothing.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        // Keys are a zero-padded counter, not Firebase's time-based, partly random push IDs,
        // though both sort in creation order.
        return child(database.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the children at this location and tells the listeners of the parent location. */
    public void updateChildren(Map<String, Object> update) {
        if (update.isEmpty()) {
            return;
        }
        boolean existed = node(path, false) != null;
        node(path, true).putAll(update);
        if (path.isEmpty()) {
            return;
        }
        List<String> parentPath = path.subList(0, path.size() - 1);
        String key = getKey();
        String previousKey = node(parentPath, false).lowerKey(key);
        DataSnapshot snapshot = new DataSnapshot(node(path, false));
        for (ChildEventListener listener : listeners(parentPath)) {
            if (existed) {
                listener.onChildChanged(snapshot, previousKey);
            } else {
                listener.onChildAdded(snapshot, previousKey);
            }
        }
    }

    /** Tells the listener at once of each child already stored, in key order, and later of each new one. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners(path).add(listener);
        TreeMap<String, Object> node = node(path, false);
        if (node != null) {
            String previousKey = null;
            for (Map.Entry<String, Object> child : node.entrySet()) {
                listener.onChildAdded(new DataSnapshot(child.getValue()), previousKey);
                previousKey = child.getKey();
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners(path).remove(listener);
    }

    private List<ChildEventListener> listeners(List<String> at) {
        return database.listeners.computeIfAbsent(String.join("/", at), key -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private TreeMap<String, Object> node(List<String> at, boolean create) {
        TreeMap<String, Object> node = database.root;
        for (String name : at) {
            Object child = node.get(name);
            if (!(child instanceof TreeMap)) {
                if (!create) {
                    return null;
                }
                child = new TreeMap<String, Object>();
                node.put(name, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        return node;
    }
}
