// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): the objects are files on this
// machine, see StorageReference.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
