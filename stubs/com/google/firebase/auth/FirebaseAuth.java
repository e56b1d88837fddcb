// Stand-in for Firebase Authentication: one signed-in user per process; any non-empty email and
// password sign in, the uid being the lower-cased email up to the '@'.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<AuthStateListener>();
    private volatile FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        if (user != null) {
            user = null;
            for (AuthStateListener l : listeners) tell(l);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        String uid = email.toLowerCase(Locale.ROOT);
        if (uid.indexOf('@') >= 0) uid = uid.substring(0, uid.indexOf('@'));
        FirebaseUser old = user;
        user = new FirebaseUser(uid);
        if (old == null || !old.getUid().equals(uid)) {
            for (AuthStateListener l : listeners) tell(l);
        }
        // The returned task is already complete, unlike Firebase, which finishes it only after the
        // server checks the credentials.
        return Tasks.forResult(new AuthResult(user));
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
