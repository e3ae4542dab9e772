/*
 * Storage contract for captured status bar notifications, which are addressed by key strings. It
 * offers add, bulk removal and bulk lookup, and each can throw.
 */
package app.notification;

import java.util.Collection;
import java.util.List;

public interface NotificationStore {

    void add(SotiStatusBarNotification notification) throws NotificationManagerException;

    void removeByKeys(String[] keys) throws NotificationManagerException;

    List<SotiStatusBarNotification> findByKeys(Collection<String> keys) throws NotificationManagerException;
}
