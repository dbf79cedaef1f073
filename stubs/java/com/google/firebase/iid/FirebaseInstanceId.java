// Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase instance id: the token is made on this device.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * The instance id of this app. No Firebase server exists here, so the token is a random UUID
 * made once per process; getInstanceId() always completes successfully with it.
 */
public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final InstanceIdResult result = () -> token;
        return new Task<InstanceIdResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public InstanceIdResult getResult() {
                return result;
            }

            @Override
            public Task<InstanceIdResult> addOnCompleteListener(final OnCompleteListener<InstanceIdResult> listener) {
                final Task<InstanceIdResult> task = this;
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(task));
                return this;
            }
        };
    }
}
