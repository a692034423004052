// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database), written from the
// app's calls: thrown when a value cannot be read as the class asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
