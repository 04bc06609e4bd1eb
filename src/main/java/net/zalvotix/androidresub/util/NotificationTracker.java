/*
 * Holds one shared, mutable notification flag through a global instance.
 */
package net.zalvotix.androidresub.util;

public class NotificationTracker {

    //Global Instance
    public static NotificationTracker instance = new NotificationTracker();

    public boolean isGetNotification;

}
