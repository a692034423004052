// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), written from the app's calls:
// the signed-in user is always there, with the uid of the system property chatalgeria.uid (default "uMe001").
// No sign-in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(System.getProperty("chatalgeria.uid", "uMe001"));
    }
}
