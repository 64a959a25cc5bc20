/*
 * Maps each constant to an FCM topic name and subscribes or unsubscribes the device through
 * FirebaseMessaging. setSubscribed returns before the Firebase task finishes; the outcome goes to
 * a TaskCompleteListener built with this constant and 1.
 */
package com.igaworks.adbrix.internal.push;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.adbrix.internal.listener.TaskCompleteListener;

public enum PushTopic {
    news("newsa"),
    ad("advertisementa"),
    night("nighta"),
    geoFenc("checkGeoFenceA"),
    geoFenceTest("checkGeoFenceA_Test"),
    testFcm("FCM_TEST_NOTI"),
    testDev("testAll");
    
    public final String topic;
    
    PushTopic(String topic) {
        this.topic = topic;
    }
    
    public final void setSubscribed(boolean subscribed) {
        Task subscriptionTask;
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        // Each call starts a new Firebase task, whatever the current subscription is.
        if (subscribed) {
            subscriptionTask = instance.subscribeToTopic(this.topic);
        } else {
            subscriptionTask = instance.unsubscribeFromTopic(this.topic);
        }
        subscriptionTask.addOnCompleteListener(new TaskCompleteListener(this, 1));
    }
}
