// Stand-in for Firebase Realtime Database, which no registry here serves: one in-memory tree for
// the process, with the child listeners registered on its locations.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Each location is a TreeMap of its children by key; a leaf is the stored value itself. */
    final TreeMap<String, Object> root = new TreeMap<>();
    final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Zero-padded, so each key sorts after every key made before it. */
    synchronized String nextPushId() {
        return String.format("%019d", ++lastPushId);
    }
}
