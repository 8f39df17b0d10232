// Stand-in for Firebase Cloud Messaging (not available here): keeps the topics this app instance
// is subscribed to. Topic names must match [a-zA-Z0-9-_.~%]{1,900}, as the service requires.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new TreeSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    private Task<Void> change(String topic, boolean subscribe) {
        Task<Void> task = new Task<>();
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            task.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            return task;
        }
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        task.setResult(null);
        return task;
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
