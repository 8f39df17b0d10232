// Stand-in for Firebase Instance ID (not available here). The app instance gets a random id on
// first use; its push token is made from that id. deleteInstanceId() drops the id, so the next
// request hands out a new id and token, as after a token rotation.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String id;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        }
        Task<InstanceIdResult> task = new Task<>();
        task.setResult(new InstanceIdResult(id, id + ":APA91b" + hex(id)));
        return task;
    }

    public synchronized void deleteInstanceId() {
        id = null;
    }

    private static String hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
