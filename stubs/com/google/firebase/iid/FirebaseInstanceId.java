// Stand-in for Firebase Instance ID: one random token, made once and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once; Firebase's task completes asynchronously.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
