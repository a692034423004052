// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database), written from the app's
// calls. The in-memory database never cancels a listener, so none is made in practice.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
