// Stand-in for com.google.firebase.database.ChildEventListener (Firebase Realtime Database), written from the
// app's calls: the callbacks a query's listener gets, always later on the main thread.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
