package net.quaritor.mobicontrol.admin;

/**
 * Tells the user that the agent's device admin is off, and takes that notice back once the admin
 * is on.
 */
public interface AdminNotificationManager {

    void addNotification();

    void removeNotification();
}
