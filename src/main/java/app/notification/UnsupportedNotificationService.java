/*
 * NotificationStore whose three operations all throw NotificationManagerException("Not supported")
 * at once, without reading or changing any notification, so callers get a checked failure rather
 * than an empty list.
 */
package app.notification;

import java.util.Collection;
import java.util.List;

class UnsupportedNotificationService implements NotificationStore {

    private static final String NOT_SUPPORTED_MESSAGE = "Not supported";

    @Override
    public void add(SotiStatusBarNotification notification) throws NotificationManagerException {
        throw new NotificationManagerException(NOT_SUPPORTED_MESSAGE);
    }

    @Override
    public List<SotiStatusBarNotification> findByKeys(Collection<String> packageNames) throws NotificationManagerException {
        throw new NotificationManagerException(NOT_SUPPORTED_MESSAGE);
    }

    @Override
    public void removeByKeys(String[] keys) throws NotificationManagerException {
        throw new NotificationManagerException(NOT_SUPPORTED_MESSAGE);
    }

}
