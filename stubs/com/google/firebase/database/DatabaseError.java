// Stand-in for the Firebase Realtime Database's error (the in-memory tree never cancels a listener).
package com.google.firebase.database;

/**
 * Message only; Firebase's error also carries a code and details.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
