// Stand-in for the Firebase Realtime Database's reference: a path into the process's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The task is already complete when returned, unlike Firebase, where it completes only once
     * the server has confirmed the write.
     */
    public Task<Void> setValue(Object value) {
        db.write(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        db.write(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }
}
